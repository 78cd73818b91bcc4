/*
 * Lists the inspections offered by the EN14752_2015 guideline; PassengerDoor's name starts with
 * train2 instead of train1, while its name resource key is the same one the 2005 enum returns.
 */
package de.syretro.pinchpilotapp.guideline.en14752_2015;

import de.syretro.pinchpilotapp.guideline.InspectionType;

public enum EN14752_2015StandardInspection implements InspectionType {
    PassengerDoor("train2_passenger_door", "train_standard_inspection");

    private final String mName;
    private final String mNameResource;

    EN14752_2015StandardInspection(String name, String nameResource) {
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
