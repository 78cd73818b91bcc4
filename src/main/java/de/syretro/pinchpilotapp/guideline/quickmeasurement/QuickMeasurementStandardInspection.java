/*
 * Lists the inspections offered for quick measurements, exposing for each a name and a resource
 * key through the InspectionType contract.
 */
package de.syretro.pinchpilotapp.guideline.quickmeasurement;

import de.syretro.pinchpilotapp.guideline.InspectionType;

public enum QuickMeasurementStandardInspection implements InspectionType {

    /**
     * The only constant, so iterating values() yields just this one.
     */
    NoInspection("no_inspection", "no_inspection");

    private final String mName;
    private final String mResourceName;

    QuickMeasurementStandardInspection(String name, String resource) {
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
