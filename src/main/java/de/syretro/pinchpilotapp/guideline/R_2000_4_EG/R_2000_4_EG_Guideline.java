/*
 * Configures the R_2000_4_EG guideline. The constructor hands AbstractGuideline fixed properties:
 * FM200 and FM205 devices, a 500 Hz minimum and standard data rate, and timer settings. construct
 * then adds one ParameterRule that limits peak force to 100 N at step 0 for STANDARD test points.
 * addAvailableInspections registers every R_2000_4_EG_StandardInspection value.
 */
package de.syretro.pinchpilotapp.guideline.R_2000_4_EG;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineProperties;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.PeakForce;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class R_2000_4_EG_Guideline extends AbstractGuideline {

    private static final int REPETITIONS = 1;
    private static final float PEAK_FORCE_LIMIT = 100f; //N
    private static final float MEASUREMENT_START_TRIGGER = 10.0f; //N
    private static final float STANDARD_START_DURATION = 0.5f; //s
    private static final float STANDARD_END_DURATION = 2.0f; //s
    /**
     * The total duration is NaN rather than a number, and any numeric comparison with NaN is
     * false.
     */
    private static final float STANDARD_TOTAL_DURATION = Float.NaN; //s
    private static final float MIN_RATE = 500.0f; //Hz
    private static final SE3DataRate STANDARD_RATE = SE3DataRate.ADC_EXT_RATE_500;

    public R_2000_4_EG_Guideline() {
        // TimerPreferences takes its arguments in the order trigger, start, total, end. The 2.0 s
        // end duration therefore goes last, although its constant is declared before the total.
        super(GuidelineType.R_2000_4_EG,
                new GuidelineProperties(
                    EnumSet.of(DTDeviceTypes.FM200, DTDeviceTypes.FM205),
                    MIN_RATE,
                    false,
                    new TimerPreferences(true, MEASUREMENT_START_TRIGGER, STANDARD_START_DURATION, STANDARD_TOTAL_DURATION, STANDARD_END_DURATION),
                    STANDARD_RATE,
                    250,
                    10
                ),
                REPETITIONS
        );

        // construct runs only after super has returned. It is public, so any later call from
        // outside would call addRule again.
        construct();
    }

    @Override
    protected void addAvailableInspections() {
        // The enum holds only AutomotiveDoor, so this adds a single inspection.
        for (R_2000_4_EG_StandardInspection inspection : R_2000_4_EG_StandardInspection.values()) {
            addAvailableInspection(inspection);
        }
    }

    @Override
    public void construct() {
        // Both lists have one element, which limits the rule to the STANDARD test point and to
        // step index 0.
        List<TestPointType> condition = new ArrayList<>(1);
        condition.add(R_2000_4_EG_TestPointType.STANDARD);

        List<Integer> steps = new ArrayList<>(1);
        steps.add(0);

        // PeakForce carries the 100 N limit. The false flag is passed to ParameterRule as it
        // stands.
        this.addRule(new ParameterRule(new PeakForce(PEAK_FORCE_LIMIT), steps, false, condition));
    }
}
