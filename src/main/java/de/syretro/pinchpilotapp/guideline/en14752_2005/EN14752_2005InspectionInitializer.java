/*
 * Builds the inspection list for EN14752_2005: one Inspection for each
 * EN14752_2005StandardInspection constant that has a case in the switch, created fresh on every
 * call.
 */
package de.syretro.pinchpilotapp.guideline.en14752_2005;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.guideline.InspectionType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

import java.util.ArrayList;
import java.util.List;

public class EN14752_2005InspectionInitializer {

    private static final int TRAIN_DOOR_VERSION = 3;

    public static List<Inspection> getInspections() {
        List<Inspection> inspections = new ArrayList<>();

        InspectionType[] inspectionTypes = EN14752_2005StandardInspection.values();
        for(InspectionType type : inspectionTypes) {
            Inspection inspection = null;
            // The cast cannot fail because the array comes from
            // EN14752_2005StandardInspection.values(); a constant without a case leaves inspection
            // null and is skipped below.
            switch((EN14752_2005StandardInspection) type) {
                case PassengerDoor:
                    inspection = new Inspection(EN14752_2005StandardInspection.PassengerDoor, GuidelineType.EN14752_2005, TRAIN_DOOR_VERSION, true);
                    // The only measurement location, using the TRAIN_STANDARD name and description
                    // and the STANDARD test point type that every rule in EN14752_2005Guideline
                    // lists.
                    MeasurementLocation measurementLocation = new MeasurementLocation(InspectionPointType.TRAIN_STANDARD.getName(), InspectionPointType.TRAIN_STANDARD.getDescription(), null, EN14752_2005TestPointType.STANDARD, 115.0, false);
                    inspection.addMeasurementLocation(measurementLocation);
                    break;
            }
            if(inspection != null) {
                inspections.add(inspection);
            }
        }

        return inspections;
    }
}
