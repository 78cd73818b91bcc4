package de.syretro.pinchpilotapp.report.domain.model;

/**
 * Holds one measured value with its pass flag and its measurement and parameter numbers. Fields
 * are set only in the constructor and have no setters, so an entry never changes after creation.
 */
public class ResultTableEntry {
    private double mValue;
    private boolean mPassed;
    private int mMeasNumber;
    private int mParamNumber;

    /**
     * Structure to easily retrieve and store results inside the ForceMeterDataSource
     * @param value double value of the measurement
     * @param passed set when measurements passes settings
     * @param measNumber measurement number
     * @param paramNumber parameter number of the measurement
     */
    public ResultTableEntry(double value, boolean passed, int measNumber, int paramNumber) {
        this.mValue = value;
        this.mPassed = passed;
        this.mMeasNumber = measNumber;
        this.mParamNumber = paramNumber;
    }

    public double getValue() {
        return mValue;
    }

    public boolean isPassed() {
        return mPassed;
    }

    public int getMeasNumber() {
        return mMeasNumber;
    }

    public int getParamNumber() {
        return mParamNumber;
    }
}
