/*
 * Builds the five EN12453 inspections, one per EN12453StandardInspection constant, each with its
 * own version number and a set of measurement locations. Helper methods add the locations that
 * repeat for each inspection point: the sliding and vertical helpers add two each and the swing
 * helper adds three. Each inspection except the barrier applies a helper to three points. Every
 * inspection ends with SEC_EDGE_400N on OPENING_WIDTH_50_500 and SEC_EDGE_1400N on
 * HORIZONTAL_MOVED_DOOR_BIGGER_500, both with value NaN and flag true.
 */
package de.syretro.pinchpilotapp.guideline.en12453;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

import java.util.ArrayList;
import java.util.List;

public class EN12453InspectionInitializer {

    /**
     * Version numbers handed to each Inspection constructor; only the vertical door uses 1.
     */
    private static final int SLIDING_GATE_VERSION = 2;
    private static final int SWING_GATE_VERSION = 2;
    private static final int VERTICAL_GATE_VERSION = 1;
    private static final int FOLDING_GATE_VERSION = 2;
    private static final int BARRIER_VERSION = 2;

    public static List<Inspection> getInspections(){
        List<Inspection> inspections = new ArrayList<>();
        // values() returns constants in declaration order, so the result lists the inspections in
        // that order.
        for(EN12453StandardInspection standardInspection : EN12453StandardInspection.values()) {
            // Remains null for a constant the switch does not handle, and the check below then
            // drops it from the result.
            Inspection inspectionToAdd = null;
            switch (standardInspection) {
                case SlidingGate:
                    inspectionToAdd = getSlidingGateInspection();
                    break;
                case SwingGate:
                    inspectionToAdd = getSwingGateInspection();
                    break;
                case FoldingDoor:
                    inspectionToAdd = getFoldingDoorInspection();
                    break;
                case VerticalDoor:
                    inspectionToAdd = getVerticalDoorInspection();
                    break;
                case Barrier:
                    inspectionToAdd = getBarrierInspection();
                    break;
            }
            if(inspectionToAdd != null){
                inspections.add(inspectionToAdd);
            }
        }
        return inspections;
    }

    /**
     * Adds two locations for the given point on OPENING_WIDTH_50_500, with values 50 and 500 and
     * flag false; both the sliding gate and the folding door use it.
     */
    private static void addHorizontalSliding(InspectionPointType inspectionPoint, Inspection inspection){
        inspection.addMeasurementLocation(new MeasurementLocation(inspectionPoint.getName(),
                inspectionPoint.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,50,false));
        inspection.addMeasurementLocation(new MeasurementLocation(inspectionPoint.getName(),
                inspectionPoint.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,500,false));

    }

