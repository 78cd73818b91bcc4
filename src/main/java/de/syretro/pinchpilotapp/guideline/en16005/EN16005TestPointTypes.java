/*
 * Defines the three opening-width classes used as test points by the automatic door guideline.
 */
package de.syretro.pinchpilotapp.guideline.en16005;

import de.syretro.pinchpilotapp.guideline.TestPointType;

public enum EN16005TestPointTypes implements TestPointType {
    OPENING_WIDTH_SMALLER_200("opening_width_smaller_200"),
    OPENING_WIDTH_BETWEEN_200_500("opening_width_between_200_500"),
    OPENING_WIDTH_GREATER_500("opening_width_greater_500");


    private static final String PREFIX = "EN16005_";

    private String mName;

    EN16005TestPointTypes(String name){
        this.mName=name;
    }

    public String getName(){
        return this.mName;
    }

    @Override
    public String getIdentifier() {
        // Yields for example EN16005_opening_width_smaller_200, which differs from getName().
        // Passing a bare name to equalsIdentifier therefore returns false.
        return PREFIX + mName;
    }

    @Override
    public boolean equalsIdentifier(String identifier) {
        return getIdentifier().equals(identifier);
    }
}
