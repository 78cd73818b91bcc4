/*
 * Single ECE R21 test point type. Its identifier joins the prefix and the name with no separator,
 * which gives ECE_R21standard.
 */
package de.syretro.pinchpilotapp.guideline.ece_r21;

import de.syretro.pinchpilotapp.guideline.TestPointType;

public enum ECE_R21_TestPointType implements TestPointType {

    STANDARD("standard");

    private static final String PREFIX = "ECE_R21";

    private String mName;

    ECE_R21_TestPointType(String name){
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
