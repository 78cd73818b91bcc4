/*
 * Configures the ASR A1.7 narrow-gate guideline under GuidelineType.Facility4. The constructor
 * gives the base class an FM100-only device set and a 250 minimum rate. It also sets a timer
 * started at force 25 with an 8.0 total duration, a 500 standard rate and a single repetition,
 * then calls construct. Construct registers three rules, each covering only repetition 0 and only
 * the CRUSH_ZONE test point, so IMPACT_ZONE gets no rule here.
 */
package de.syretro.pinchpilotapp.guideline.asr_a_1_7.asr_narrow;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineProperties;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.DynamicDuration;
import de.syretro.pinchpilotapp.guideline.parameter.PeakForce;
import de.syretro.pinchpilotapp.guideline.parameter.TotalDuration;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Guideline implementation for ASR A1.7 standard but only for
 * narrow gates
 */
public class ASR1_7NarrowGuideline extends AbstractGuideline {

    private static final float STANDARD_START_DURATION = 0.5f;

    private static final float STANDARD_TOTAL_DURATION = 8.0f;

    private static final float STANDARD_END_DURATION = 0.5f;

    private static final float STANDARD_FORCE_THRESHOLD = 25.0f;

    private static final SE3DataRate STANDARD_RATE = SE3DataRate.ADC_EXT_RATE_500;

    private static final float MIN_RATE = 250;

    public ASR1_7NarrowGuideline() {
        super(GuidelineType.Facility4, new GuidelineProperties(EnumSet.of(DTDeviceTypes.FM100), MIN_RATE, false,
                new TimerPreferences(true, STANDARD_FORCE_THRESHOLD, STANDARD_START_DURATION,
                        STANDARD_TOTAL_DURATION, STANDARD_END_DURATION),
                STANDARD_RATE,
                1500,
                10), 1);
        construct();
    }

    @Override
    protected void addAvailableInspections() {
        // Registers each ASR1_7NarrowStandardInspection constant, currently VerticalGate and
        // HorizontalGate.
        for (ASR1_7NarrowStandardInspection inspection : ASR1_7NarrowStandardInspection.values()) {
            addAvailableInspection(inspection);
        }
    }

    @Override
    public void construct() {

        // Standard test point
        List<TestPointType> testPoints = new ArrayList<>();
        testPoints.add(ASR1_7NarrowTestPointType.CRUSH_ZONE);

        // Holds only index 0, matching the single repetition passed as the last super argument.
        List<Integer> repition = new ArrayList<>();
        repition.add(0);

        // All three rules share the same repetition and test-point lists, so adding an entry to
        // either list extends every rule at once.
        addRule(new ParameterRule(new PeakForce(400), repition, false, testPoints));
        addRule(new ParameterRule(new DynamicDuration(0.75, 150, 150), repition, false, testPoints));
        addRule(new ParameterRule(new TotalDuration(5, 25, 25), repition, false, testPoints));
    }
}
