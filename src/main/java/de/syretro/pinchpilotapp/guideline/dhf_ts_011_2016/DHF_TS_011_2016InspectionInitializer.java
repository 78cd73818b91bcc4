/*
 * Builds the default DHF TS 011 inspections with their measurement locations. getInspections walks
 * every DHF_TS_011_2016StandardInspection constant, picks the matching private builder through a
 * switch and collects the results. Sliding and swing-folding gates get the same ten locations: the
 * 400 N and 1400 N tests, three leading-edge points with 500 and flag false, the same three with
 * 50 and flag true, and then the secondary-edge 400 N and 1400 N points. The barrier gets one
 * leading-edge point and the two secondary-edge points. Each Inspection is created fresh on each
 * call and tagged with GuidelineType.DHF_TS_011 and a version number.
 */
package de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

import java.util.ArrayList;
import java.util.List;

import static de.syretro.pinchpilotapp.guideline.InspectionPointType.DHF_TEST_1400;
import static de.syretro.pinchpilotapp.guideline.InspectionPointType.DHF_TEST_400;
import static de.syretro.pinchpilotapp.guideline.InspectionPointType.LEA_EDGE_300MM_TOP_OR_2500MM;
import static de.syretro.pinchpilotapp.guideline.InspectionPointType.LEA_EDGE_50MM_BOTTOM;
import static de.syretro.pinchpilotapp.guideline.InspectionPointType.LEA_EDGE_BARRIER;
import static de.syretro.pinchpilotapp.guideline.InspectionPointType.LEA_EDGE_MIDDLE;
import static de.syretro.pinchpilotapp.guideline.InspectionPointType.SEC_EDGE_1400N;
import static de.syretro.pinchpilotapp.guideline.InspectionPointType.SEC_EDGE_400N;
import static de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016.DHF_TS_011_2016TestPointType.CRUSH_ZONE;
import static de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016.DHF_TS_011_2016TestPointType.IMPACT_ZONE;
import static java.lang.Double.NaN;

public class DHF_TS_011_2016InspectionInitializer {

    /**
     * Version numbers stored in each built Inspection; the three kinds have separate constants, so
     * one can change without touching the others.
     */
    private static final int SLIDING_GATE_INSPECTION_VERSION= 5;
    private static final int SWING_FOLDING_GATE_INSPECTION_VERSION = 5;
    private static final int BARRIER_INSPECTION_VERSION = 5;

    /**
     * The result follows enum declaration order (SlidingGate, SwingFoldingGate, Barrier), giving
     * three inspections in a list that is new on every call.
     */
    public static List<Inspection> getInspections() {
        List<Inspection> inspections = new ArrayList<>();
        for(DHF_TS_011_2016StandardInspection i :  DHF_TS_011_2016StandardInspection.values()) {
            Inspection inspection = null;

            switch (i) {
                case SlidingGate:
                    inspection = getSlidingGateInspection();
                    break;
                case SwingFoldingGate:
                    inspection = getSwingFoldingDoorInspection();
                    break;
                case Barrier:
                    inspection = getBarrierInspection();
                    break;
                }
            // A constant with no switch case leaves inspection null and is skipped here, so it
            // produces no entry instead of a null element.
            if(inspection != null) {
                inspections.add(inspection);
            }
        }
        return inspections;
    }

