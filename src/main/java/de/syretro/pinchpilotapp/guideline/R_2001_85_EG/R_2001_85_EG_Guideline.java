/*
 * Configures the R 2001 85 EG guideline. The constructor gives the base class a BIA1-only device
 * set, a 250 minimum rate, timer settings started by a force trigger of 20, a 500 standard rate
 * and three repetitions. It then calls construct to register the evaluation rules. Every rule is
 * bound to the single STANDARD test point. Available inspections are the
 * R_2001_85_EG_StandardInspection constants.
 */
package de.syretro.pinchpilotapp.guideline.R_2001_85_EG;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineProperties;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.Duration;
import de.syretro.pinchpilotapp.guideline.parameter.EffectiveForce;
import de.syretro.pinchpilotapp.guideline.parameter.ParameterType;
import de.syretro.pinchpilotapp.guideline.parameter.PeakForce;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Guideline implementation for the Guideline R UN 2001 85 EG
 */
public class R_2001_85_EG_Guideline extends AbstractGuideline {

    /**
     * Timer window values passed into TimerPreferences; unlike the start and end durations, the
     * total duration is given as NaN rather than a number.
     */
    private static final float STANDARD_START_DURATION = 0.5f;
    private static final float STANDARD_TOTAL_DURATION = Float.NaN;
    private static final float STANDARD_END_DURATION = 2.0f;
    private static final SE3DataRate STANDARD_RATE = SE3DataRate.ADC_EXT_RATE_500;
    private static final float MIN_RATE = 250;
    private static final int REPETITIONS = 3;

    /**
     * Used as both trailing float arguments of every EffectiveForce and Duration rule in
     * construct.
     */
    private static final float PULSE_DURATION_F_THRESHOLD = 50.0f;


    /* FE - Effective force limit */
    private static final float EFFECTIVE_FORCE_LIMIT_FE = 150f;

    /* FS - Peak Force limit */
    private static final float PEAK_FORCE_LIMIT_FS = 300f;

    /* FM - Measurement Start trigger force */
    private static final float MEASUREMENT_START_TRIGGER = 20;

    public R_2001_85_EG_Guideline() {
        // REPETITIONS is the last super argument, and allRepetitions in construct must list one
        // index per repetition.
        super(GuidelineType.R_2001_85_EG, new GuidelineProperties(EnumSet.of(DTDeviceTypes.BIA1), MIN_RATE, true,
                new TimerPreferences(true, MEASUREMENT_START_TRIGGER, STANDARD_START_DURATION,
                        STANDARD_TOTAL_DURATION, STANDARD_END_DURATION),
                STANDARD_RATE,
                350,
                10), REPETITIONS);
        construct();
    }

    @Override
    protected void addAvailableInspections() {
        // Registers each enum constant, so a constant added to R_2001_85_EG_StandardInspection
        // becomes available without touching this method.
        for (R_2001_85_EG_StandardInspection inspection : R_2001_85_EG_StandardInspection.values()) {
            addAvailableInspection(inspection);
        }
    }

    @Override
    public void construct() {

        // Test points
        List<TestPointType> testPoints = new ArrayList<>(1);
        testPoints.add(R_2001_85_EG_TestPointType.STANDARD);

        // Indices 0, 1 and 2 are written out by hand to match REPETITIONS = 3; if REPETITIONS
        // changes, these adds must change with it.
        List<Integer> allRepetitions = new ArrayList<>(REPETITIONS);
        allRepetitions.add(0);
        allRepetitions.add(1);
        allRepetitions.add(2);

        // <= 300 peak force
        addRule(new ParameterRule(new PeakForce(PEAK_FORCE_LIMIT_FS), allRepetitions, false, testPoints));

        // <= 150 N
        addRule(new ParameterRule(new EffectiveForce(EFFECTIVE_FORCE_LIMIT_FE, PULSE_DURATION_F_THRESHOLD, PULSE_DURATION_F_THRESHOLD), allRepetitions, false, testPoints));

        // Same EffectiveForce parameter as the rule above. Here it has an empty repetition list
        // and the flag true, where the rule above uses all three repetitions and false.
        addRule(new ParameterRule(new EffectiveForce(EFFECTIVE_FORCE_LIMIT_FE, PULSE_DURATION_F_THRESHOLD, PULSE_DURATION_F_THRESHOLD), new ArrayList<>(0), true, testPoints));

        // Passes NaN as the limit where the two rules above pass 150, again over all repetitions
        // with the flag false.
        addRule(new ParameterRule(new EffectiveForce(Float.NaN, PULSE_DURATION_F_THRESHOLD, PULSE_DURATION_F_THRESHOLD), allRepetitions, false, testPoints));

        // PeakForce with a NaN limit, using the empty repetition list and true flag like the
        // second effective-force rule.
        addRule(new ParameterRule(new PeakForce(Float.NaN), new ArrayList<>(0), true, testPoints));

        // Pulse duration
        addRule(new ParameterRule(new Duration(Float.NaN, ParameterType.PulseDuration, PULSE_DURATION_F_THRESHOLD, PULSE_DURATION_F_THRESHOLD), allRepetitions, true, testPoints));
    }
}
