/*
 * Measures the total time from the first sample above the start threshold to just after the last
 * sample at or above the end threshold, in seconds.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

public class TotalDuration extends ForceParameter {
    public TotalDuration(double limit, double thresholdStart, double thresholdEnd) {
        super(ParameterType.TotalDuration, limit, thresholdStart, thresholdEnd);
    }

    @Override
    public int getStopIndex(Double[] force, int start) {
        int stopIndex;
        // Unlike the base version this uses >= and does not clamp, so the result can be
        // force.length; with no match it returns start.
        for (stopIndex = force.length - 1; stopIndex > start; stopIndex--) {
            if (force[stopIndex] >= mThresholdEnd) {
                return stopIndex + 1;
            }
        }
        return stopIndex;
    }

    @Override
    public double calculate(Double[] force, double sampleRate) {
        int startIndex = getStartIndex(force, 0);
        int stopIndex = getStopIndex(force, startIndex);
        // A stop of force.length means the force never fell back below the end threshold, which
        // yields infinity. Example: [0,5,10,5,0], thresholds 1 and 4, 500 Hz gives 0.006 s.
        if (stopIndex < force.length) {
            return (stopIndex - startIndex) / sampleRate;
        }
        return Double.POSITIVE_INFINITY;
    }
}
