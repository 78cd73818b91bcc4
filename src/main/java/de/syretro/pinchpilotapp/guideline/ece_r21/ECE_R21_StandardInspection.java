/*
 * Lists the ECE R21 inspection kinds. Each constant holds a name and a name resource, and the
 * InspectionType getters return them unchanged; AutomotiveWindow uses the same string for both.
 */
package de.syretro.pinchpilotapp.guideline.ece_r21;

import de.syretro.pinchpilotapp.guideline.InspectionType;

public enum ECE_R21_StandardInspection implements InspectionType {
    AutomotiveWindow("ece_r21_inspection", "ece_r21_inspection");

    private final String mName;
    private final String mNameResource;

    ECE_R21_StandardInspection(String name, String nameResource){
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
