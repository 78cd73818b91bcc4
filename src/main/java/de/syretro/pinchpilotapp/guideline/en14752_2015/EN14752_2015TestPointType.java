/*
 * Test point types for EN14752_2015, whose identifiers join the Train2_ prefix and the name, such
 * as "Train2_standard_low" or "Train2_Maximum". equalsIdentifier compares exactly, so case
 * matters, and null yields false.
 */
package de.syretro.pinchpilotapp.guideline.en14752_2015;

import de.syretro.pinchpilotapp.guideline.TestPointType;

public enum EN14752_2015TestPointType implements TestPointType {
    STANDARD_LOW("standard_low"),
    STANDARD_HIGH("standard_high"),
    MAXIMUM("Maximum");

    private static final String PREFIX = "Train2_";

    private String mName;

    EN14752_2015TestPointType(String name) {
        mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String getIdentifier() {
        return PREFIX + mName;
    }

    @Override
    public boolean equalsIdentifier(String identifier) {
        return getIdentifier().equals(identifier);
    }

}
