/*
 * Lists the five EN12453 inspection kinds. Each constant holds a name and a separate name
 * resource, and the InspectionType getters return them unchanged. All names start with fac2_ but
 * the resources do not; SwingGate, for example, pairs fac2_revolving_door with revolving_gate.
 */
package de.syretro.pinchpilotapp.guideline.en12453;

import de.syretro.pinchpilotapp.guideline.InspectionType;

public enum EN12453StandardInspection implements InspectionType {
    SlidingGate("fac2_sliding_gate", "sliding_gate"),
    SwingGate("fac2_revolving_door", "revolving_gate"),
    FoldingDoor("fac2_folding_door", "folding_gate"),
    VerticalDoor("fac2_vertical_door", "vertical_gate"),
    Barrier("fac2_barrier", "barrier");

    private final String mName;
    private final String mResourceName;

    EN12453StandardInspection(String name, String resource){
        mName = name;
        mResourceName = resource;
    }

    @Override
    public String getName() {
        return mName;
    }

    @Override
    public String getNameResource() {
        return mResourceName;
    }
}
