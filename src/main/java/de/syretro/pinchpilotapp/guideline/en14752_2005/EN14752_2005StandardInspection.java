/*
 * Lists the inspections offered by the EN14752_2005 guideline; PassengerDoor's name carries a
 * train1 prefix, while its name resource key is the same one the 2015 enum returns.
 */
package de.syretro.pinchpilotapp.guideline.en14752_2005;

import de.syretro.pinchpilotapp.guideline.InspectionType;

public enum EN14752_2005StandardInspection implements InspectionType {
    PassengerDoor("train1_passenger_door", "train_standard_inspection");

    private final String mName;
    private final String mNameResource;

    EN14752_2005StandardInspection(String name, String nameResource) {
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
