/*
 * Drives the home screen end to end under Robolectric: each test starts the screen, connects a
 * simulated gauge by its UUID, works the measurement control, save and discard buttons, and then
 * checks the sounds played, the texts shown and the rows written through the DAO session. The
 * assertions read the same singletons the screen code updates, such as MeasurementSequenceCache,
 * DeviceDataCache and MeasurementPreferenceCache, so the stored model and the view are checked
 * together. Result counts are taken before measuring and compared by difference, so rows that
 * exist before a test do not change its outcome. Each test follows the real order of use: connect,
 * choose, start, stop, then save or discard.
 */
package de.syretro.pinchpilotapp.measurement;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.data.dao.DaoSession;
import de.syretro.pinchpilotapp.data.dao.MeasValue;
import de.syretro.pinchpilotapp.data.dao.Measurement;
import de.syretro.pinchpilotapp.data.dao.MeasurementDao;
import de.syretro.pinchpilotapp.data.dao.MeasValueDao;
import de.syretro.pinchpilotapp.data.dao.Result;
import de.syretro.pinchpilotapp.data.local.DAOSessionContainer;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.view.ForceGaugeView;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.services.connection.simulators.FM200DeviceSimulator;
import de.syretro.pinchpilotapp.services.connection.simulators.FM300DeviceSimulator;
import de.syretro.pinchpilotapp.services.connection.simulators.FacilityDeviceSimulator;
import de.syretro.pinchpilotapp.testutil.AppIdle;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

