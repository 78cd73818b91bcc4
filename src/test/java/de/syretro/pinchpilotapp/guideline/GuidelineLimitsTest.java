/*
 * Robolectric tests, run with the plain Application class, check the limits a guideline attaches
 * to a sequence and the results its checks produce. measure builds a sequence through the
 * guideline for one location. It adds a single synthetic pulse sampled at the given rate and runs
 * the guideline check. result then picks the last measurement's result of one check type. The
 * tests cover three sources of limits: the measuring point (EN 12453, EN 14752), the gauge
 * stiffness (EN 81-20), and the quick-measurement settings.
 */
package de.syretro.pinchpilotapp.guideline;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;

import androidx.preference.PreferenceManager;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.guideline.en81_20.EN81_20_TestPointType;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.QuickMeasurementStandardInspection;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.QuickMeasurementTestPointType;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.UserDefinedMeasurement;
import de.syretro.pinchpilotapp.guideline.rules.CheckType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.List;

/** The limits a measurement is judged by, as the guideline chosen for it sets them. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class GuidelineLimitsTest {

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    private static ActiveSequence measure(AbstractGuideline guideline, MeasurementLocation location,
                                          float rate, double peak) {
        // The guideline builds the sequence from the location alone; the other arguments are left
        // null or 0.
        ActiveSequence sequence = guideline.constructSequence(null, location, null, 0, null);
        SingleMeasurement measurement = new SingleMeasurement(0, rate);
        // The pulse rises through peak/2 to three samples at the peak and falls back, so its
        // maximum is exactly the peak argument.
        for (double value : new double[]{0, 0, peak / 2, peak, peak, peak, peak / 2, 0, 0}) {
            measurement.addData(value);
        }
        sequence.addSingleMeasurement(measurement);
        sequence.checkAccordingToGuideline();
        return sequence;
    }

    private static MeasurementResult result(ActiveSequence sequence, CheckType type) {
        // Returns the first result of the type, or null when the check produced none; the
        // quick-measurement test relies on that null.
        for (MeasurementResult result : sequence.getLastMeasurement().getResults()) {
            if (result.getType() == type) {
                return result;
            }
        }
        return null;
    }

    @Test
    public void peakLimitDependsOnTheMeasuringPoint() {
        // The loop keeps the last inspection with that name. If none matches, slidingGate stays
        // null and get(0) below throws.
        List<MeasurementLocation> slidingGate = null;
        for (Inspection inspection : InspectionFactory.getInspections(GuidelineType.EN12453)) {
            if (inspection.getName().equals("fac2_sliding_gate")) {
                slidingGate = inspection.getAllMeasurementLocations();
            }
        }
        AbstractGuideline en12453 = GuidelineFactory.getGuideline(GuidelineType.EN12453);
        // Locations 0 and 6 of the sliding gate get different peak limits, 400 N and 1400 N, and
        // location 6 also carries 0.75 s dynamic and 5 s total time.
        ActiveSequence smallGap = en12453.constructSequence(null, slidingGate.get(0), null, 0, null);
        ActiveSequence wideGap = en12453.constructSequence(null, slidingGate.get(6), null, 0, null);
        assertEquals(400, smallGap.getPeakLimitValue(), 0);
        assertEquals(1400, wideGap.getPeakLimitValue(), 0);
        assertEquals(0.75, wideGap.getDynamicTime(), 1e-6);
        assertEquals(5, wideGap.getTotalTime(), 1e-6);

        // EN 14752 (2015): the initial, narrowest point of a passenger door has the low points' 300 N
        MeasurementLocation initial = InspectionFactory.getInspections(GuidelineType.EN14752_2015)
                .get(0).getAllMeasurementLocations().get(0);
        assertEquals(300, GuidelineFactory.getGuideline(GuidelineType.EN14752_2015)
                .constructSequence(null, initial, null, 0, null).getPeakLimitValue(), 0);

        // Names nothing knows fall back to the quick measurement.
        assertEquals(GuidelineType.UserDefined, GuidelineFactory.getEnum("EN 99999"));
        assertEquals(QuickMeasurementStandardInspection.NoInspection,
                InspectionFactory.getInspectionByName("no_such_inspection"));
    }

    /** EN 81-20 limits the kinetic energy of a lift door to 10 J: 0.5 F^2 / stiffness. */
    @Test
    public void en81EnergyLimitIsTenJouleForTheGaugeStiffness() {
        // With stiffness 20, the energy works out as 0.5·F²/20000. A 600 N peak gives
        // 0.5·360000/20000 = 9.0 J, which passes. A 700 N peak gives 0.5·490000/20000 = 12.25 J,
        // above 10 J, which fails.
        GuidelineFactory.setSensorStiffness(20);
        MeasurementLocation standard = new MeasurementLocation("point", "-", 1L,
                EN81_20_TestPointType.STANDARD, Double.NaN, false);

        MeasurementResult passed = result(measure(GuidelineFactory.getGuideline(GuidelineType.EN81_20),
                standard, 500f, 600), CheckType.EnergyCheck);
        assertEquals(9.0, passed.getValue(), 1e-9);
        assertTrue(passed.isPassed());

        MeasurementResult failed = result(measure(GuidelineFactory.getGuideline(GuidelineType.EN81_20),
                standard, 500f, 700), CheckType.EnergyCheck);
        assertEquals(12.25, failed.getValue(), 1e-9);
        assertFalse(failed.isPassed());
    }

    /** The quick measurement takes its limits from the settings; a switched-off limit never fails. */
    @Test
    public void quickMeasurementLimitsComeFromTheSettings() {
        Context app = RuntimeEnvironment.getApplication();
        // The peak check is switched off with a 100 N limit. The dynamic-time check is on, with
        // 0.02 s allowed above 150 N.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_quick_peak_enable_key), false)
                .putString(app.getString(R.string.preference_quick_peak_value_key), "100.0")
                .putBoolean(app.getString(R.string.preference_dynamic_time_enable_key), true)
                .putString(app.getString(R.string.preference_dynamic_time_value_key), "0.02")
                .putString(app.getString(R.string.preference_dynamic_time_thresh_key), "150.0")
                .commit();
        // The cache must be loaded before UserDefinedMeasurement is built from its preferences, or
        // the settings written above would not reach it.
        MeasurementPreferenceCache.getInstance().loadPreferences(app);
        MeasurementLocation quick = new MeasurementLocation("point", "-", 1L,
                QuickMeasurementTestPointType.NotSpecified, Double.NaN, false);

        // 300 N peak; from the first sample above 150 N to the last at or above it: 0.04 s at 100 Hz.
        ActiveSequence sequence = measure(new UserDefinedMeasurement(
                MeasurementPreferenceCache.getInstance().getPreferences()), quick, 100f, 300);
        // The 300 N peak exceeds the 100 N limit but passes, because that check is disabled.
        assertTrue(result(sequence, CheckType.PeakCheck).isPassed());
        MeasurementResult dynamic = result(sequence, CheckType.DynamicTimeCheck);
        assertEquals(0.04, dynamic.getValue(), 1e-9);
        // 0.04 s exceeds the 0.02 s allowed, so the dynamic check fails. That single failure makes
        // the sequence NOT_OK, and no effective-force check is produced at all.
        assertFalse(dynamic.isPassed());
        assertEquals(null, result(sequence, CheckType.EffectiveCheck));
        assertEquals(MeasurementResultType.NOT_OK, sequence.isPassed());
    }
}
