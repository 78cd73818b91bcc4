/*
 * Averages the force between the base class start and stop indices, returning 0 when no range with
 * stop after start is found.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

public class EffectiveForce extends ForceParameter {

    public EffectiveForce(double limit, double thresholdStart, double thresholdEnd) {
        super(ParameterType.EffectiveForce, limit, thresholdStart, thresholdEnd);
    }

    @Override
    public double calculate(Double[] force, double sampleRate) {
        int startIndex = getStartIndex(force);
        int stopIndex = getStopIndex(force, startIndex);
        double sum = 0;
        // The sum includes the sample at stopIndex but divides by stop minus start; for
        // [0,5,10,5,0] with both thresholds 1 this gives 20/3.
        for (int i = startIndex; i <= stopIndex; i++) {
            sum += force[i];
        }
        if (startIndex == force.length || stopIndex <= startIndex) {
            return 0;
        }
        return sum / (stopIndex - startIndex);
    }
}