/**
 * Job 5: measuring with a connected simulated gauge from the measurement control buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class MeasureTest {

    /**
     * JUnit applies this rule around each test method of the class.
     */
    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * Fetches the DAO session through the container, with the screen's activity as the context; it
     * is called again after each action rather than cached in a local.
     */
    private static DaoSession db(HomeScreen screen) {
        return DAOSessionContainer.getInstance(screen.activity).getDaoSession();
    }

    /**
     * Quick measurement (user-defined limits, peak force below 400 N by default) with the ramp
     * gauge: started and stopped by the button, it fails, is shown and sounded as failed, and is
     * saved with its failing peak; the next one is discarded and leaves the database as it was.
     */
    @Test
    public void quickMeasurementFailsAtItsPeakLimitIsSavedAndTheNextDiscarded() throws Exception {
        HomeScreen screen = HomeScreen.start();
        screen.connect(FM200DeviceSimulator.UUID);
        assertTrue(screen.isShown(R.id.meas_control_FAB));
        // The count taken here is the baseline: later checks expect exactly one more row after
        // saving and none more after discarding.
        long resultsBefore = db(screen).getResultDao().count();

        // The first click starts a measurement; the second click on the same button later stops
        // it.
        screen.click(R.id.meas_control_FAB);
        assertTrue(screen.soundPlayed(R.raw.measurement_start));
        screen.measureFor(Duration.ofSeconds(1));
        // leaving the screen and coming back keeps the button a stop button
        screen.controller.pause().resume();
        // Lets queued work and animations finish after the pause and resume, so the gauge and the
        // text views show their final state.
        AppIdle.settle();
        ForceGaugeView gauge = screen.activity.findViewById(R.id.force_gauge);
        // Once the gauge has settled, its shown value has reached its end value, so it can be read
        // as the final reading.
        assertEquals(gauge.getEndValue(), gauge.getValue());
        // Strips the " N" unit before parsing; a reading above 400 N breaks the default peak
        // limit, which is why this measurement must fail.
        assertTrue(Double.parseDouble(screen.text(R.id.current_value_text_view).replace(" N", "")) > 400);

        screen.click(R.id.meas_control_FAB);
        assertTrue(screen.soundPlayed(R.raw.measurement_failed));
        assertFalse(screen.soundPlayed(R.raw.measurement_passed));
        assertEquals(screen.activity.getString(R.string.failed), screen.text(R.id.okTextView));
        // The expected message is built from the same format string and peak force label the app
        // uses, so the check does not depend on the wording of any one language.
        assertTrue(screen.text(R.id.failMessageLabel).contains(screen.activity.getString(
                R.string.param_rule_limit_failed, screen.activity.getString(R.string.peak_force_report))));
        assertTrue(screen.isShown(R.id.save_FAB));
        assertTrue(screen.isShown(R.id.discard_FAB));

        screen.click(R.id.save_FAB);
        List<Result> results = db(screen).getResultDao().loadAll();
        assertEquals(resultsBefore + 1, results.size());
        // The test takes the last row returned by loadAll as the result it has just saved.
        Result saved = results.get(results.size() - 1);
        assertEquals(MeasurementResultType.NOT_OK, saved.getValidation());
        // unique() expects at most one row: a quick measurement saves a single measurement under
        // its result.
        Measurement single = db(screen).getMeasurementDao().queryBuilder()
                .where(MeasurementDao.Properties.Result.eq(saved.getId())).unique();
        MeasValue peak = db(screen).getMeasValueDao().queryBuilder()
                .where(MeasValueDao.Properties.Measurement.eq(single.getId())).unique();
        // The stored peak keeps the failing value above 400 N, an evaluation of 0 and the fail
        // message key "param_limit_failed".
        assertTrue(peak.getMeasValue() > 400);
        assertEquals(0, peak.getEvaluation());
        assertEquals("param_limit_failed", peak.getFailMessage());
        // After saving, the save button is hidden, so the same result cannot be saved twice.
        assertFalse(screen.isShown(R.id.save_FAB));

        // Start, measure for 0.6 s, stop and discard: the count must stay at the baseline plus the
        // one saved row.
        screen.click(R.id.meas_control_FAB);
        screen.measureFor(Duration.ofMillis(600));
        screen.click(R.id.meas_control_FAB);
        screen.click(R.id.discard_FAB);
        assertEquals(resultsBefore + 1, db(screen).getResultDao().count());
        assertFalse(screen.isShown(R.id.discard_FAB));
        // After discarding, the screen returns to the control button, ready for the next
        // measurement.
        assertTrue(screen.isShown(R.id.meas_control_FAB));
    }

    /**
     * With the automatic timer switched on in the settings, a quick measurement with the sine
     * gauge (at most 145 N) stops by itself once the timer's total duration has passed, and
     * passes: sounded, shown and saved as passed.
     */
    @Test
    public void timerStopsTheMeasurementByItselfAndItPasses() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // commit() writes the preference synchronously, so the timer setting is already stored
        // when the screen starts on the next line.
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putBoolean(app.getString(R.string.preference_timing_enabled_key), true).commit();
        HomeScreen screen = HomeScreen.start();
        screen.connect(FM300DeviceSimulator.UUID);

        screen.click(R.id.meas_control_FAB);
        // Right after the start click the device reports Measuring; no second click follows in
        // this test.
        assertEquals(DeviceState.Measuring, DeviceDataCache.getInstance().getDevice().getState());
        // Waits up to 10 s for the device to return to Idle by itself; only the timer can stop it
        // here.
        screen.runUntil(() -> DeviceDataCache.getInstance().getDevice().getState() == DeviceState.Idle,
                Duration.ofSeconds(10));

        assertTrue(screen.soundPlayed(R.raw.measurement_passed));
        assertFalse(screen.soundPlayed(R.raw.measurement_failed));
        assertEquals(screen.activity.getString(R.string.passed), screen.text(R.id.okTextView));
        // A passed measurement hides the fail message label.
        assertFalse(screen.isShown(R.id.failMessageLabel));
        screen.click(R.id.save_FAB);
        List<Result> results = db(screen).getResultDao().loadAll();
        assertEquals(MeasurementResultType.OK, results.get(results.size() - 1).getValidation());
    }

    /**
     * An EN 12453 inspection sequence with the facility gauge: choosing it measures at the first
     * point the screen shows until another is picked; a measuring point needs three
     * repetitions, each stopped by the guideline's timer; only then can it be saved, as one result
     * with three single measurements and their mean, and the sequence moves on to the next point.
     * Leaving the unfinished inspection afterwards starts a new block for the next one.
     */
    @Test
    public void inspectionPointNeedsThreeRepetitionsBeforeItIsSaved() throws Exception {
        HomeScreen screen = HomeScreen.start();
        screen.connect(FacilityDeviceSimulator.UUID);
        // Chooses the sliding gate inspection by its position in the guideline dropdown; choosing
        // it makes the first measuring point the current one.
        screen.pick(R.id.inspection_guideline_dropdown, screen.inspectionPosition("fac2_sliding_gate"));
        MeasurementSequenceCache sequences = MeasurementSequenceCache.getInstance();
        MeasurementLocation first = sequences.getInspection().getAllMeasurementLocations().get(0);
        assertEquals(first, sequences.getCurrentLocation());
        // Switches to Inspection mode, in which points are measured as a sequence.
        screen.click(R.id.inspection_mode_switch);
        assertEquals(MeasurementMode.Inspection, sequences.getMode());
        // Index 6 of the inspection's locations is the point picked at dropdown position 6, so
        // both refer to the same measuring point.
        MeasurementLocation point = sequences.getInspection().getAllMeasurementLocations().get(6);
        screen.pick(R.id.point_selection_dropdown, 6);
        long resultsBefore = db(screen).getResultDao().count();

        for (int repetition = 1; repetition <= 3; repetition++) {
            // Before each repetition the save button must still be hidden: the point cannot be
            // saved before all three are done.
            assertFalse(screen.isShown(R.id.save_FAB));
            screen.click(R.id.meas_control_FAB);
            // Waits up to 12 s for the guideline's timer to end the live measurement.
            screen.runUntil(() -> !MeasurementValueCache.getInstance().isLiveMeasurementRunning(),
                    Duration.ofSeconds(12));
            // The count label shows the finished repetitions out of three, for example "2 / 3"
            // after the second.
            assertEquals(repetition + " / 3", screen.text(R.id.count_label));
        }
        assertTrue(screen.soundPlayed(R.raw.measurement_stop));
        assertTrue(screen.isShown(R.id.save_FAB));
        String shown = screen.text(R.id.okTextView);
        // The simulated forces decide whether the point passes; the test accepts either outcome
        // but requires the sound, the shown text and the stored validation to agree with it.
        boolean passed = shown.equals(screen.activity.getString(R.string.passed));
        assertTrue(passed || shown.equals(screen.activity.getString(R.string.failed)));
        assertTrue(screen.soundPlayed(passed ? R.raw.measurement_passed : R.raw.measurement_failed));

        screen.click(R.id.save_FAB);
        List<Result> results = db(screen).getResultDao().loadAll();
        assertEquals(resultsBefore + 1, results.size());
        Result saved = results.get(results.size() - 1);
        assertEquals(passed ? MeasurementResultType.OK : MeasurementResultType.NOT_OK, saved.getValidation());
        // The saved result refers to the measuring point by its database id.
        assertEquals(point.getDatabaseID(), saved.getTestPoint());
        // Ordering by measure type puts the mean first: four rows are the three repetitions plus
        // their mean, and the mean carries type -1.
        List<Measurement> measurements = db(screen).getMeasurementDao().queryBuilder()
                .where(MeasurementDao.Properties.Result.eq(saved.getId()))
                .orderAsc(MeasurementDao.Properties.MeasureType).list();
        assertEquals(4, measurements.size());
        assertEquals(-1L, (long) measurements.get(0).getMeasureType());
        // After saving, the point counts as finished and the sequence moves on to the location at
        // index 7.
        assertTrue(sequences.getFinishedMeasurementLocations().contains(point));
        assertEquals(sequences.getInspection().getAllMeasurementLocations().get(7), sequences.getCurrentLocation());

        // The block number is read before cancelling so its increase can be checked.
        int block = MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber();
        screen.click(R.id.cancel_inspection_button);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppIdle.settle();
        // Cancelling starts a new block (one higher) and clears the finished points.
        assertEquals(block + 1, MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber());
        assertTrue(sequences.getFinishedMeasurementLocations().isEmpty());
    }

    /**
     * The quick measurement as an inspection sequence has one point: saving it completes the
     * round, and the next round starts afresh in a new block, with the unit selectable again.
     */
    @Test
    public void completedInspectionRoundStartsAfreshInANewBlock() throws Exception {
        HomeScreen screen = HomeScreen.start();
        screen.connect(FM300DeviceSimulator.UUID);
        // Inspection mode is switched on with the default quick measurement, whose sequence has a
        // single point.
        screen.click(R.id.inspection_mode_switch);
        int block = MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber();

        screen.click(R.id.meas_control_FAB);
        screen.measureFor(Duration.ofMillis(500));
        screen.click(R.id.meas_control_FAB);
        // While an unsaved measurement is pending, the unit under test cannot be changed.
        assertFalse(screen.activity.findViewById(R.id.inspection_uut_dropdown).isEnabled());
        screen.click(R.id.save_FAB);

        // Saving the only point completes the round: the block number rises by one, no points
        // remain finished, the unit can be chosen again and the cancel button is gone.
        assertEquals(block + 1, MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber());
        assertTrue(MeasurementSequenceCache.getInstance().getFinishedMeasurementLocations().isEmpty());
        assertTrue(screen.activity.findViewById(R.id.inspection_uut_dropdown).isEnabled());
        assertFalse(screen.isShown(R.id.cancel_inspection_button));
    }
}
