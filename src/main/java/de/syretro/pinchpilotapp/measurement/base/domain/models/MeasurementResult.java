/*
 * Immutable record of one rule check: the check type, the checked value, whether it passed, the
 * index of the measurement it belongs to, and an optional fail message.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models;

import de.syretro.pinchpilotapp.guideline.rules.CheckType;
import de.syretro.pinchpilotapp.guideline.rules.RuleFailMessage;

/**
 * this is the result for one specific ruled value, e.g.
 * "the measured force is OK"
 * <p>
 * the mType stores which value is meant
 * <p>
 * the mMeasurementIndex marks which Measurement this result belongs to
 */

public class MeasurementResult {
    private final CheckType mType;
    private final double mValue;
    private final boolean mPassed;

    private final int mMeasurementIndex;
    private final RuleFailMessage mFailMessage;

    /**
     * Leaves the fail message null, so readers of getFailMessage must allow for that.
     */
    public MeasurementResult(CheckType type, double value, boolean passed, int measurementIndex) {
        mType = type;
        mValue = value;
        mPassed = passed;
        mMeasurementIndex = measurementIndex;
        mFailMessage = null;
    }

    /**
     * Converts the message text to a RuleFailMessage through RuleFailMessage.getFailMessage.
     */
    public MeasurementResult(CheckType type, double value, boolean passed, int measurementIndex, String failMessage) {
        mType = type;
        mValue = value;
        mPassed = passed;
        mMeasurementIndex = measurementIndex;
        mFailMessage = RuleFailMessage.getFailMessage(failMessage);
    }

    /**
     * Stores the given message as it is, which may be null.
     */
    public MeasurementResult(CheckType type, double value, boolean passed, int measurementIndex, RuleFailMessage failMessage) {
        mType = type;
        mValue = value;
        mPassed = passed;
        mMeasurementIndex = measurementIndex;
        mFailMessage = failMessage;
    }

    public CheckType getType() {
        return mType;
    }

    public double getValue() {
        return mValue;
    }

    public boolean isPassed() {
        return mPassed;
    }

    public int getMeasurementIndex() {
        return mMeasurementIndex;
    }

    /**
     * Always null after the four-argument constructor.
     */
    public RuleFailMessage getFailMessage() {
        return mFailMessage;
    }
}
