/*
 * Test point types for EN14752_2005, each identified by the Train1_ prefix plus its name, so
 * STANDARD gives "Train1_standard". equalsIdentifier compares that string exactly and
 * case-sensitively, returning false for null.
 */
package de.syretro.pinchpilotapp.guideline.en14752_2005;

import de.syretro.pinchpilotapp.guideline.TestPointType;

public enum EN14752_2005TestPointType implements TestPointType {
    STANDARD("standard");

    private static final String PREFIX = "Train1_";

    private String mName;

    EN14752_2005TestPointType(String name) {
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
