/*
 * Runs the StopMeasurement use case directly against the real cache singletons, with a stub device
 * controller that only counts stop calls and a callback that stores the response or error in
 * fields. stopAfter builds the whole state for each stop: preferences, an FM 200 device config, an
 * active quick-measurement sequence holding one empty single measurement, and the value cache
 * filled with a ramp of the given length and an active timer. The timer is fed the recorded values
 * once before stopping, so its window already exists when the use case cuts the recording. The
 * test reads the fields and the sequence after each call to decide whether the measurement was
 * discarded or kept and evaluated.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.QuickMeasurementTestPointType;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.UserDefinedMeasurement;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementTimer;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.services.connection.DeviceControllerInterface;
import de.syretro.pinchpilotapp.testutil.ResetAppState;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;

/**
 * Stopping a quick measurement whose timer is on: the recorded ramp (2 N per sample at 500 Hz)
 * is cut to the timer's window; a window shorter than 0.2 s is discarded as too short (an error
 * and nothing else is reported), a longer
 * one is kept and checked against the 400 N peak limit.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class StopMeasurementTest {

    /**
     * At 500 Hz, 50 samples last 0.1 s and 300 samples last 0.6 s, on either side of the 0.2 s
     * minimum.
     */
    private static final float RATE = 500f;

    @Rule
    public final ResetAppState mResetAppState = new ResetAppState();

    /**
     * Set by the callback; stopAfter clears all three before each run, so the second run's checks
     * never see the first run's values.
     */
    private StopMeasurement.ResponseValue mResponse;
    private StopMeasurement.Error mError;
    private int mDeviceStops;

    @Test
    public void shortWindowIsDiscardedAndALongerOneChecked() {
        // 50 samples rise from 0 to 98 N over 0.1 s: an error is reported, no response arrives,
        // and the sequence keeps no single measurement.
        ActiveSequence sequence = stopAfter(50);  // 0.1 s
        assertEquals(StopMeasurement.MeasurementStoppingError.STOP_NO_VALUES_ERR, mError.getErrorMessage());
        assertNull(mResponse);
        assertTrue(sequence.getSingleMeasurements().isEmpty());
        // The device is told to stop exactly once even though the measurement is discarded.
        assertEquals(1, mDeviceStops);

        // 300 samples rise to 2 × 299 = 598 N, above the 400 N limit, so the kept measurement is
        // evaluated and fails.
        sequence = stopAfter(300);  // 0.6 s, peak 598 N
        assertNull(mError);
        assertTrue(mResponse.isEvaluated());
        assertFalse(mResponse.isPassed());
        assertEquals(1, sequence.getSingleMeasurements().size());
        SingleMeasurement kept = sequence.getLastMeasurement();
        // The kept measurement holds all 300 samples, so here the timer's window covers the whole
        // recording.
        assertEquals(300, kept.getDataAsArray().length);
        assertTrue(kept.isChecked());
        // Stopping clears the live-measurement flag set in stopAfter.
        assertFalse(MeasurementValueCache.getInstance().isLiveMeasurementRunning());
    }

    private ActiveSequence stopAfter(int samples) {
        mResponse = null;
        mError = null;
        mDeviceStops = 0;
        // Loads the measurement preferences from the application so the user-defined measurement
        // below gets its limits from them.
        MeasurementPreferenceCache.getInstance().loadPreferences(RuntimeEnvironment.getApplication());
        DeviceDataCache devices = DeviceDataCache.getInstance();
        devices.setDeviceConfig(new DTDeviceConfig(0, 0, "FM 200 Lin", "00:00:00:03",
                DTDeviceTypes.FM200.getGroup(), 1, 1, 1, 1, 1));

        MeasurementSequenceCache sequences = MeasurementSequenceCache.getInstance();
        ActiveSequence sequence = new ActiveSequence(new UnitUnderTest(),
                new MeasurementLocation("point", "-", 1L, QuickMeasurementTestPointType.NotSpecified, Double.NaN, false),
                devices.getDevice().getConfig(), 0, null,
                new UserDefinedMeasurement(MeasurementPreferenceCache.getInstance().getPreferences()));
        // An empty single measurement is added before stopping; the use case either fills it with
        // the cut window or removes it.
        sequence.addSingleMeasurement(new SingleMeasurement(System.currentTimeMillis(), RATE));
        sequences.setActiveMeasurementSequence(sequence);

        MeasurementValueCache values = MeasurementValueCache.getInstance();
        // Clears samples left from an earlier run before the new ramp is added.
        values.resetMeasurementValues();
        values.setSamplingRate(RATE);
        // threshold 5 N, start 0.5 s, total 5 s, end 0.5 s
        MeasurementTimer timer = new MeasurementTimer(5, 0.5, 5, 0.5, RATE, true);
        values.setTimer(timer);
        // Marks the measurement as live, as it would be while the device is recording.
        values.setLiveMeasurementRunning(true);
        List<MeasurementValue> ramp = new ArrayList<>();
        for (int i = 0; i < samples; i++) {
            // Sample i carries a force of 2.0 × i newtons, so sample 3 (6 N) is the first above
            // the 5 N trigger.
            ramp.add(new MeasurementValue(2.0 * i, i));
        }
        values.addToUnsavedValues(ramp);
        // Feeds the whole recording to the timer once so its window is set before the stop.
        timer.checkIncomingValues(values.getMeasurementValuesAsDoubleList());

        // Stub controller: only stopMeasurement does anything, counting calls so the test can
        // check that the device was stopped.
        StopMeasurement stop = new StopMeasurement(values, sequences, devices, new DeviceControllerInterface() {
            @Override
            public void connect(String address) {
            }

            @Override
            public void disconnect() {
            }

            @Override
            public void startMeasurement(byte value) {
            }

            @Override
            public void stopMeasurement() {
                mDeviceStops++;
            }

            @Override
            public void shutdown() {
            }
        });
        // Stores whichever outcome the use case reports, so the test can tell a discarded
        // measurement from a kept one.
        stop.setUseCaseCallback(new StopMeasurement.UseCaseCallback<StopMeasurement.ResponseValue, StopMeasurement.Error>() {
            @Override
            public void onSuccess(StopMeasurement.ResponseValue response) {
                mResponse = response;
            }

            @Override
            public void onError(StopMeasurement.Error error) {
                mError = error;
            }
        });
        // The assertions read the fields right after this call returns, so the use case reports
        // through the callback before returning.
        stop.executeUseCase(null);
        return sequence;
    }
}
