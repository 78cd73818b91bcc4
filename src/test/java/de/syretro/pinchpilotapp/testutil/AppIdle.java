package de.syretro.pinchpilotapp.testutil;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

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
}
