/*
 * Base for all force-curve measurements. Subclasses compute one value from sampled force in
 * calculate and usually find the active range with the start and stop searches here, which they
 * may override. The thresholds are package-visible so subclasses read them directly; type and
 * limit are only stored for callers.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

public abstract class ForceParameter {
    private final ParameterType mType;
    private final double mLimit;

    final double mThresholdStart;
    final double mThresholdEnd;

    protected ForceParameter(ParameterType type, double limit, double thresholdStart, double thresholdEnd) {
        mType = type;
        mLimit = limit;
        mThresholdStart = thresholdStart;
        mThresholdEnd = thresholdEnd;
    }

    public abstract double calculate(Double[] values, double sampleRate);

    public int getStartIndex(Double[] force) {
        return getStartIndex(force, 0);
    }

    /**
     * First index from start whose force is strictly above the start threshold. If there is none,
     * it returns the last index (0 for an empty array), so callers detect "no crossing" by
     * comparing with force.length - 1.
     */
    public int getStartIndex(Double[] force, int start) {
        for (int i = start; i < force.length; i++) {
            if (force[i] > mThresholdStart) {
                return i;
            }
        }
        return force.length - 1 >= 0 ? force.length - 1 : 0;
    }

    /**
     * Scans back to start for the last sample strictly above the end threshold and returns the
     * next index, clamped to force.length - 1. Example: [0,5,10,5,0], threshold 4 gives 4;
     * [0,5,10] gives 3, clamped to 2.
     */
    public int getStopIndex(Double[] force, int start) {
        int stopIndex = 0;
        for (int i = force.length - 1; i >= start; i--) {
            if (force[i] > mThresholdEnd) {
                stopIndex = i + 1;
                if (stopIndex < force.length) {
                    return stopIndex;
                } else {
                    return force.length - 1;
                }

            }
        }
        stopIndex = force.length - 1 >= 0 ? force.length - 1 : 0;
        return stopIndex;
    }

    public double getThresholdEnd() {
        return mThresholdEnd;
    }

    public double getThresholdStart() {
        return mThresholdStart;
    }

    public ParameterType getType() {
        return mType;
    }

    public double getLimit() {
        return mLimit;
    }
}
