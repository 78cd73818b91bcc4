/*
 * Builds Facility4 inspections. getInspections returns a fresh list, filled only when the given
 * type is Facility4, with one Inspection per ASR1_7NarrowStandardInspection constant that has a
 * case. The two private helpers each create an Inspection and add three leading-edge measurement
 * locations. Vertical gates use the middle, left and right points; horizontal gates use the
 * horizontal middle point and its minus_100mm and plus_100mm variants. Both gate kinds use the
 * CRUSH_ZONE test point and a form-factor width of 300.
 */
package de.syretro.pinchpilotapp.guideline.asr_a_1_7.asr_narrow;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.guideline.InspectionType;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

import java.util.ArrayList;
import java.util.List;

/**
 * Initialized Inspection objects for the Facility4 Guideline
 */
public class Facility4InspectionInitializer {

    /**
     * Generates an list of inspection objects for the given guideline.
     *
     * @param guidelineType the guideline to generate inspections for.
     * @return a ArrayList of inspections. If the guideline was not matched, it returns an empty list
     */
    public static List<Inspection> getInspections(GuidelineType guidelineType) {

        List<Inspection> inspections = new ArrayList<>();

        // Any type other than Facility4 falls through to an empty list; a null guidelineType
        // throws NullPointerException, since switching on an enum dereferences it.
        switch(guidelineType) {
            case Facility4:
                for(ASR1_7NarrowStandardInspection inspectionType : ASR1_7NarrowStandardInspection.values()) {

                    // Stays null unless a case matches, so a gate constant added without a case
                    // here is left out of the list.
                    Inspection inspection = null;

                    switch (inspectionType) {
                        case VerticalGate:
                            // Both gates use CRUSH_ZONE, the only test point that
                            // ASR1_7NarrowGuideline attaches rules to.
                            inspection = getVerticalInspection(GuidelineType.Facility4, ASR1_7NarrowStandardInspection.VerticalGate, ASR1_7NarrowTestPointType.CRUSH_ZONE, 300);
                            break;
                        case HorizontalGate:
                            inspection = getHorizontalInspection(GuidelineType.Facility4, ASR1_7NarrowStandardInspection.HorizontalGate, ASR1_7NarrowTestPointType.CRUSH_ZONE, 300);
                            break;
                    }
                    if (inspection != null) {
                        inspections.add(inspection);
                    }
                }
                break;
        }

        return inspections;
    }

    /**
     * Creates an Inspection with 1 as its third argument, then adds the middle, left and right
     * leading-edge locations in that order. Each location shares the given test point and
     * form-factor width, passes null as its third argument and false as its last flag.
     */
    private static Inspection getVerticalInspection(GuidelineType guidelineType, InspectionType inspectionType, TestPointType testPointType, float formFactorWidth) {
        Inspection inspection = new Inspection(inspectionType, guidelineType, 1);

        inspection.addMeasurementLocation(new MeasurementLocation(
                InspectionPointType.LEA_EDGE_MIDDLE.getName(),
                InspectionPointType.LEA_EDGE_MIDDLE.getDescription(),
                null,
                testPointType, formFactorWidth, false));
        inspection.addMeasurementLocation(new MeasurementLocation(
                InspectionPointType.LEA_EDGE_LEFT.getName(),
                InspectionPointType.LEA_EDGE_LEFT.getDescription(),
                null,
                testPointType, formFactorWidth, false));
        inspection.addMeasurementLocation(new MeasurementLocation(
                InspectionPointType.LEA_EDGE_RIGHT.getName(),
                InspectionPointType.LEA_EDGE_RIGHT.getDescription(),
                null,
                testPointType, formFactorWidth, false));
        return inspection;
    }

    /**
     * Mirrors getVerticalInspection, but uses the horizontal middle point followed by its
     * minus_100mm and plus_100mm variants, with the same shared arguments.
     */
    private static Inspection getHorizontalInspection(GuidelineType guidelineType, InspectionType inspectionType, TestPointType testPointType, float formFactorWidth) {

        Inspection inspection = new Inspection(inspectionType, guidelineType, 1);

        inspection.addMeasurementLocation(new MeasurementLocation(
                InspectionPointType.LEA_EDGE_MIDDLE_HORIZONTAL.getName(),
                InspectionPointType.LEA_EDGE_MIDDLE_HORIZONTAL.getDescription(),
                null,
                testPointType, formFactorWidth, false));
        inspection.addMeasurementLocation(new MeasurementLocation(
                InspectionPointType.LEA_EDGE_MIDDLE_HORIZONTAL_minus_100mm.getName(),
                InspectionPointType.LEA_EDGE_MIDDLE_HORIZONTAL_minus_100mm.getDescription(),
                null,
                testPointType, formFactorWidth, false));
        inspection.addMeasurementLocation(new MeasurementLocation(
                InspectionPointType.LEA_EDGE_MIDDLE_HORIZONTAL_plus_100mm.getName(),
                InspectionPointType.LEA_EDGE_MIDDLE_HORIZONTAL_plus_100mm.getDescription(),
                null,
                testPointType, formFactorWidth, false));

        return inspection;
    }

}
