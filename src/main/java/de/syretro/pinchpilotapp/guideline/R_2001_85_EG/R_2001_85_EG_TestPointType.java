/*
 * Names the test points for this guideline and builds identifiers by prefixing the name, so
 * STANDARD yields R2001_85_EG_standard.
 */
package de.syretro.pinchpilotapp.guideline.R_2001_85_EG;

import de.syretro.pinchpilotapp.guideline.TestPointType;

/**
 * Defines available test point types in this Guideline implementation
 */
public enum R_2001_85_EG_TestPointType implements TestPointType {

    STANDARD("standard");

    private static final String PREFIX = "R2001_85_EG_";

    private String mName;

    R_2001_85_EG_TestPointType(String name) {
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
    public boolean equalsIdentifier(String other) {

        // Exact, case-sensitive match against the prefixed identifier; a null argument gives
        // false, and the bare name standard does not match.
        return getIdentifier().equals(other);
    }
}
