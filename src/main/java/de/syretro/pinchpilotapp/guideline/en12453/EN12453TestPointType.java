/*
 * Six EN12453 test point types, which the guideline rules and the inspection locations refer to.
 * Each identifier is the Facility2_ prefix plus the name, so OPENING_WIDTH_50_500 gives
 * Facility2_opening_width_small.
 */
package de.syretro.pinchpilotapp.guideline.en12453;

import de.syretro.pinchpilotapp.guideline.TestPointType;

public enum EN12453TestPointType implements TestPointType {

    OPENING_WIDTH_50_500("opening_width_small"),
    HORIZONTAL_MOVED_DOOR_BIGGER_500("horizontal_width_big"),
    PERPENDICULAR_ROTATED_DOOR_BIGGER_500("perpendicular_width_big"),
    VERTICAL_MOVED_DOOR_BIGGER_500("vertical_width_big"),
    PARALLEL_ROTATED_DOOR_BIGGER_500("parallel_width_big"),
    BETWEEN_PLAIN_SURFACES("between_surfaces");

    private static final String PREFIX = "Facility2_";

    private String mName;

    EN12453TestPointType(String name){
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
