/*
 * Computes the mean force of the static phase that follows the dynamic phase. The start is the end
 * of the dynamic phase found by a FacilityDynamicDuration that uses mDynamicStart as its start
 * threshold and mThresholdStart as its end threshold. If that detector finds no crossing, the
 * start is the first sample above the end threshold. The stop is one past the last sample at or
 * above the end threshold, and the result averages [start, stop).
 */
package de.syretro.pinchpilotapp.guideline.parameter;

public class StaticMeanForce extends ForceParameter {
    private static final ParameterType mType = ParameterType.StaticMeanForce;
    private final double mDynamicStart;
    private final double mOscillation;

    public StaticMeanForce(double limit, double thresholdStart, double thresholdEnd, double dynamicStart, double oscillation) {
        super(mType, limit, thresholdStart, thresholdEnd);
        mDynamicStart = dynamicStart;
        mOscillation = oscillation;
    }

    @Override
    public int getStartIndex(Double[] force) {
        return getStartIndex(force, 0);
    }


    @Override
    public int getStopIndex(Double[] force, int start) {
        return new TotalDuration(0, mThresholdEnd, mThresholdEnd).getStopIndex(force, start);
    }
    public int getStartIndex(Double[] force, int start, float fs) {
        FacilityDynamicDuration facilityDynamic = new FacilityDynamicDuration(0, mDynamicStart, mThresholdStart, mOscillation);
        // The detector returns the last index when nothing rises above mDynamicStart, which is the
        // signal to fall back.
        if (facilityDynamic.getStartIndex(force, start) == force.length - 1) {
            return new TotalDuration(0, mThresholdEnd, mThresholdEnd).getStartIndex(force, start);
        }
        return facilityDynamic.getStopIndex(
                force,
                facilityDynamic.getStartIndex(force, start), fs
        );
    }

    @Override
    public double calculate(Double[] force, double sampleRate) {
        int startIndex = getStartIndex(force, 0, (float)sampleRate);
        int stopIndex = getStopIndex(force, startIndex);
        double sum = 0;
        for (int i = startIndex; i < stopIndex; i++) {
            sum += force[i];
        }
        return sum / (stopIndex - startIndex);
    }
}
