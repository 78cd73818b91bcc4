/*
 * Lists the inspection kinds this guideline offers. The guideline registers each constant, and the
 * initializer builds a BusDoor inspection from it. BusDoor uses the same string for its name and
 * its name resource.
 */
package de.syretro.pinchpilotapp.guideline.R_2001_85_EG;

import de.syretro.pinchpilotapp.guideline.InspectionType;

/**
 * Defines standard inspections specific for this Guideline implementation
 */
public enum R_2001_85_EG_StandardInspection implements InspectionType {

    BusDoor("r2001_85_eg_inspection", "r2001_85_eg_inspection");

    private final String mName, mNameResource;

    R_2001_85_EG_StandardInspection(String name, String nameResource) {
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
