package de.syretro.pinchpilotapp.measurement.base.domain.models;

import android.util.Log;

import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.List;

/**
 * Class to handle the measurement timing. Every incoming value can be checked and returns a
 * MeasurementTiming after it was stopped.
 * This MeasurementTiming contains the actual start and stop index of this measurement.
 */

public class MeasurementTimer {

    private static final String TAG = "MeasTimer";

    private final double mTotalThreshold;
    private final double mStartDuration;
    private final double mEndDuration;
    private final double mTotalDuration;
    private final float mRate;
    private boolean mActivated;

    private static final int RECENT_VALUES_AMOUNT = 5;
    private ArrayList<Double> mRecentValues = new ArrayList<>();

    private int mLastIndex = 0;
    private boolean mStarted;

    private boolean mStop;

    private int mStartIndex;
    private int mStopIndex;
    private int mMaxIndex;

    /**
     * Argument order is threshold, start, total, end duration, rate, activated. Durations are
     * multiplied by the rate to give sample counts.
     */
    public MeasurementTimer(double tt, double sd, double td, double ed, float rate, boolean activate) {
        mStartIndex = 0;
        mStopIndex = 0;
        mMaxIndex = 0;
        mStop = false;
        mStarted = false;

        mActivated = activate;
        mTotalThreshold = tt;
        mStartDuration = sd;
        mEndDuration = ed;
        mTotalDuration = td;
        mRate = rate;

        Log.i(TAG, this.toString());
    }

    public MeasurementTimer(TimerPreferences prefs, SE3DataRate sampleRate) {
        this(prefs.getTotalThreshold(), prefs.getMaxStartDuration(),
                prefs.getMaxTotalDuration(), prefs.getEndDuration(),
                (float) sampleRate.getRate(), prefs.isActivated());
    }

    public MeasurementTimer(TimerPreferences prefs, float sampleRate) {
        this(prefs.getTotalThreshold(), prefs.getMaxStartDuration(),
                prefs.getMaxTotalDuration(), prefs.getEndDuration(),
                sampleRate, prefs.isActivated());
    }

    /**
     * Expects the whole data list gathered so far on every call and resumes at mLastIndex. Returns
     * true once stopped and always false when deactivated. mMaxIndex is set before the active
     * check, so getTiming sees the latest size.
     */
    public boolean checkIncomingValues(List<Double> incomingData) {
        mMaxIndex = incomingData.size() - 1;

        //if timer is deactivated, just return false
        if (!mActivated) {
            return false;
        }

        //when stopped already, return this information
        if (mStop) {
            return true;
        }

        // Keeps a sliding window of the last five values for checkDecreasing.
        for (int i = mLastIndex; i < incomingData.size(); i++) {
            mRecentValues.add(incomingData.get(i));
            if (mRecentValues.size() > RECENT_VALUES_AMOUNT) {
                mRecentValues.remove(0);
            }

            mLastIndex = i + 1;

            //if there was a stop further in the measurement already check, if the force
            //is still under threshold, if yes since how long
            if (mStopIndex > 0) {
                //if force is above threshold, reset stop index
                if (incomingData.get(i) >= mTotalThreshold) {
                    mStopIndex = 0;
                } else {
                    //if current stop endDuration is reached, stop the timer and set new Stop Index
                    //also check if there was an actual decline in running values
                    if ((i - mStopIndex) > mEndDuration * mRate
                            && checkDecreasing(incomingData.get(i))) {
                        Log.i(TAG, "Stop measurement, as force is below threshold for duration of end");
                        mStopIndex = i;
                        mStop = true;
                    }
                }
            } else {
                if (!mStarted) {
                    //when not started yet, check for start condition
                    if (incomingData.get(i) > mTotalThreshold) {
                        mStarted = true;
                        mStartIndex = i;
                    }
                } else {
                    //if force drops below threshold, set stop index
                    if (incomingData.get(i) < mTotalThreshold) {
                        mStopIndex = i;
                    }
                }
            }


            //now check if the total duration is reached and stop the timer
            if (((i - mStartIndex) > mTotalDuration * mRate) && mStarted) {
                Log.i(TAG, "Total duration of " + mTotalDuration + " exceeded, stop measurement");
                mStopIndex = i;
                //when in total duration stop is reached, we dont have to calculate the values further, set stop to true
                mStop = true;
                break;
            }
        }
        return mStop;
    }

    /**
     * Returns null when deactivated, so callers must check.
     */
    public MeasurementTiming getTiming() {
        if (!mActivated) {
            return null;
        } else {
            //return timing with stop index of the absolute max index of the data
            //also calculate start time of the preview
            int previewIndex = mStartIndex - (int) (mRate * mStartDuration);
            double previewStart = -mStartDuration;

            //if start index of preview would be below 0, set preview start = 0
            if (previewIndex < 0) {
                previewIndex = 0;
                previewStart = -mStartIndex / mRate;
            }

            // When no stop index lies after the start, the timing runs to the last received index.
            return new MeasurementTiming(previewIndex, (mStartIndex > mStopIndex) ? mMaxIndex : mStopIndex, previewStart);
        }
    }

    /**
     * The new value is already in the window, so this is true when it is no greater than any of
     * the last five values.
     */
    private boolean checkDecreasing(double newValue) {
        boolean decrease = true;
        for (int i = 0; i < mRecentValues.size(); i++) {
            if (newValue > mRecentValues.get(i)) {
                decrease = false;
            }
        }
        return decrease;
    }

    @Override
    public String toString() {
        return "MeasurementTimer{" +
                "mTotalThreshold=" + mTotalThreshold +
                ", mStartDuration=" + mStartDuration +
                ", mEndDuration=" + mEndDuration +
                ", mTotalDuration=" + mTotalDuration +
                ", mRate=" + mRate +
                ", mActivated=" + mActivated +
                ", mLastIndex=" + mLastIndex +
                ", mStarted=" + mStarted +
                ", mStop=" + mStop +
                ", mStartIndex=" + mStartIndex +
                ", mStopIndex=" + mStopIndex +
                ", mMaxIndex=" + mMaxIndex +
                '}';
    }
}
