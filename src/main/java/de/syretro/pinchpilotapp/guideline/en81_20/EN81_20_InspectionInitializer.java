/*
 * Builds the default inspection list for the lift door guideline at version 2. It creates one
 * Inspection for each EN81_20_StandardInspection constant that has a case in the switch.
 */
package de.syretro.pinchpilotapp.guideline.en81_20;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

import java.util.ArrayList;
import java.util.List;

public class EN81_20_InspectionInitializer {
    /**
     * Shared by every lift door inspection built here.
     */
    private static final int EN_81_20_INSPECTION_VERSION = 2;

    public static List<Inspection> getInspections() {
        List<Inspection> inspections = new ArrayList<>();

        for (EN81_20_StandardInspection insp : EN81_20_StandardInspection.values()) {
            Inspection inspection = null;

            switch (insp) {
                case LiftDoor:
                    // Uses the four-argument Inspection constructor with true as its last
                    // argument, unlike the automatic door initializer.
                    inspection = new Inspection(EN81_20_StandardInspection.LiftDoor, GuidelineType.EN81_20, EN_81_20_INSPECTION_VERSION, true);

                    // All five locations share the leading-edge-middle point and the STANDARD test
                    // point; they differ only in value and last flag. The first is 140 with false,
                    // then 210, 310, 410 and 510 with true, spaced 70 and then 100 apart.
                    inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN81_20_LEADING_EDGE_MIDDLE.getName(), InspectionPointType.EN81_20_LEADING_EDGE_MIDDLE.getDescription(), null, EN81_20_TestPointType.STANDARD, 140, false));
                    inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN81_20_LEADING_EDGE_MIDDLE.getName(), InspectionPointType.EN81_20_LEADING_EDGE_MIDDLE.getDescription(), null, EN81_20_TestPointType.STANDARD, 210, true));
                    inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN81_20_LEADING_EDGE_MIDDLE.getName(), InspectionPointType.EN81_20_LEADING_EDGE_MIDDLE.getDescription(), null, EN81_20_TestPointType.STANDARD, 310, true));
                    inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN81_20_LEADING_EDGE_MIDDLE.getName(), InspectionPointType.EN81_20_LEADING_EDGE_MIDDLE.getDescription(), null, EN81_20_TestPointType.STANDARD, 410, true));
                    inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN81_20_LEADING_EDGE_MIDDLE.getName(), InspectionPointType.EN81_20_LEADING_EDGE_MIDDLE.getDescription(), null, EN81_20_TestPointType.STANDARD, 510, true));

                    break;
            }

            // Constants without a case leave the variable null and are skipped.
            if (inspection != null) {
                inspections.add(inspection);
            }
        }

        return inspections;
    }
}
