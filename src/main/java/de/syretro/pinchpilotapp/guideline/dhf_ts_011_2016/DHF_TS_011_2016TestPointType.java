/*
 * Defines the three test-point zones of this guideline. Each zone holds a short name, and
 * getIdentifier prefixes it with PREFIX, so CRUSH_ZONE gives
 * "DHF_TS_011_2016_opening_width_small".
 */
package de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016;

import de.syretro.pinchpilotapp.guideline.TestPointType;

public enum DHF_TS_011_2016TestPointType implements TestPointType {
	CRUSH_ZONE("opening_width_small"),
	IMPACT_ZONE("opening_width_big"),
	CRUSH_ZONE_EXTRA("opening_width_smaller_50");

	private String mName;
    private static final String PREFIX = "DHF_TS_011_2016_";

    DHF_TS_011_2016TestPointType(String name) {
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
        // Compares the full prefixed identifier, so the bare name from getName() never matches,
        // and a null argument gives false.
        return getIdentifier().equals(identifier);
    }
}
