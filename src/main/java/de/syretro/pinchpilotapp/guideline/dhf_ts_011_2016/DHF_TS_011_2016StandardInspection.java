/*
 * Lists the three inspection kinds offered by the DHF TS 011 guideline, each carrying a name
 * string and a resource name string that are returned through the InspectionType getters.
 */
package de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016;

import de.syretro.pinchpilotapp.guideline.InspectionType;

public enum DHF_TS_011_2016StandardInspection implements InspectionType {

    SlidingGate("fac3_sliding_gate", "sliding_gate"),
    SwingFoldingGate("fac3_swing_folding_gate", "swing_folding_door"),
    Barrier("fac3_barrier", "barrier");

    /**
     * Returned by getName(), e.g. "fac3_barrier" for Barrier.
     */
    private final String mName;
    private final String mNameResource;

    DHF_TS_011_2016StandardInspection(String name, String nameRes) {
        mName = name;
        mNameResource = nameRes;
    }
    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getNameResource() {
        return mNameResource;
    }
}
