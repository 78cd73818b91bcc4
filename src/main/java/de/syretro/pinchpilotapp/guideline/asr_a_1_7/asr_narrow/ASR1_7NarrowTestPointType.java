/*
 * Names the crush and impact test points for the narrow-gate guideline and forms identifiers by
 * prefixing Facility4_, so CRUSH_ZONE yields Facility4_opening_width_small.
 */
package de.syretro.pinchpilotapp.guideline.asr_a_1_7.asr_narrow;

import de.syretro.pinchpilotapp.guideline.TestPointType;

public enum ASR1_7NarrowTestPointType implements TestPointType {

    CRUSH_ZONE("opening_width_small"),
    IMPACT_ZONE("opening_width_big");

    private static final String PREFIX = "Facility4_";

    private String mName;

    ASR1_7NarrowTestPointType(String name) {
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

        // Matches the full prefixed identifier exactly; null or the bare name opening_width_small
        // returns false.
        return getIdentifier().equals(other);
    }
}
