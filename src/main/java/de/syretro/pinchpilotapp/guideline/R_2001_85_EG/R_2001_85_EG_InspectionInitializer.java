/*
 * Builds the inspection list for this guideline by walking every R_2001_85_EG_StandardInspection
 * constant. An Inspection is created only for constants that have a case in the switch. BusDoor is
 * the one case: it gets three measurement locations on the STANDARD test point, each named and
 * described from an InspectionPointType constant. Each call returns a new ArrayList.
 */
package de.syretro.pinchpilotapp.guideline.R_2001_85_EG;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Initializes Inspection objects for this Guideline
 */
public class R_2001_85_EG_InspectionInitializer {

    /**
     * Passed as the third Inspection argument; Facility4InspectionInitializer passes 1 in the same
     * position.
     */
    private static final int R_2001_85_EG_INSPECTION_VERSION = 2;

    /**
     * Generates an list of inspection objects.
     *
     * @return a ArrayList of inspections.
     */
    public static List<Inspection> getInspections() {
        List<Inspection> inspections = new ArrayList<>();

        for(R_2001_85_EG_StandardInspection inspectionType : R_2001_85_EG_StandardInspection.values()) {

            // Starts null so that a constant with no switch case is skipped by the check below
            // instead of adding a null entry.
            Inspection inspection = null;

            switch (inspectionType) {
                case BusDoor:
                    inspection = new Inspection(R_2001_85_EG_StandardInspection.BusDoor, GuidelineType.R_2001_85_EG, R_2001_85_EG_INSPECTION_VERSION, true);
                    inspection.addMeasurementLocation(new MeasurementLocation(
                            InspectionPointType.R_2001_85_EG_LEADING_EDGE_MIDDLE.getName(),
                            InspectionPointType.R_2001_85_EG_LEADING_EDGE_MIDDLE.getDescription(),
                            null,
                            R_2001_85_EG_TestPointType.STANDARD, 115, false));
                    inspection.addMeasurementLocation(new MeasurementLocation(
                            InspectionPointType.R_2001_85_EG_LEADING_EDGE_150MM_FROM_BOTTOM_EDGE.getName(),
                            InspectionPointType.R_2001_85_EG_LEADING_EDGE_150MM_FROM_BOTTOM_EDGE.getDescription(),
                            null,
                            R_2001_85_EG_TestPointType.STANDARD, 115, false));
                    // Uses the same 115 value as the first two locations, but this secondary-edge
                    // location is the only one whose last boolean is true.
                    inspection.addMeasurementLocation(new MeasurementLocation(
                            InspectionPointType.R_2001_85_EG_SECONDARY_EDGE.getName(),
                            InspectionPointType.R_2001_85_EG_SECONDARY_EDGE.getDescription(),
                            null,
                            R_2001_85_EG_TestPointType.STANDARD, 115, true));
                    break;
            }
            if (inspection != null) {
                inspections.add(inspection);
            }
        }

        return inspections;
    }
}
