/*
 * Measures the dynamic time as the span from the first sample above the start threshold to just
 * after the last sample at or above the end threshold, in seconds.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

public class DynamicDuration extends Duration {
    public DynamicDuration(double limit, double thresholdStart, double thresholdEnd) {
        super(limit, ParameterType.DynamicTime, thresholdStart, thresholdEnd);
    }
    @Override
    public int getStopIndex(Double[] force, int startIndex) {
        int stopIndex;

        // walk from back to front
        for (stopIndex = force.length - 1; stopIndex > startIndex; stopIndex--) {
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
        // Example: [0,5,10,5,0], thresholds 1 and 4, 500 Hz: start 1, stop 4, result 3/500 = 0.006
        // s.
        return (stopIndex - startIndex) / sampleRate;
    }
}