    /**
     * Sliding gate: three points with two locations each make six, plus one 1500 location and the
     * two SEC_EDGE locations, for nine in all.
     */
    private static Inspection getSlidingGateInspection(){
        Inspection inspection = new Inspection(EN12453StandardInspection.SlidingGate, GuidelineType.EN12453,SLIDING_GATE_VERSION);

        addHorizontalSliding(InspectionPointType.LEA_EDGE_50MM_BOTTOM, inspection);
        addHorizontalSliding(InspectionPointType.LEA_EDGE_MIDDLE, inspection);
        addHorizontalSliding(InspectionPointType.LEA_EDGE_300MM_TOP_OR_2500MM, inspection);

        // The middle point is added again with value 1500 on HORIZONTAL_MOVED_DOOR_BIGGER_500, so
        // it has three locations while the bottom and top points have two.
        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.LEA_EDGE_MIDDLE.getName(),
                InspectionPointType.LEA_EDGE_MIDDLE.getDescription(), null, EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500,1500,false));

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.SEC_EDGE_400N.getName(),
                InspectionPointType.SEC_EDGE_400N.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,Double.NaN, true));

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.SEC_EDGE_1400N.getName(),
                InspectionPointType.SEC_EDGE_1400N.getDescription(), null, EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500,Double.NaN, true));

       return inspection;
    }

    /**
     * Works like addHorizontalSliding but adds a third location at 1500 on
     * HORIZONTAL_MOVED_DOOR_BIGGER_500, so every swing-gate point gets its own 1500 entry.
     */
    private static void addHorizontalSwing(InspectionPointType inspectionPoint, Inspection inspection){
        inspection.addMeasurementLocation(new MeasurementLocation(inspectionPoint.getName(),
                inspectionPoint.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,50,false));
        inspection.addMeasurementLocation(new MeasurementLocation(inspectionPoint.getName(),
                inspectionPoint.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,500,false));
        inspection.addMeasurementLocation(new MeasurementLocation(inspectionPoint.getName(),
                inspectionPoint.getDescription(), null, EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500,1500,false));
    }

    /**
     * Swing gate: three points with three locations each make nine, plus the two SEC_EDGE
     * locations, for eleven in all; its middle point is LEA_EDGE_MIDDLE_OR_2500MM rather than
     * LEA_EDGE_MIDDLE.
     */
    private static Inspection getSwingGateInspection(){
        Inspection inspection = new Inspection(EN12453StandardInspection.SwingGate, GuidelineType.EN12453, SWING_GATE_VERSION);
        addHorizontalSwing(InspectionPointType.LEA_EDGE_50MM_BOTTOM, inspection);
        addHorizontalSwing(InspectionPointType.LEA_EDGE_MIDDLE_OR_2500MM, inspection);
        addHorizontalSwing(InspectionPointType.LEA_EDGE_300MM_TOP_OR_2500MM, inspection);

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.SEC_EDGE_400N.getName(),
                InspectionPointType.SEC_EDGE_400N.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,Double.NaN, true));

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.SEC_EDGE_1400N.getName(),
                InspectionPointType.SEC_EDGE_1400N.getDescription(), null, EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500,Double.NaN, true));

        return inspection;
    }

    /**
     * Folding door: built like the sliding gate with nine locations, but the helper gets
     * LEA_EDGE_MIDDLE_OR_2500MM while the extra 1500 location still names LEA_EDGE_MIDDLE.
     */
    private static Inspection getFoldingDoorInspection(){
        Inspection inspection = new Inspection(EN12453StandardInspection.FoldingDoor, GuidelineType.EN12453, FOLDING_GATE_VERSION);
        addHorizontalSliding(InspectionPointType.LEA_EDGE_50MM_BOTTOM, inspection);
        addHorizontalSliding(InspectionPointType.LEA_EDGE_MIDDLE_OR_2500MM, inspection);
        addHorizontalSliding(InspectionPointType.LEA_EDGE_300MM_TOP_OR_2500MM, inspection);

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.LEA_EDGE_MIDDLE.getName(),
                InspectionPointType.LEA_EDGE_MIDDLE.getDescription(), null, EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500,1500,false));

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.SEC_EDGE_400N.getName(),
                InspectionPointType.SEC_EDGE_400N.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,Double.NaN, true));

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.SEC_EDGE_1400N.getName(),
                InspectionPointType.SEC_EDGE_1400N.getDescription(), null, EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500,Double.NaN, true));

        return inspection;
    }

    /**
     * Adds two locations per point on OPENING_WIDTH_50_500, at 50 and 300 rather than the 500 used
     * by the horizontal helpers.
     */
    private static void addVertical(InspectionPointType inspectionPoint, Inspection inspection){
        inspection.addMeasurementLocation(new MeasurementLocation(inspectionPoint.getName(),
                inspectionPoint.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,50,false));
        inspection.addMeasurementLocation(new MeasurementLocation(inspectionPoint.getName(),
                inspectionPoint.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,300,false));
    }

    /**
     * Vertical door: the left, middle and right points get two locations each, plus the two
     * SEC_EDGE locations, for eight in all, and it has no 1500 location.
     */
    private static Inspection getVerticalDoorInspection(){
        Inspection inspection = new Inspection(EN12453StandardInspection.VerticalDoor, GuidelineType.EN12453, VERTICAL_GATE_VERSION);
        addVertical(InspectionPointType.LEA_EDGE_LEFT, inspection);
        addVertical(InspectionPointType.LEA_EDGE_MIDDLE, inspection);
        addVertical(InspectionPointType.LEA_EDGE_RIGHT, inspection);


        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.SEC_EDGE_400N.getName(),
                InspectionPointType.SEC_EDGE_400N.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,Double.NaN, true));

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.SEC_EDGE_1400N.getName(),
                InspectionPointType.SEC_EDGE_1400N.getDescription(), null, EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500,Double.NaN, true));

        return inspection;
    }


    /**
     * Barrier: uses no helper. It has one LEA_EDGE_BARRIER location on
     * VERTICAL_MOVED_DOOR_BIGGER_500 with value NaN and flag false, then the two SEC_EDGE
     * locations, for three in all.
     */
    private static Inspection getBarrierInspection(){
        Inspection inspection = new Inspection(EN12453StandardInspection.Barrier, GuidelineType.EN12453, BARRIER_VERSION);

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.LEA_EDGE_BARRIER.getName(),
                InspectionPointType.LEA_EDGE_BARRIER.getDescription(), null, EN12453TestPointType.VERTICAL_MOVED_DOOR_BIGGER_500,Double.NaN, false));

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.SEC_EDGE_400N.getName(),
                InspectionPointType.SEC_EDGE_400N.getDescription(), null, EN12453TestPointType.OPENING_WIDTH_50_500,Double.NaN, true));

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.SEC_EDGE_1400N.getName(),
                InspectionPointType.SEC_EDGE_1400N.getDescription(), null, EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500,Double.NaN, true));

        return inspection;
    }

}
