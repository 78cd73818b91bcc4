package de.syretro.pinchpilotapp.testutil;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;

import java.time.Duration;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

/**
 * Use cases run on the handlers' background thread and post their results to the main looper,
 * which Robolectric keeps paused: this lets both run until nothing is left to do.
 */
public final class AppIdle {

    private AppIdle() {
    }

    /** Runs the use case thread and the main looper in turn until both are idle. */
    public static void settle() {
        for (int round = 0; round < 5; round++) {
            final CountDownLatch done = new CountDownLatch(1);
            UseCaseHandler.getInstance().runInBackground(done::countDown);
            try {
                if (!done.await(10, TimeUnit.SECONDS)) {
                    throw new IllegalStateException("use case thread is stuck");
                }
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /**
     * Waits for another thread's answer to reach the main looper, which runs without moving its
     * clock, and fails once the limit has passed.
     */
    public static void waitFor(BooleanSupplier condition, Duration limit) throws InterruptedException {
        for (long waited = 0; waited < limit.toMillis() && !condition.getAsBoolean(); waited += 20) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(condition.getAsBoolean());
    }

    /** The same for up to 2.5 s, with the main looper's clock running on as the time passes. */
    public static void waitForWithClock(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 250 && !condition.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
        }
        assertTrue(condition.getAsBoolean());
    }
}
