/*
 * Configures the lift door guideline for FM300 devices, using a sensor stiffness supplied by the
 * caller. The constructor hands fixed timer and rate settings to the base class, stores the
 * stiffness and then calls construct(). construct() registers three rules on the single STANDARD
 * test point and repetition index 0. These are an energy limit that uses the stiffness, a static
 * force limit with slope checks, and a peak force rule without a finite limit.
 */
package de.syretro.pinchpilotapp.guideline.en81_20;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineProperties;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.Energy;
import de.syretro.pinchpilotapp.guideline.parameter.PeakForce;
import de.syretro.pinchpilotapp.guideline.parameter.StaticForceWithSlope;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class EN81_20_Guideline extends AbstractGuideline {
    private static final int REPETITIONS = 1;

    private static final double ENERGY_LIMIT = 10.0;  // in J

    // N/cm --> N/m
    private static final float MAX_SLOPE = 2500 / 100.0f;
    /**
     * Passed as the last argument of StaticForceWithSlope, after the three slope values.
     */
    private static final float PLATEAU_TIME_THRESHOLD = 0.15f;
    private static final float STATIC_FORCE_LIMIT = 150;
    private static final float MEASUREMENT_START_TRIGGER = 10; //N

    private static final float STANDARD_START_DURATION = 0.5f;
    private static final float STANDARD_END_DURATION = 2.0f;
    /**
     * NaN compares unequal to everything, itself included, so code reading this value has to test
     * it with Float.isNaN rather than ==.
     */
    private static final float STANDARD_TOTAL_DURATION = Float.NaN;

    private static final SE3DataRate STANDARD_RATE = SE3DataRate.ADC_EXT_RATE_500;
    private static final float MIN_RATE = 500;

    /**
     * Read by construct() for the Energy rule, so it must be assigned before construct() runs.
     */
    private float mSensorStiffness;

    public EN81_20_Guideline(float sensorStiffness) {
        super(
                GuidelineType.EN81_20,
                new GuidelineProperties(
                        EnumSet.of(DTDeviceTypes.FM300),
                        500,
                        false,
                        new TimerPreferences(
                                true,
                                MEASUREMENT_START_TRIGGER,
                                STANDARD_START_DURATION,
                                STANDARD_TOTAL_DURATION,
                                STANDARD_END_DURATION
                        ),
                        STANDARD_RATE,
                        750,
                        10
                ),
                REPETITIONS
        );
        // Must come before construct(); if the two lines were swapped, Energy would be built with
        // the field's default of 0.0.
        mSensorStiffness = sensorStiffness;

        construct();
    }

    @Override
    protected void addAvailableInspections() {
        for (EN81_20_StandardInspection insp : EN81_20_StandardInspection.values()) {
            addAvailableInspection(insp);
        }
    }

    @Override
    public void construct() {
        // Create list of all possible test points.
        List<TestPointType> allTestPoints = new ArrayList<>(1);
        allTestPoints.add(EN81_20_TestPointType.STANDARD);

        // All rules are the same for all repetitions.
        List<Integer> indexList = new ArrayList<>(1);
        indexList.add(0);

        // Emax - 2F/1000
        {
            // The only rule that depends on the constructor argument; every other value here is a
            // constant.
            Energy energy = new Energy(ENERGY_LIMIT, mSensorStiffness);
            addRule(new ParameterRule(energy, indexList, false, allTestPoints));
        }

        // Semax
        {
            // The same 25.0 slope limit is passed for all three slope arguments.
            StaticForceWithSlope staticForceWithSlope = new StaticForceWithSlope(
                    STATIC_FORCE_LIMIT,
                    MAX_SLOPE,
                    MAX_SLOPE,
                    MAX_SLOPE,
                    PLATEAU_TIME_THRESHOLD
            );
            addRule(new ParameterRule(staticForceWithSlope, indexList, false, allTestPoints));
        }

        // Fdmax - infinite
        {
            // Double.MAX_VALUE is the largest finite double, so no finite measured peak can exceed
            // it.
            PeakForce peakForce = new PeakForce(Double.MAX_VALUE);
            addRule(new ParameterRule(peakForce, indexList, false, allTestPoints));
        }
    }
}
