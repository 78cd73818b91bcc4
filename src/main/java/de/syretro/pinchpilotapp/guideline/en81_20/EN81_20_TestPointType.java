/*
 * Defines the one test point of the lift door guideline.
 */
package de.syretro.pinchpilotapp.guideline.en81_20;

import de.syretro.pinchpilotapp.guideline.TestPointType;

public enum EN81_20_TestPointType implements TestPointType {
    STANDARD("standard");

    private static final String PREFIX = "EN81_20_";

    private String mName;

    EN81_20_TestPointType(String name) {
        this.mName = name;
    }

    public String getName() {
        return mName;
    }

    @Override
    public String getIdentifier() {
        // Yields EN81_20_standard, not the bare name from getName(); equalsIdentifier compares
        // against this prefixed form.
        return PREFIX + mName;
    }

    @Override
    public boolean equalsIdentifier(String identifier) {
        return getIdentifier().equals(identifier);
    }

}
