package de.syretro.pinchpilotapp.utilities;

import android.content.Context;

/**
 * Helper class for tracking references for memory leaks; currently does nothing.
 */
@SuppressWarnings({"unused", "FieldCanBeLocal"})
public class DTReferenceWatcher {

    /**
     * Tag for logging with logcat
     */
    private final static String TAG = "ReferenceWatcher";

    /**
     * Track a reference for leak tracking; no operation.
     *
     * @param context         the context of the caller.
     * @param referenceToTrack the reference we want to track.
     */
    public static void watchReference(Context context, Object referenceToTrack) {
    }
}
