package de.syretro.pinchpilotapp.measurement.base.domain.models;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The automatic timer at 100 Hz with a 5 N trigger, 0.5 s preview, 5 s total and 0.5 s end
 * duration, fed the growing recording as the app feeds it.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class MeasurementTimerTest {

    private static MeasurementTimer timer(boolean on) {
        return new MeasurementTimer(5, 0.5, 5, 0.5, 100f, on);
    }

    /** Force segments as (samples, newtons) pairs. */
    private static double[] curve(int... segments) {
        List<Double> values = new ArrayList<>();
        for (int i = 0; i < segments.length; i += 2) {
            values.addAll(Collections.nCopies(segments[i], (double) segments[i + 1]));
        }
        double[] result = new double[values.size()];
        for (int i = 0; i < result.length; i++) {
            result[i] = values.get(i);
        }
        return result;
    }

    /** Number of samples recorded when the timer asked to stop, or -1. */
    private static int stopsAfter(MeasurementTimer timer, double[] force) {
        List<Double> recorded = new ArrayList<>();
        for (double value : force) {
            recorded.add(value);
            if (timer.checkIncomingValues(new ArrayList<>(recorded))) {
                return recorded.size();
            }
        }
        return -1;
    }

    @Test
    public void stopsHalfASecondAfterTheForceIsGoneOrAtTheTotalDuration() {
        // Force from 0.1 s to 1.1 s: stops 0.5 s after it fell below the trigger.
        MeasurementTimer closing = timer(true);
        assertEquals(162, stopsAfter(closing, curve(10, 0, 100, 50, 300, 0)));
        MeasurementTiming window = closing.getTiming();
        // The preview would start before the recording: it starts at its beginning.
        assertEquals(0, window.getStartIndex());
        assertEquals(-0.1, window.getStartTime(), 1e-6);
        assertEquals(161, window.getStopIndex());

        // The force returns 0.3 s after it fell: waiting starts again from its second fall.
        assertEquals(292, stopsAfter(timer(true), curve(10, 0, 100, 50, 30, 0, 100, 50, 300, 0)));

        // The force never falls: stopped 5 s after it rose.
        MeasurementTimer held = timer(true);
        assertEquals(512, stopsAfter(held, curve(10, 0, 700, 50)));
        assertEquals(511, held.getTiming().getStopIndex());

        // A timer switched off never stops and sets no window.
        MeasurementTimer off = timer(false);
        assertEquals(-1, stopsAfter(off, curve(10, 0, 700, 50)));
        assertNull(off.getTiming());
    }
}
