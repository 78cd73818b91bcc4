/*
 * Lists the three door kinds the automatic door guideline can inspect. Each constant carries a
 * name and a resource name, returned through the InspectionType getters, and here both strings are
 * identical.
 */
package de.syretro.pinchpilotapp.guideline.en16005;

import de.syretro.pinchpilotapp.guideline.InspectionType;

public enum EN16005StandardInspection implements InspectionType {
    SlidingDoor("en16005_sliding_door", "en16005_sliding_door"),
    RevolvingDoor("en16005_revolving_door", "en16005_revolving_door"),
    AccordionDoor("en16005_accordion_door", "en16005_accordion_door");

    private final String mName;
    private final String mResourceName;

    EN16005StandardInspection(String mName, String resourceName) {
        this.mName = mName;
        this.mResourceName = resourceName;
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
