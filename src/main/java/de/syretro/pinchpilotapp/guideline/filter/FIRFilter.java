/*
 * Applies a finite impulse response filter one sample at a time. It keeps the last N inputs (N =
 * number of coefficients) in a circular register, so each output is the coefficients multiplied
 * against the history from newest to oldest. Both public filter methods go through the private
 * step, so the history carries over between calls and across arrays until reset is called. The
 * sample rate is only stored for callers and for equality.
 */
package de.syretro.pinchpilotapp.guideline.filter;

public class FIRFilter {
    private double mSampleRate;
    private final double[] mCoefficients;
    /**
     * Slot in mRegister where the next input is written; it stays in 0..N-1 and wraps after each
     * sample.
     */
    private int mTop;
    private final double[] mRegister;

    public FIRFilter(double[] coefficients, double sampleRate) {
        mSampleRate = sampleRate;
        mCoefficients = coefficients;
        mTop = 0;
        // The register starts zeroed, so the first N-1 outputs are computed as if all earlier
        // inputs were 0.
        mRegister = new double[mCoefficients.length];
    }

    public void reset() {
        mTop = 0;
        for (int i = 0; i < mRegister.length; i++) {
            mRegister[i] = 0;
        }
    }

    /**
     * Each output also depends on earlier elements of this array and on samples from previous
     * calls; call reset first to filter an array on its own.
     */
    public double[] filter(double[] values) {
        double[] output = new double[values.length];
        int coefficientCount = mCoefficients.length;
        for (int i = 0; i < values.length; i++) {
            output[i] = filter(values[i], coefficientCount);
        }
        return output;
    }

    public double filter(double value) {
        return filter(value, mCoefficients.length);
    }

    private double filter(double value, int coefficientCount) {
        double sum = 0;
        int coefficientOffset = 0;
        // Coefficient k multiplies the input k samples old: the first loop walks back from mTop to
        // 0, the second wraps from N-1 down to mTop+1. Example with N=3 and mTop=1: c0*r[1] +
        // c1*r[0] + c2*r[2].
        int register = mTop;
        mRegister[register] = value;

        // sum influence from current position to 0
        while (register >= 0) {
            sum += mRegister[register] * mCoefficients[coefficientOffset];
            register--;
            coefficientOffset++;
        }

        // sum influence form last value in array to current position
        for (register = coefficientCount - 1; register > mTop; register--) {
            sum += mRegister[register] * mCoefficients[coefficientOffset];
            coefficientOffset++;
        }

        // Advance only after summing, so the next sample overwrites the oldest one.
        mTop++;
        if (mTop >= coefficientCount) {
            mTop = 0;
        }

        return sum;
    }

    public double getSampleRate() {
        return mSampleRate;
    }

    public int getCoefficientCount() {
        return mCoefficients.length;
    }

    public double[] getCoefficients() {
        return mCoefficients.clone();
    }

    @Override
    public boolean equals(Object obj) {
        // Equality ignores the register and read position, so filters with the same rate and
        // coefficients are equal mid-stream too; other types fall back to identity.
        if (obj instanceof FIRFilter) {
            FIRFilter otherFilter = (FIRFilter) obj;
            if (mSampleRate != otherFilter.getSampleRate()) {
                return false;
            }
            if (mCoefficients.length != otherFilter.getCoefficientCount()) {
                return false;
            }
            double[] coefficients = otherFilter.getCoefficients();
            for (int i = 0; i < coefficients.length; i++) {
                if (coefficients[i] != mCoefficients[i]) {
                    return false;
                }
            }
            return true;
        }
        return super.equals(obj);
    }
}
