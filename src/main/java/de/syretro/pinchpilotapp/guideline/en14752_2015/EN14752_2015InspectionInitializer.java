/*
 * Builds the inspection list for EN14752_2015. getInspections walks every
 * EN14752_2015StandardInspection constant and keeps those with a switch case; PassengerDoor is
 * built by getStandardInspection, which creates a new Inspection with six
 * SpacerMeasurementLocation entries. Those entries carry the test point types to which
 * EN14752_2015Guideline attaches its peak force rules.
 */
package de.syretro.pinchpilotapp.guideline.en14752_2015;

import de.syretro.pinchpilotapp.device.domain.models.Assembly.SpacerMeasurementLocation;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;

import java.util.ArrayList;
import java.util.List;

public class EN14752_2015InspectionInitializer {

    private static final int TRAIN_DOOR_VERSION = 3;

    public static List<Inspection> getInspections() {
        List<Inspection> inspectionList = new ArrayList<>();
        for (EN14752_2015StandardInspection inspection : EN14752_2015StandardInspection.values()) {
            Inspection newInspection = null;
            // A constant with no case leaves newInspection null, so the null check drops it
            // instead of adding null to the list.
            switch (inspection) {
                case PassengerDoor:
                    newInspection = getStandardInspection();
                    break;
            }
            if (newInspection != null) {
                inspectionList.add(newInspection);
            }
        }
        return inspectionList;
    }

    /**
     * Adds the locations in a fixed order: three STANDARD_LOW entries with 50.0, 100.0 and 200.0,
     * two STANDARD_HIGH entries with 300.0 and 500.0, and one MAXIMUM entry.
     */
    private static Inspection getStandardInspection() {
        Inspection inspection = new Inspection(EN14752_2015StandardInspection.PassengerDoor, GuidelineType.EN14752_2015, TRAIN_DOOR_VERSION, true);

        // Adding measurement locations for this inspection:
        // INITIAL

        SpacerMeasurementLocation initialLow = new SpacerMeasurementLocation(InspectionPointType.TRAIN_STANDARD.getName(), InspectionPointType.TRAIN_STANDARD.getDescription(), null, EN14752_2015TestPointType.STANDARD_LOW, 50.0, false);
        inspection.addMeasurementLocation(initialLow);

        // LOW MEASUREMENT LOCATIONS
        SpacerMeasurementLocation pinchingFirstLow = new SpacerMeasurementLocation(InspectionPointType.TRAIN_STANDARD.getName(), InspectionPointType.TRAIN_STANDARD.getDescription(), null, EN14752_2015TestPointType.STANDARD_LOW, 100.0, false);
        inspection.addMeasurementLocation(pinchingFirstLow);

        SpacerMeasurementLocation pinchingSecondLow = new SpacerMeasurementLocation(InspectionPointType.TRAIN_STANDARD.getName(), InspectionPointType.TRAIN_STANDARD.getDescription(), null, EN14752_2015TestPointType.STANDARD_LOW, 200.0, false);
        inspection.addMeasurementLocation(pinchingSecondLow);

        // HIGH MEASUREMENT LOCATIONS
        SpacerMeasurementLocation pinchingFirstHigh = new SpacerMeasurementLocation(InspectionPointType.TRAIN_STANDARD.getName(), InspectionPointType.TRAIN_STANDARD.getDescription(), null, EN14752_2015TestPointType.STANDARD_HIGH, 300.0, false);
        inspection.addMeasurementLocation(pinchingFirstHigh);

        SpacerMeasurementLocation pinchingSecondHigh = new SpacerMeasurementLocation(InspectionPointType.TRAIN_STANDARD.getName(), InspectionPointType.TRAIN_STANDARD.getDescription(), null, EN14752_2015TestPointType.STANDARD_HIGH, 500.0, false);
        inspection.addMeasurementLocation(pinchingSecondHigh);

        // MAXIMUM MEASUREMENT LOCATIONS
        SpacerMeasurementLocation finalMax = new SpacerMeasurementLocation(InspectionPointType.TRAIN_MAXIMUM.getName(), InspectionPointType.TRAIN_MAXIMUM.getDescription(), null, EN14752_2015TestPointType.MAXIMUM, Double.NaN, true);
        inspection.addMeasurementLocation(finalMax);

        return inspection;
    }

}
