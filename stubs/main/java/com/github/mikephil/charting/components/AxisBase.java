// Stand-in for MPAndroidChart's com.github.mikephil.charting.components.AxisBase (chart library
// not served): an axis range that follows the data unless a minimum or maximum was set.
package com.github.mikephil.charting.components;

public abstract class AxisBase {

    private boolean mEnabled = true;
    private float mTextSize = 10f;
    private boolean mCustomMin;
    private boolean mCustomMax;
    private float mMin = 0f;
    private float mMax = 1f;

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    /** Label size in dp. */
    public void setTextSize(float size) {
        mTextSize = size;
    }

    public float getTextSize() {
        return mTextSize;
    }

    public void setAxisMinimum(float min) {
        mCustomMin = true;
        mMin = min;
    }

    public void setAxisMaximum(float max) {
        mCustomMax = true;
        mMax = max;
    }

    public float getAxisMinimum() {
        return mMin;
    }

    public float getAxisMaximum() {
        return mMax;
    }

    /** Takes the data range for the ends that were not set; keeps the range at least 1 wide. */
    public void calculate(float dataMin, float dataMax) {
        if (!mCustomMin) {
            mMin = dataMin;
        }
        if (!mCustomMax) {
            mMax = dataMax;
        }
        if (mMax <= mMin) {
            if (mCustomMax) {
                mMin = mMax - 1f;
            } else {
                mMax = mMin + 1f;
            }
        }
    }
}
