/*
 * Builds the default inspection list for the automatic door guideline: one Inspection per
 * EN16005StandardInspection constant, each tagged with GuidelineType.EN16005 and its own version
 * number. getInspections walks the enum in declaration order and dispatches each constant to its
 * builder. Sliding and revolving doors share addLocations, which attaches six locations, three
 * widths on each of two edges. Accordion doors get only the three leading-edge locations. Every
 * location passes null for the guideline point and false as its last flag.
 */
package de.syretro.pinchpilotapp.guideline.en16005;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

import java.util.ArrayList;
import java.util.List;

public class EN16005InspectionInitializer {

    // Current versions of the inspections
    private static final int SLIDING_DOOR_VERSION = 1;
    private static final int REVOLVING_DOOR_VERSION = 1;
    private static final int ACCORDION_DOOR_VERSION = 1;

    public static List<Inspection> getInspections() {
        List<Inspection> inspections = new ArrayList<>();

        // The enum's declaration order sets the order of the returned list: sliding, revolving,
        // accordion.
        for(EN16005StandardInspection insp : EN16005StandardInspection.values()){
            // Stays null for any constant without a case; the null check below then leaves that
            // constant out instead of adding null.
            Inspection token = null;

            switch(insp){
                case SlidingDoor:
                    token = getSlidingDoorInspection();
                    break;
                case RevolvingDoor:
                    token = getRevolvingDoorInspection();
                    break;
                case AccordionDoor:
                    token = getAccordionDoorInspection();
                    break;
            }
            if(token != null){
                inspections.add(token);
            }

        }

        return inspections;
    }

    private static Inspection getSlidingDoorInspection() {
        Inspection slidingDoor = new Inspection(EN16005StandardInspection.SlidingDoor, GuidelineType.EN16005, SLIDING_DOOR_VERSION);
        return addLocations(slidingDoor);
    }

    private static Inspection getRevolvingDoorInspection() {
        Inspection revolvingDoor = new Inspection(EN16005StandardInspection.RevolvingDoor, GuidelineType.EN16005, REVOLVING_DOOR_VERSION);
        return addLocations(revolvingDoor);
    }

    /**
     * Mutates the given inspection in place and returns that same object, so callers can return it
     * directly. Each edge gets one location per opening-width test point, with values 50.0, 300.0
     * and 500.0. Leading-edge locations are added first, giving leading 50, 300, 500 and then
     * secondary 50, 300, 500.
     */
    private static Inspection addLocations(Inspection inspection){
        // All inspection have PinchPoints S200, B200-500, G500 => no Guideline Point(null for guideline point)
        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN16005_LEADING_EDGE_1200MM.getName(), InspectionPointType.EN16005_LEADING_EDGE_1200MM.getDescription(), null, EN16005TestPointTypes.OPENING_WIDTH_SMALLER_200,
                50.0, false));
        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN16005_LEADING_EDGE_1200MM.getName(), InspectionPointType.EN16005_LEADING_EDGE_1200MM.getDescription(), null, EN16005TestPointTypes.OPENING_WIDTH_BETWEEN_200_500,
                300.0, false));
        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN16005_LEADING_EDGE_1200MM.getName(), InspectionPointType.EN16005_LEADING_EDGE_1200MM.getDescription(), null, EN16005TestPointTypes.OPENING_WIDTH_GREATER_500,
                500.0, false));

        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN16005_SECONDARY_EDGE_1200MM.getName(), InspectionPointType.EN16005_SECONDARY_EDGE_1200MM.getDescription(), null, EN16005TestPointTypes.OPENING_WIDTH_SMALLER_200,
                50.0, false));
        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN16005_SECONDARY_EDGE_1200MM.getName(), InspectionPointType.EN16005_SECONDARY_EDGE_1200MM.getDescription(), null, EN16005TestPointTypes.OPENING_WIDTH_BETWEEN_200_500,
                300.0, false));
        inspection.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN16005_SECONDARY_EDGE_1200MM.getName(), InspectionPointType.EN16005_SECONDARY_EDGE_1200MM.getDescription(), null, EN16005TestPointTypes.OPENING_WIDTH_GREATER_500,
                500.0, false));

        return inspection;
    }

    /**
     * Built inline instead of through addLocations: only the leading edge is added, and the middle
     * width class uses 200.0 where the shared helper uses 300.0.
     */
    private static Inspection getAccordionDoorInspection() {
        Inspection accordionDoor = new Inspection(EN16005StandardInspection.AccordionDoor, GuidelineType.EN16005, ACCORDION_DOOR_VERSION);

        accordionDoor.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN16005_LEADING_EDGE_1200MM.getName(), InspectionPointType.EN16005_LEADING_EDGE_1200MM.getDescription(), null, EN16005TestPointTypes.OPENING_WIDTH_SMALLER_200,
                50.0, false));
        accordionDoor.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN16005_LEADING_EDGE_1200MM.getName(), InspectionPointType.EN16005_LEADING_EDGE_1200MM.getDescription(), null, EN16005TestPointTypes.OPENING_WIDTH_BETWEEN_200_500,
                200.0, false));
        accordionDoor.addMeasurementLocation(new MeasurementLocation(InspectionPointType.EN16005_LEADING_EDGE_1200MM.getName(), InspectionPointType.EN16005_LEADING_EDGE_1200MM.getDescription(), null, EN16005TestPointTypes.OPENING_WIDTH_GREATER_500,
                500.0, false));

        return accordionDoor;
    }
}