    /**
     * Locations are added in a fixed sequence, and the leading-edge names appear twice: first with
     * 500 and flag false, then with 50 and flag true. The name alone therefore does not tell these
     * entries apart.
     */
    private static Inspection getSlidingGateInspection() {
        // The test-point type ties a location to the guideline rules: CRUSH_ZONE appears in the
        // 400 N rule's list and IMPACT_ZONE in the 1400 N rule's list in DHF_TS_011_2016Guideline.
        Inspection inspection = new Inspection(DHF_TS_011_2016StandardInspection.SlidingGate, GuidelineType.DHF_TS_011, SLIDING_GATE_INSPECTION_VERSION, true);

        // 400N test
        inspection.addMeasurementLocation(new MeasurementLocation(DHF_TEST_400.getName(), DHF_TEST_400.getDescription(),
                null, CRUSH_ZONE, NaN, true));
        // 1400N test
        inspection.addMeasurementLocation(new MeasurementLocation(DHF_TEST_1400.getName(), DHF_TEST_1400.getDescription(),
                null, IMPACT_ZONE, NaN, true));

        // 500
        // 0 - 50 mm
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_50MM_BOTTOM.getName(), LEA_EDGE_50MM_BOTTOM.getDescription(),
                null, CRUSH_ZONE, 500, false));

        // middle
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_MIDDLE.getName(), LEA_EDGE_MIDDLE.getDescription(),
                null, CRUSH_ZONE, 500, false));

        // up to 2500mm (or 300mm from top)
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_300MM_TOP_OR_2500MM.getName(), LEA_EDGE_300MM_TOP_OR_2500MM.getDescription(),
                null, CRUSH_ZONE, 500, false));

        // 50
        // 0 - 50 mm
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_50MM_BOTTOM.getName(), LEA_EDGE_50MM_BOTTOM.getDescription(),
                null, CRUSH_ZONE, 50, true));

        // middle
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_MIDDLE.getName(), LEA_EDGE_MIDDLE.getDescription(),
                null, CRUSH_ZONE, 50, true));

        // up to 2500mm (or 300mm from top)
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_300MM_TOP_OR_2500MM.getName(), LEA_EDGE_300MM_TOP_OR_2500MM.getDescription(),
                null, CRUSH_ZONE, 50, true));

        // sec. edge
        // 400N
        inspection.addMeasurementLocation(new MeasurementLocation(SEC_EDGE_400N.getName(), SEC_EDGE_400N.getDescription(),
                null, CRUSH_ZONE, NaN, true));
        // 1400N
        inspection.addMeasurementLocation(new MeasurementLocation(SEC_EDGE_1400N.getName(), SEC_EDGE_1400N.getDescription(),
                null, IMPACT_ZONE, NaN, true));

        // Ten locations in total: two fixed tests, six leading-edge points and two secondary-edge
        // points.
        return inspection;
    }

    /**
     * Builds the same ten locations as the sliding gate, in the same order, only under the
     * SwingFoldingGate type and its own version constant. A change meant for both gate kinds has
     * to be made in both methods.
     */
    private static Inspection getSwingFoldingDoorInspection() {
        Inspection inspection = new Inspection(DHF_TS_011_2016StandardInspection.SwingFoldingGate, GuidelineType.DHF_TS_011, SWING_FOLDING_GATE_INSPECTION_VERSION, true);

        // 400N test
        inspection.addMeasurementLocation(new MeasurementLocation(DHF_TEST_400.getName(), DHF_TEST_400.getDescription(),
                null, CRUSH_ZONE, NaN, true));
        // 1400N test
        inspection.addMeasurementLocation(new MeasurementLocation(DHF_TEST_1400.getName(), DHF_TEST_1400.getDescription(),
                null, IMPACT_ZONE, NaN, true));

        // 500
        // 0 - 50 mm
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_50MM_BOTTOM.getName(), LEA_EDGE_50MM_BOTTOM.getDescription(),
                null, CRUSH_ZONE, 500, false));

        // middle
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_MIDDLE.getName(), LEA_EDGE_MIDDLE.getDescription(),
                null, CRUSH_ZONE, 500, false));

        // up to 2500mm (or 300mm from top)
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_300MM_TOP_OR_2500MM.getName(), LEA_EDGE_300MM_TOP_OR_2500MM.getDescription(),
                null, CRUSH_ZONE, 500, false));

        // 50
        // 0 - 50 mm
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_50MM_BOTTOM.getName(), LEA_EDGE_50MM_BOTTOM.getDescription(),
                null, CRUSH_ZONE, 50, true));

        // middle
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_MIDDLE.getName(), LEA_EDGE_MIDDLE.getDescription(),
                null, CRUSH_ZONE, 50, true));

        // up to 2500mm (or 300mm from top)
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_300MM_TOP_OR_2500MM.getName(), LEA_EDGE_300MM_TOP_OR_2500MM.getDescription(),
                null, CRUSH_ZONE, 50, true));

        // sec. edge
        // 400N
        inspection.addMeasurementLocation(new MeasurementLocation(SEC_EDGE_400N.getName(), SEC_EDGE_400N.getDescription(),
                null, CRUSH_ZONE, NaN, true));
        // 1400N
        inspection.addMeasurementLocation(new MeasurementLocation(SEC_EDGE_1400N.getName(), SEC_EDGE_1400N.getDescription(),
                null, IMPACT_ZONE, NaN, true));

        return inspection;
    }

    /**
     * Only three locations: a single leading-edge point with NaN and flag false, and the same two
     * secondary-edge points used by the gate inspections.
     */
    private static Inspection getBarrierInspection() {

        Inspection inspection = new Inspection(DHF_TS_011_2016StandardInspection.Barrier, GuidelineType.DHF_TS_011, BARRIER_INSPECTION_VERSION, true);

        // leading edge
        inspection.addMeasurementLocation(new MeasurementLocation(LEA_EDGE_BARRIER.getName(), LEA_EDGE_BARRIER.getDescription(),
                null, CRUSH_ZONE, NaN, false));


        // sec. edge
        // 400N
        inspection.addMeasurementLocation(new MeasurementLocation(SEC_EDGE_400N.getName(), SEC_EDGE_400N.getDescription(),
                null, CRUSH_ZONE, NaN, true));
        // 1400N
        inspection.addMeasurementLocation(new MeasurementLocation(SEC_EDGE_1400N.getName(), SEC_EDGE_1400N.getDescription(),
                null, IMPACT_ZONE, NaN, true));

        // Unlike the two gate kinds, no 400 N or 1400 N test locations are added for barriers.
        return inspection;
    }


}
