/*
 * Declares the single lift door inspection kind of the EN81_20 guideline; its name and resource
 * name are the same string, returned through the InspectionType getters.
 */
package de.syretro.pinchpilotapp.guideline.en81_20;

import de.syretro.pinchpilotapp.guideline.InspectionType;

public enum EN81_20_StandardInspection implements InspectionType {
    LiftDoor("en_81_20_inspection", "en_81_20_inspection");

    private final String mName;
    private final String mNameResource;

    EN81_20_StandardInspection(String name, String resourceName) {
        this.mName = name;
        this.mNameResource = resourceName;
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
