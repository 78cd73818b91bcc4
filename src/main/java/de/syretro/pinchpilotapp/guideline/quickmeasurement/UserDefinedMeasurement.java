/*
 * Defines the guideline used for user-defined quick measurements, accepting every device type and
 * registering the quick-measurement inspections. The no-argument constructor fixes a disabled
 * timer and the 250 data rate, while the preferences constructor takes timer and data rate from
 * the user's preferences and then adds one ParameterRule per enabled check. All rules built here
 * share the same index list (only measurement 0) and the same test-point list (only NotSpecified),
 * so they apply to the first single measurement of a sequence at the NotSpecified point.
 */
package de.syretro.pinchpilotapp.guideline.quickmeasurement;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineProperties;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.DynamicDuration;
import de.syretro.pinchpilotapp.guideline.parameter.EffectiveForce;
import de.syretro.pinchpilotapp.guideline.parameter.PeakForce;
import de.syretro.pinchpilotapp.guideline.parameter.StaticMeanForce;
import de.syretro.pinchpilotapp.guideline.parameter.StaticPeakForce;
import de.syretro.pinchpilotapp.guideline.parameter.TotalDuration;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferences;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class UserDefinedMeasurement extends AbstractGuideline {

    private static final float MIN_RATE = 0;

    /**
     * Default setup: all timer values are zero and the flag is off, the data rate is fixed at 250,
     * and no rules are added here.
     */
    public UserDefinedMeasurement() {
        super(
                GuidelineType.UserDefined,
                new GuidelineProperties(
                        EnumSet.allOf(DTDeviceTypes.class),
                        MIN_RATE,
                        false,
                        new TimerPreferences(false, 0, 0, 0, 0),
                        SE3DataRate.ADC_EXT_RATE_250,
                        null,
                        null
                ), 1
        );
        construct();
    }

    @Override
    protected void addAvailableInspections() {
        QuickMeasurementStandardInspection[] inspections = QuickMeasurementStandardInspection.values();
        for (QuickMeasurementStandardInspection i : inspections) {
            addAvailableInspection(i);
        }
    }

    /**
     * Preferences must be non-null, since its getters are called while building the super
     * arguments; the two null GuidelineProperties slots match the default constructor.
     */
    public UserDefinedMeasurement(MeasurementPreferences prefs) {
        super(
                GuidelineType.UserDefined,
                new GuidelineProperties(
                        EnumSet.allOf(DTDeviceTypes.class),
                        MIN_RATE,
                        false,
                        prefs.getTimerPreferences(),
                        prefs.getDataRate(),
                        null,
                        null
                ), 1
        );
        // These two lists are built once and handed to every rule below, so all rules share the
        // same instances.
        List<TestPointType> mp = new ArrayList<>();
        mp.add(QuickMeasurementTestPointType.NotSpecified);
        List<Integer> indices = new ArrayList<>();
        indices.add(0);

        // A peak-force rule is added whether or not the check is enabled, so results always
        // contain a PeakCheck entry.
        if (prefs.isPeakForceEnabled()) {
            double limit = prefs.getPeakForceLimit();
            PeakForce peak = new PeakForce(limit);
            addRule(new ParameterRule(peak, indices, false, mp));
        } else {
            // With the limit at Double.MAX_VALUE, ParameterRule passes any finite value below it,
            // so a disabled peak check effectively always passes.
            PeakForce peak = new PeakForce(Double.MAX_VALUE);
            addRule(new ParameterRule(peak, indices, false, mp));
        }
        // The one configured threshold serves as both start and stop threshold of the
        // effective-force window; the same holds for both duration checks below.
        if (prefs.isEffForceEnabled()) {
            double limit = prefs.getEffectiveForceLimit();
            double start = prefs.getEffectiveForceThreshold();
            double stop = prefs.getEffectiveForceThreshold();
            EffectiveForce eff = new EffectiveForce(limit, start, stop);
            addRule(new ParameterRule(eff, indices, false, mp));
        }

        if (prefs.isDynamicDurationEnabled()) {
            double limit = prefs.getDynamicDurationLimit();
            double start = prefs.getDynamicDurationThreshold();
            double stop = prefs.getDynamicDurationThreshold();
            DynamicDuration dyndur = new DynamicDuration(limit, start, stop);
            addRule(new ParameterRule(dyndur, indices, false, mp));
        }

        if (prefs.isTotalDurationEnabled()) {
            double limit = prefs.getTotalDurationLimit();
            double start = prefs.getTotalDurationThreshold();
            double stop = prefs.getTotalDurationThreshold();
            TotalDuration totdur = new TotalDuration(limit, start, stop);
            addRule(new ParameterRule(totdur, indices, false, mp));
        }

        // Enabling the static check adds two rules, static peak and static mean, both with an
        // unbounded limit and with the mean flag set, so each also yields an extra mean result
        // over all measurements.
        if (prefs.isStaticForceEnabled()) {
            double staticThreshold = prefs.getStaticForceStartThreshold();
            double staticFinal = prefs.getStaticForceEndThreshold();
            double dynthresh = prefs.getStaticForceDynamicStartThreshold();
            float osci = prefs.getStaticForceOscillation();
            StaticPeakForce static_peak = new StaticPeakForce(Double.MAX_VALUE, staticThreshold, staticFinal, dynthresh, osci);
            addRule(new ParameterRule(static_peak, indices, true, mp));

            double static_mean_start_threshold = prefs.getStaticForceStartThreshold();
            double static_mean_final_threshold = prefs.getStaticForceEndThreshold();
            double static_mean_dyn_thresh = prefs.getStaticForceDynamicStartThreshold();
            double static_mean_osci = prefs.getStaticForceOscillation();
            StaticMeanForce static_mean = new StaticMeanForce(Double.MAX_VALUE, static_mean_start_threshold, static_mean_final_threshold, static_mean_dyn_thresh, static_mean_osci);
            addRule(new ParameterRule(static_mean, indices, true, mp));
        }
    }

    @Override
    public void construct() {
        ArrayList<Integer> measurementIndices = new ArrayList<>();
        measurementIndices.add(0);

        ArrayList<TestPointType> testPoints = new ArrayList<>();
        testPoints.add(QuickMeasurementTestPointType.NotSpecified);
    }
}
