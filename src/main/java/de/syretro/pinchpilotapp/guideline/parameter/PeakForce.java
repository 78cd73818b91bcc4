/*
 * Reports the largest force sample of the whole array, ignoring thresholds and sample rate.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

public class PeakForce extends ForceParameter {
    public PeakForce(double limit) {
        super(ParameterType.PeakForce, limit, 0, 0);
    }

    @Override
    public double calculate(Double[] force, double sampleRate) {
        return calculatePeakForce(force);
    }

    private double calculatePeakForce(Double[] force) {
        // Starting at 0 means an empty array or one with no positive sample returns 0.
        double peak = 0;
        for (double v : force) {
            if (v > peak) {
                peak = v;
            }
        }
        return peak;
    }

}
