/*
 * Measures the force still present after the pinch: it waits a fixed time after the base stop
 * index and then takes the highest remaining sample.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

public class ResidualClampingForce extends ForceParameter {
    private final double mWaitTime;

    public ResidualClampingForce(double limit, double thresholdStart, double thresholdEnd, double waitTime) {
        super(ParameterType.ResidualForce, limit, thresholdStart, thresholdEnd);
        mWaitTime = waitTime;
    }

    @Override
    public double calculate(Double[] force, double sampleRate) {
        int startIndex = getStartIndex(force);
        int stopIndex = getStopIndex(force, startIndex);

        // Wait time in seconds, truncated to samples; for example a stop at 1000 plus 0.5 s at 500
        // Hz gives 1250, which returns NaN if the array has only 1200 samples.
        int index = stopIndex + (int)(mWaitTime * sampleRate);

        if (index >= force.length) {
            return Double.NaN;
        }
        double max = Double.NEGATIVE_INFINITY;
        for (int i = index; i < force.length; i++) {
            if (force[i] > max) {
                max = force[i];
            }
        }
        return max;
    }
}
