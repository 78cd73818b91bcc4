/*
 * Builds the predefined inspections for R_2000_4_EG. Each StandardInspection value with a switch
 * case becomes an Inspection tagged with the guideline type and version, and its measurement
 * locations are filled in. AutomotiveDoor is the only value, so getInspections returns a new list
 * holding exactly one inspection. That inspection has two locations at the same opening-width
 * point.
 */
package de.syretro.pinchpilotapp.guideline.R_2000_4_EG;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Provides the predefined inspections of the R_2000_4_EG guideline
 */
public class R_2000_4_EG_InspectionInitializer {

    /**
     * Version number stamped on each inspection built here.
     */
    private static final int R_2000_4_EG_INSPECTION_VERSION = 5;

    public static List<Inspection> getInspections() {
        final List<Inspection> inspections = new ArrayList<>();

        for (final R_2000_4_EG_StandardInspection inspectionType : R_2000_4_EG_StandardInspection.values()) {
            // Stays null for any value without a case, and such values are then skipped rather
            // than added.
            Inspection inspection = null;

            switch(inspectionType) {
                case AutomotiveDoor:
                    inspection = new Inspection(R_2000_4_EG_StandardInspection.AutomotiveDoor, GuidelineType.R_2000_4_EG, R_2000_4_EG_INSPECTION_VERSION, true);
                    // Both locations use the same point name, description and test point. They
                    // differ only in the number, 4.0 against 200.0, which matches the 4 mm and 200
                    // mm in the point name, and in the final flag.
                    inspection.addMeasurementLocation(new MeasurementLocation(
                            InspectionPointType.R_2000_4_EG_OPENING_WIDTH_BETWEEN_200MM_4MM.getName(),
                            InspectionPointType.R_2000_4_EG_OPENING_WIDTH_BETWEEN_200MM_4MM.getDescription(),
                            null,
                            R_2000_4_EG_TestPointType.STANDARD,
                            4.0,
                            false)
                    );

                    inspection.addMeasurementLocation(new MeasurementLocation(
                            InspectionPointType.R_2000_4_EG_OPENING_WIDTH_BETWEEN_200MM_4MM.getName(),
                            InspectionPointType.R_2000_4_EG_OPENING_WIDTH_BETWEEN_200MM_4MM.getDescription(),
                            null,
                            R_2000_4_EG_TestPointType.STANDARD,
                            200.0,
                            true)
                    );
                    break;
                default:
                    break;
            }

            if (inspection != null) {
                inspections.add(inspection);
            }
        }
        return inspections;
    }
}
