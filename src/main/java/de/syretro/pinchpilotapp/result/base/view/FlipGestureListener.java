/*
 * Turns fling gestures reported by a GestureDetector into vertical-flip callbacks. A fling whose
 * vertical speed is at least its horizontal speed is passed, with its vertical velocity, to the
 * listener given at construction and counts as handled. A mostly horizontal fling is declined.
 */
package de.syretro.pinchpilotapp.result.base.view;

import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;

public class FlipGestureListener extends GestureDetector.SimpleOnGestureListener {
    private static final String TAG = "FlipListener";
    private OnVerticalFlipListener mListener;

    public FlipGestureListener(OnVerticalFlipListener listener) {
        mListener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        Log.d(TAG,"onDown: " + e.toString());
        // Returning true claims the down event; GestureDetector reports a later fling only if the
        // down event was consumed.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {

        Log.d(TAG,"onFling: " + e1.toString()+e2.toString());
        // Equal magnitudes fall through and count as vertical.
        if(Math.abs(velocityX) > Math.abs(velocityY)){
            Log.d(TAG,"Horizontal Fling: " + e1.toString()+e2.toString());
            return false;
        }
        Log.d(TAG,"Vertical Fling: " + e1.toString()+e2.toString());
        // mListener is used without a null check, so a listener must be supplied at construction.
        mListener.onVerticalFlip(velocityY);
        return true;
    }

    public interface OnVerticalFlipListener {
        void onVerticalFlip(float velocityY);
    }
}
