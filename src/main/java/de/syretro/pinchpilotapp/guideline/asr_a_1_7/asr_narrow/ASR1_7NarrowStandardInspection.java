/*
 * Lists the gate inspections offered under the Facility4 guideline. Each constant carries an
 * internal name with a fac4_ prefix and a shorter name resource. For example, VerticalGate maps to
 * fac4_vertical_gate and vertical_gate.
 */
package de.syretro.pinchpilotapp.guideline.asr_a_1_7.asr_narrow;

import de.syretro.pinchpilotapp.guideline.InspectionType;

public enum ASR1_7NarrowStandardInspection implements InspectionType {

    VerticalGate("fac4_vertical_gate", "vertical_gate"),
    HorizontalGate("fac4_horizontal_gate", "horizontal_gate");

    private final String mName, mNameResource;

    ASR1_7NarrowStandardInspection(String name, String nameResource) {
        mName = name;
        mNameResource = nameResource;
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
