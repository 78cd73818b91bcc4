package de.syretro.pinchpilotapp.guideline.R_2000_4_EG;

import de.syretro.pinchpilotapp.guideline.InspectionType;

/**
 * Inspections for the R_2000_4_EG guideline. A new constant is registered by the guideline
 * automatically but needs its own case in the initializer to get measurement locations.
 */
public enum R_2000_4_EG_StandardInspection implements InspectionType {

    /**
     * The name and the resource key are the same string.
     */
    AutomotiveDoor("r_2000_4_eg_inspection", "r_2000_4_eg_inspection");

    private final String mName;
    private final String mNameResource;

    /**
     * Standard inspection types constructor
     *
     * @param name         name of the inspection type
     * @param nameResource resource name of the inspection type
     */
    R_2000_4_EG_StandardInspection(final String name, final String nameResource) {
        mName = name;
        mNameResource = nameResource;
    }

    /**
     * Returns the name of the inspection type
     *
     * @return name of inspection
     */
    @Override
    public String getName() {
        return mName;
    }

    /**
     * Returns the name resource of the inspection type
     *
     * @return name resource of inspection
     */
    @Override
    public String getNameResource() {
        return mNameResource;
    }
}
