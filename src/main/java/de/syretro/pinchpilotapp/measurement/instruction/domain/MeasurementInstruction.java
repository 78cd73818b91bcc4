/*
 * Carries the settings for one measurement run: whether it is user-defined, live, to be saved and
 * whether the inspection is finished, plus the measurement and repetition counts, the unit under
 * test as a string and a location. All values are set in the constructor and only read through
 * getters; no method changes them afterwards.
 */
package de.syretro.pinchpilotapp.measurement.instruction.domain;

import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

public class MeasurementInstruction {

    private boolean mIsUserDefinedInstruction;
    private boolean live;
    private boolean shouldSave;
    private boolean inspectionFinished;
    private int numberOfMeasurements;
    private int numberOfRepetitions;
    private String unitUnderTest;
    private MeasurementLocation location;

    /**
     * Arguments are stored as given, with no range or null checks, so zero or negative counts and
     * a null unit or location pass through unchanged.
     */
    public MeasurementInstruction(boolean isUserDefinedInstruction,
                                  boolean live,
                                  boolean shouldSave,
                                  boolean inspectionFinished,
                                  int numberOfMeasurements,
                                  int numberOfRepetitions,
                                  String unitUnderTest, MeasurementLocation location) {
        this.mIsUserDefinedInstruction = isUserDefinedInstruction;
        this.live = live;
        this.shouldSave = shouldSave;
        this.inspectionFinished = inspectionFinished;
        this.numberOfMeasurements = numberOfMeasurements;
        this.numberOfRepetitions = numberOfRepetitions;
        this.unitUnderTest = unitUnderTest;
        this.location = location;
    }

    public boolean isUserDefinedInstruction() {
        return mIsUserDefinedInstruction;
    }


    public boolean isLive() {
        return live;
    }

    public boolean isShouldSave() {
        return shouldSave;
    }

    public boolean isInspectionFinished() {
        return inspectionFinished;
    }

    public int getNumberOfMeasurements() {
        return numberOfMeasurements;
    }

    public int getNumberOfRepetitions() {
        return numberOfRepetitions;
    }

    /**
     * The unit under test is held as a plain string, not as a UnitUnderTest object.
     */
    public String getUnitUnderTest() {
        return unitUnderTest;
    }

    public MeasurementLocation getLocation() {
        return location;
    }
}
