/*
 * Defines the EN12453 guideline for FM100 devices with three repetitions; the constructor passes
 * timer settings with a 25 force trigger and an 8-second total, then construct registers the
 * rules. The six test points are split into two groups of three. Each group gets an unlimited
 * peak-force rule over facilities 0 to 2 and a rule capped at 400 or 1400 with an empty facility
 * list, while the duration, static-force and door rules cover all six.
 */
package de.syretro.pinchpilotapp.guideline.en12453;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineProperties;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.FacilityDynamicDuration;
import de.syretro.pinchpilotapp.guideline.parameter.PeakForce;
import de.syretro.pinchpilotapp.guideline.parameter.StaticPeakForce;
import de.syretro.pinchpilotapp.guideline.parameter.TotalDuration;
import de.syretro.pinchpilotapp.guideline.rules.FacilityDoorRule;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class EN12453Guideline extends AbstractGuideline {

    private static final float STANDARD_START_DURATION = 0.5f;
    private static final float STANDARD_END_DURATION = 2f;
    private static final float STANDARD_TOTAL_DURATION = 8f;
    private static final float STANDARD_FORCE_THRESHOLD = 25f;

    /**
     * Threshold of 150, passed twice to each FacilityDynamicDuration rule and also used by
     * StaticPeakForce and FacilityDoorRule.
     */
    private static final float DYNAMIC_TIME_F_THRESHOLD_TD = 150f;
    private static final float DYNAMIC_TIME_DURATION_TD = 0.75f;

    /**
     * Threshold of 25 for both TotalDuration rules; it equals STANDARD_FORCE_THRESHOLD from the
     * timer settings.
     */
    private static final float STATIC_TIME_F_THRESHOLD_TT = 25f;
    private static final float STATIC_TIME_DURATION_TT = 5f;

    private static final float DYNAMIC_PEAK_FORCE_SMALL = 400f;
    private static final float DYNAMIC_PEAK_FORCE_BIG = 1400f;

    private static final SE3DataRate STANDARD_RATE = SE3DataRate.ADC_EXT_RATE_500;
    private static final float MIN_RATE = 250f;

    private static final float OSCILLATION = 1f;

    public EN12453Guideline(){

        // The literal 3 is the repetition count, where ECE_R21_Guideline passes a REPETITIONS
        // constant of 1.
        super(GuidelineType.EN12453,
                new GuidelineProperties(EnumSet.of(DTDeviceTypes.FM100), MIN_RATE,
                false, new TimerPreferences(true, STANDARD_FORCE_THRESHOLD, STANDARD_START_DURATION, STANDARD_TOTAL_DURATION,
                STANDARD_END_DURATION), STANDARD_RATE,1500,10), 3);

        construct();
    }

    @Override
    protected void construct() {
        // These are two separate lists. firstTestPoints keeps three entries for rules 3 and 4,
        // while allTestPoints grows to six entries below before rules 7 to 11 read it.
        List<TestPointType> firstTestPoints = new ArrayList<>();
        List<TestPointType> allTestPoints = new ArrayList<>();
        firstTestPoints.add(EN12453TestPointType.OPENING_WIDTH_50_500);
        firstTestPoints.add(EN12453TestPointType.VERTICAL_MOVED_DOOR_BIGGER_500);
        firstTestPoints.add(EN12453TestPointType.PARALLEL_ROTATED_DOOR_BIGGER_500);
        allTestPoints.add(EN12453TestPointType.OPENING_WIDTH_50_500);
        allTestPoints.add(EN12453TestPointType.VERTICAL_MOVED_DOOR_BIGGER_500);
        allTestPoints.add(EN12453TestPointType.PARALLEL_ROTATED_DOOR_BIGGER_500);

        // Rules for the small peak force

        // Rule 3: F_peak of all facilities on every test point
        addPeakForceRule(this, firstTestPoints, Double.MAX_VALUE);
        // Rule 4: F_peak <= 400 N
        addRule(new ParameterRule(new PeakForce(DYNAMIC_PEAK_FORCE_SMALL), new ArrayList<Integer>(),true, firstTestPoints));


        // The second group takes the other three test points, so each of the six types falls in
        // exactly one group.
        List<TestPointType> secondTestPoints = new ArrayList<>();
        secondTestPoints.add(EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500);
        secondTestPoints.add(EN12453TestPointType.PERPENDICULAR_ROTATED_DOOR_BIGGER_500);
        secondTestPoints.add(EN12453TestPointType.BETWEEN_PLAIN_SURFACES);

        allTestPoints.add(EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500);
        allTestPoints.add(EN12453TestPointType.PERPENDICULAR_ROTATED_DOOR_BIGGER_500);
        allTestPoints.add(EN12453TestPointType.BETWEEN_PLAIN_SURFACES);


        // Rule 5: F_peak of all facilities on every test point
        addPeakForceRule(this, secondTestPoints, Double.MAX_VALUE);
        // Rule 6: F_peak <= 1400 N
        addRule(new ParameterRule(new PeakForce(DYNAMIC_PEAK_FORCE_BIG), new ArrayList<Integer>(),true, secondTestPoints));

        // Rule 7: dynamic duration of all facilities on every test point, but oscillation <= 1
        List<Integer> facilityIndexes = new ArrayList<>();
        // One list instance holding facilities 0, 1 and 2 is handed to rules 7, 9 and 11 and to
        // the FacilityDoorRule; rules 8 and 10 each get a fresh empty list instead.
        facilityIndexes.add(0);
        facilityIndexes.add(1);
        facilityIndexes.add(2);



        // Rules 7 and 8 differ only in the duration limit (Double.MAX_VALUE versus 0.75), the
        // facility list and the flag; both use 150 for both thresholds and an oscillation of 1.
        addRule(new ParameterRule(new FacilityDynamicDuration(Double.MAX_VALUE, DYNAMIC_TIME_F_THRESHOLD_TD,
                DYNAMIC_TIME_F_THRESHOLD_TD, OSCILLATION), facilityIndexes,false, allTestPoints));

        // Rule 8: tp_duration <= 750ms, but oscillation <= 1
        addRule(new ParameterRule(new FacilityDynamicDuration(DYNAMIC_TIME_DURATION_TD, DYNAMIC_TIME_F_THRESHOLD_TD,
                DYNAMIC_TIME_F_THRESHOLD_TD, OSCILLATION), new ArrayList<Integer>(), true, allTestPoints));

        // Rule 9: total duration of all facilities on every test point
        addRule(new ParameterRule(new TotalDuration(Double.MAX_VALUE, STATIC_TIME_F_THRESHOLD_TT,
                STATIC_TIME_F_THRESHOLD_TT), facilityIndexes,false, allTestPoints));

        // Rule 10: tp_duration <= 5s
        addRule(new ParameterRule(new TotalDuration(STATIC_TIME_DURATION_TT, STATIC_TIME_F_THRESHOLD_TT,
                STATIC_TIME_F_THRESHOLD_TT), new ArrayList<Integer>(), true, allTestPoints));

        // Rule 11: F_static of all facilities on every test point
        addRule(new ParameterRule(new StaticPeakForce(Double.MAX_VALUE, DYNAMIC_TIME_F_THRESHOLD_TD,
                STATIC_TIME_F_THRESHOLD_TT, DYNAMIC_TIME_F_THRESHOLD_TD,
                OSCILLATION), facilityIndexes,true, allTestPoints));

        // Added last, over the same facilities and all six test points, with thresholds 150 and 25
        // and an oscillation of 1.
        addRule(new FacilityDoorRule(facilityIndexes, allTestPoints, DYNAMIC_TIME_F_THRESHOLD_TD, STATIC_TIME_F_THRESHOLD_TT, OSCILLATION));
    }

    @Override
    protected void addAvailableInspections() {
        for(EN12453StandardInspection inspection : EN12453StandardInspection.values()){
            addAvailableInspection(inspection);
        }
    }

    /**
     * Adds a PeakForce rule for facilities 0 to 2. construct always passes this as guideline and
     * Double.MAX_VALUE as peakForce, and each call builds its own facility list rather than
     * sharing the one in construct.
     */
    private void addPeakForceRule(AbstractGuideline guideline, List<TestPointType> testPoints, double peakForce){
        List<Integer> facilityIndexes = new ArrayList<>();
        facilityIndexes.add(0);
        facilityIndexes.add(1);
        facilityIndexes.add(2);
        guideline.addRule(new ParameterRule(new PeakForce(peakForce), facilityIndexes, false, testPoints));
    }

}
