/*
 * Configures the automatic door guideline. The constructor passes fixed device, rate and timer
 * settings to the base class and then calls construct(), which registers the pass/fail rules.
 * Three peak force rules each cover exactly one opening-width test point, with a higher limit for
 * wider openings. The dynamic duration, total duration, static force and door rules cover all
 * three test points. addAvailableInspections offers every constant of EN16005StandardInspection,
 * and every rule uses only repetition index 0.
 */
package de.syretro.pinchpilotapp.guideline.en16005;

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

public class EN16005Guideline extends AbstractGuideline {
    /**
     * Passed to the base class; the index list built in construct() holds only 0, so raising this
     * alone would leave later indices out of every rule.
     */
    private static final int REPETITIONS = 1;

    // Dynamic duration times
    private static final float DYNAMIC_TIME_DURATION_TD = 0.75f; //SIZE TD does not rise slower then
    /**
     * Passed as both threshold arguments of FacilityDynamicDuration.
     */
    private static final float DYNAMIC_TIME_F_THRESHOLD_TD = 150; //Used in FacilityDynamicDuration

    // Static force times
    private static final float STATIC_TIME_DURATION_TT = 5.0f;           //SIZE TT at least this long
    /**
     * Passed as the last argument of TotalDuration, right after the start trigger, which has the
     * same value of 80.
     */
    private static final float STATIC_TIME_F_THRESHOLD_TT = 80;       //Used in TotalDuration

    // [N] Static peak force
    private static final float STATIC_MEAN_FORCE = 150;

    // [N] Dynamic peak forces
    private static final float DYNAMIC_PEAK_FORCE_S200 = 400;
    private static final float DYNAMIC_PEAK_FORCE_B200_500 = 700;
    private static final float DYNAMIC_PEAK_FORCE_G500 = 1400;

    // [s] Total plateau time
    private static final float STANDARD_START_DURATION = 5.0f;
    private static final float STANDARD_END_DURATION = 0.5f;
    private static final float STANDARD_TOTAL_DURATION = 13.0f;

    /**
     * The same 80 starts the timer and is reused by TotalDuration, StaticPeakForce and
     * FacilityDoorRule, so changing it moves all four at once.
     */
    private static final float MEASUREMENT_START_TRIGGER = 80;

    /**
     * Shared by FacilityDynamicDuration, StaticPeakForce and FacilityDoorRule.
     */
    private static final float OSCILLATION = 1.0f;

    private static final SE3DataRate STANDARD_RATE = SE3DataRate.ADC_EXT_RATE_500;
    private static final float MIN_RATE = 250;

    /**
     * The base class receives the FM100 device set, the timer settings built from the constants
     * above and the 500 rate; construct() runs last, after the base class is set up.
     */
    public EN16005Guideline() {
        super(
                GuidelineType.EN16005,
                new GuidelineProperties(
                    EnumSet.of(DTDeviceTypes.FM100),
                    250.0f,
                    false,
                    new TimerPreferences(
                            true,
                            MEASUREMENT_START_TRIGGER,
                            STANDARD_START_DURATION,
                            STANDARD_TOTAL_DURATION,
                            STANDARD_END_DURATION
                    ),
                    STANDARD_RATE,
                    1500,
                    10
                ),
                REPETITIONS
        );
        construct();
    }

    @Override
    protected void addAvailableInspections() {
        // Registers every enum constant, so a new EN16005StandardInspection value becomes
        // available without any change here.
        for(EN16005StandardInspection insp : EN16005StandardInspection.values()) {
            addAvailableInspection(insp);
        }
    }

    @Override
    protected void construct() {
        // Create list of all possible test points.
        List<TestPointType> allTestPoints = new ArrayList<>();
        allTestPoints.add(EN16005TestPointTypes.OPENING_WIDTH_SMALLER_200);
        allTestPoints.add(EN16005TestPointTypes.OPENING_WIDTH_BETWEEN_200_500);
        allTestPoints.add(EN16005TestPointTypes.OPENING_WIDTH_GREATER_500);

        // All rules are the same for all repetitions.
        List<Integer> indexList = new ArrayList<>();
        // Index 0 is the single repetition; every rule below is given this same list.
        indexList.add(0);

        // S200
        {
            // Each width class gets its own one-element list, so its peak force limit is bound
            // only to the matching test point.
            List<TestPointType> testPointsForParameter = new ArrayList<>();
            testPointsForParameter.add(EN16005TestPointTypes.OPENING_WIDTH_SMALLER_200);
            PeakForce maxForce = new PeakForce(DYNAMIC_PEAK_FORCE_S200);
            addRule(new ParameterRule(maxForce, indexList, false, testPointsForParameter));
        }

        // 200<B<500
        {
            List<TestPointType> testPointsForParameter = new ArrayList<>();
            testPointsForParameter.add(EN16005TestPointTypes.OPENING_WIDTH_BETWEEN_200_500);
            PeakForce maxForce = new PeakForce(DYNAMIC_PEAK_FORCE_B200_500);
            addRule(new ParameterRule(maxForce, indexList, false, testPointsForParameter));
        }

        // 500<G
        {
            List<TestPointType> testPointsForParameter = new ArrayList<>();
            testPointsForParameter.add(EN16005TestPointTypes.OPENING_WIDTH_GREATER_500);
            PeakForce maxForce = new PeakForce(DYNAMIC_PEAK_FORCE_G500);
            addRule(new ParameterRule(maxForce, indexList, false, testPointsForParameter));
        }


        // TdMax
        {
            // The threshold of 150 is given twice; the third argument repeats the second.
            FacilityDynamicDuration dynTime = new FacilityDynamicDuration(DYNAMIC_TIME_DURATION_TD, DYNAMIC_TIME_F_THRESHOLD_TD, DYNAMIC_TIME_F_THRESHOLD_TD, OSCILLATION);
            addRule(new ParameterRule(dynTime, indexList, false, allTestPoints));
        }


        // TtMin
        {
            TotalDuration totalTime = new TotalDuration(STATIC_TIME_DURATION_TT, MEASUREMENT_START_TRIGGER, STATIC_TIME_F_THRESHOLD_TT);
            addRule(new ParameterRule(totalTime, indexList, false, allTestPoints));
        }


        // FsMax   | no limit
        {
            // Double.MAX_VALUE is the largest finite double, so no finite measured peak can exceed
            // this first limit.
            StaticPeakForce staticPeakForce = new StaticPeakForce(Double.MAX_VALUE, STATIC_MEAN_FORCE, MEASUREMENT_START_TRIGGER, STATIC_MEAN_FORCE, OSCILLATION);
            addRule(new ParameterRule(staticPeakForce, indexList, false, allTestPoints));
        }


        // Added after the parameter rules, with the same index and test-point lists. It takes the
        // static force value, start trigger and oscillation directly instead of a parameter
        // object.
        FacilityDoorRule facilityDoorRule = new FacilityDoorRule(indexList, allTestPoints, STATIC_MEAN_FORCE, MEASUREMENT_START_TRIGGER, OSCILLATION);
        addRule(facilityDoorRule);

    }
}
