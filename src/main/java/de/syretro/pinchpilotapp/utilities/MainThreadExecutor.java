package de.syretro.pinchpilotapp.utilities;

import android.os.Handler;
import android.os.Looper;

/**
 * Class for launching the main thread from other threads.
 */
public class MainThreadExecutor {

    /**
     * Launch an arbitrary runnable on the main thread.
     * @param runnable the thread that should be launched
     */
    public static void postThread(Runnable runnable) {
        // Called from the main thread, the runnable still does not run inline. It is queued behind
        // pending messages, in posting order.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(runnable);
    }
}
