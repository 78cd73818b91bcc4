/*
 * Computes the highest force of the static phase, located exactly as in StaticMeanForce: the start
 * is the end of the dynamic phase found by a FacilityDynamicDuration, or the first sample above
 * the end threshold if there is no dynamic crossing. The stop is one past the last sample at or
 * above the end threshold, and the result is the maximum over [start, stop), starting from 0.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

public class StaticPeakForce extends ForceParameter {
    private static final ParameterType mType = ParameterType.StaticForce;
    private final double mDynamicStart;
    private final double mOscillation;

    public StaticPeakForce(double limit, double thresholdStart, double thresholdEnd, double dynamicStart, double oscillation) {
        super(mType, limit, thresholdStart, thresholdEnd);
        mDynamicStart = dynamicStart;
        mOscillation = oscillation;
    }

    @Override
    public int getStartIndex(Double[] force) {
        return getStartIndex(force, 0);
    }

    public int getStartIndex(Double[] force, int start, double fs) {
        FacilityDynamicDuration facilityDynamic = new FacilityDynamicDuration(0, mDynamicStart, mThresholdStart, mOscillation);
        // The last index here means nothing rose above mDynamicStart, so the dynamic phase is
        // skipped.
        if (facilityDynamic.getStartIndex(force, start) == force.length - 1) {
            return new TotalDuration(0, mThresholdEnd, mThresholdEnd).getStartIndex(force, start);
        }
        return facilityDynamic.getStopIndex(
                force,
                facilityDynamic.getStartIndex(force, start), fs
        );
    }

    @Override
    public int getStopIndex(Double[] force, int start) {
        return new TotalDuration(0, mThresholdEnd, mThresholdEnd).getStopIndex(force, start);
    }

    @Override
    public double calculate(Double[] force, double sampleRate) {
        int startIndex = getStartIndex(force, 0, sampleRate);
        int stopIndex = getStopIndex(force, startIndex);
        double max = 0;
        for (int i = startIndex; i < stopIndex; i++) {
            if (force[i] > max) {
                max = force[i];
            }
        }
        return max;
    }
}
