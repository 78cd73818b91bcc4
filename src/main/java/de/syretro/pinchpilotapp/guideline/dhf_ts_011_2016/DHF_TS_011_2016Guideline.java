/*
 * Sets up the DHF TS 011 guideline. The constructor passes fixed device, data-rate and timer
 * settings to the base class and then calls construct(), which registers the pass/fail rules.
 * addAvailableInspections offers every DHF_TS_011_2016StandardInspection constant. Each checked
 * quantity (peak force, dynamic duration, total duration) is registered as a pair of ParameterRule
 * objects: one has a NaN parameter, targets 0, 1 and 2 and flag false; the other carries the
 * limit, an empty target list and flag true.
 */
package de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016;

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

import static de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016.DHF_TS_011_2016TestPointType.CRUSH_ZONE;
import static de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016.DHF_TS_011_2016TestPointType.CRUSH_ZONE_EXTRA;
import static de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016.DHF_TS_011_2016TestPointType.IMPACT_ZONE;

public class DHF_TS_011_2016Guideline extends AbstractGuideline {

    private static final float STANDARD_START_DURATION = 0.5f;

    /**
     * Used both as the timer's total duration and as the limit of the TotalDuration rule in
     * construct(), so changing it moves both.
     */
    private static final float STANDARD_TOTAL_DURATION = 5f;

    private static final float STANDARD_FORCE_THRESHOLD = 25;

    private static final float MIN_RATE = 250.0f;

    private static final float STANDARD_END_DURATION = 0.5f;
    private static final SE3DataRate STANDARD_RATE = SE3DataRate.ADC_EXT_RATE_500;

    public DHF_TS_011_2016Guideline() {
        // Only FM100 devices are in the allowed set, and the timer preferences reuse the threshold
        // and duration constants above, so they stay in step with the rules.
        super(GuidelineType.DHF_TS_011, new GuidelineProperties(EnumSet.of(DTDeviceTypes.FM100), MIN_RATE, false,
                new TimerPreferences(true, STANDARD_FORCE_THRESHOLD, STANDARD_START_DURATION, STANDARD_TOTAL_DURATION, STANDARD_END_DURATION),
                STANDARD_RATE, 1500, 10), 3);
        // construct() runs after the super call, once the base part of the object has been
        // initialised with these properties.
        construct();
    }

    @Override
    protected void addAvailableInspections() {
        // Every enum constant is offered in declaration order, so a new constant becomes available
        // here without changing this method.
        for (DHF_TS_011_2016StandardInspection i : DHF_TS_011_2016StandardInspection.values()) {
            addAvailableInspection(i);
        }
    }

    @Override
    public void construct() {
        // lists with test point types
        List<TestPointType> pinchTestPoints = new ArrayList<>();
        // Crush and extra crush zones get the 400 N limit, while the duration list collects all
        // three zones because IMPACT_ZONE is appended to it further down.
        List<TestPointType> dynamicAndTotalTestPoints = new ArrayList<>();
        pinchTestPoints.add(CRUSH_ZONE);
        dynamicAndTotalTestPoints.add(CRUSH_ZONE);

        pinchTestPoints.add(CRUSH_ZONE_EXTRA);
        dynamicAndTotalTestPoints.add(CRUSH_ZONE_EXTRA);

        List<Integer> rule1targets = new ArrayList<>();
        rule1targets.add(0);
        rule1targets.add(1);
        rule1targets.add(2);

        // 400 N
        addRule(new ParameterRule(new PeakForce(Double.NaN), rule1targets, false, pinchTestPoints));
        addRule(new ParameterRule(new PeakForce(400), new ArrayList<>(), true, pinchTestPoints));


        // 1400 N
        List<TestPointType> impactTestPoints = new ArrayList<>();
        impactTestPoints.add(IMPACT_ZONE);
        // IMPACT_ZONE joins the duration list before the duration rules below are created, so
        // those rules are built with all three zones, while the 1400 N rule covers only the impact
        // zone.
        dynamicAndTotalTestPoints.add(IMPACT_ZONE);
        addRule(new ParameterRule(new PeakForce(Double.NaN), rule1targets, false, impactTestPoints));
        addRule(new ParameterRule(new PeakForce(1400), new ArrayList<>(), true, impactTestPoints));

        // all measurements have to stop fast enough
        int DYNAMIC_FORCE_LEVEL = 150;
        addRule(new ParameterRule(new DynamicDuration(Double.NaN, DYNAMIC_FORCE_LEVEL, DYNAMIC_FORCE_LEVEL), rule1targets, false, dynamicAndTotalTestPoints));
        // 0.75 is the dynamic-duration limit, with both level arguments set to 150.
        addRule(new ParameterRule(new DynamicDuration(0.75, DYNAMIC_FORCE_LEVEL, DYNAMIC_FORCE_LEVEL), new ArrayList<>(), true, dynamicAndTotalTestPoints));

        // all measurements have to stop fast enough (total time)
        int TOTAL_FORCE_LEVEL = 25;
        addRule(new ParameterRule(new TotalDuration(Double.NaN, TOTAL_FORCE_LEVEL, TOTAL_FORCE_LEVEL), rule1targets, false, dynamicAndTotalTestPoints));
        // Both level arguments are 25, the same number as STANDARD_FORCE_THRESHOLD but kept as a
        // separate local, so changing one does not change the other.
        addRule(new ParameterRule(new TotalDuration(STANDARD_TOTAL_DURATION, TOTAL_FORCE_LEVEL, TOTAL_FORCE_LEVEL), new ArrayList<>(), true, dynamicAndTotalTestPoints));
    }
}
