package de.syretro.pinchpilotapp.measurement.base.domain.models.sequences;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceUpdate;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.QuickMeasurementTestPointType;
import de.syretro.pinchpilotapp.guideline.rules.Rule;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeanMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.List;

/**
 * A sequence still being recorded. The required count is the directive's maximum repetitions, or 1
 * when there is no directive. Results are assigned to the single and mean measurements by
 * checkAccordingToGuideline.
 */
public class ActiveSequence extends MeasurementSequenceBase {
    /**
     * Amount of measurements needed to check against the guideline
     */
    private final int mNoOfRequiredMeasurements;
    /**
     * Indicates whether or not the measurements are currently being saved
     */
    private boolean mIsSaving;
    private static final String TAG = "ActiveSequence";

    /**
     * Initializes an {@link ActiveSequence}
     * In addition to initializing the directive, location, sensor, block number and operator variables of the
     * base class, this constructor sets the number of required measurements (based on the directive's repetitions)
     * and initializes {@link ActiveSequence#mIsSaving} to false
     *
     * @param uut             entity under test
     * @param location        measurement location
     * @param sensor          sensor being used
     * @param blockNumber     block number
     * @param operator        operator conducting the measurement
     * @param activeDirective directive
     */
    public ActiveSequence(UnitUnderTest uut, MeasurementLocation location, DTDeviceConfig sensor, int blockNumber, User operator,
                          AbstractGuideline activeDirective) {
        super(uut, location, sensor, blockNumber, operator, activeDirective);

        //Saves the number of required measurements
        if (activeDirective != null) {
            mNoOfRequiredMeasurements = activeDirective.getMaxRepetitions();
        } else {
            // With no directive, hasEnoughMeasurements still returns false, so this value of 1
            // only matters to callers that read the count directly.
            mNoOfRequiredMeasurements = 1;
        }

        mIsSaving = false;
    }

    //#region Setter

    /**
     * Sets the sensor being used for the measurement
     *
     * @param sensor set sensor
     */
    public void setSensor(DTDeviceConfig sensor) {
        this.mSensor = sensor;
    }

    /**
     * Updates the sensor states of the measurement
     *
     * @param update the sensor data
     */
    public void setSensorState(DTDeviceUpdate update) {
        mBattery = update.getBatteryLevel();
        mSensorStates = update.getStates();
    }

    /**
     * Sets the database id of the measurement
     *
     * @param id id of measurement
     */
    public void setDatabaseID(Long id) {
        this.mDatabaseId = id;
    }

    /**
     * Sets the mean-measurement
     *
     * @param measurement mean-measurement
     */
    private void setMeanMeasurement(MeanMeasurement measurement) {
        this.mMeanMeasurement = measurement;
    }

    /**
     * Adds a single-measurement to the measurement
     *
     * @param measurement single-measurement
     */
    public void addSingleMeasurement(SingleMeasurement measurement) {
        mSingleMeasurements.add(measurement);
    }

    /**
     * Removes the last {@link SingleMeasurement} from {@link ActiveSequence#mSingleMeasurements}
     */
    public void discardLastMeasurement() {
        // An empty list is not an error. It is only logged and nothing changes.
        if (mSingleMeasurements.size() <= 0) {
            CLog.d(TAG, "No measurement to discard");
        } else {
            // Only the last single measurement is removed. Results already assigned and any
            // existing mean measurement are left as they are until the next guideline check.
            mSingleMeasurements.remove(mSingleMeasurements.size() - 1);
        }
    }

    /**
     * Sets {@link ActiveSequence#mIsSaving}
     *
     * @param save save status
     */
    public void setIsSaving(boolean save) {
        mIsSaving = save;
    }

    //#endregion Setter

    /**
     * Checks if the current sequence has at least as many measurements as required
     *
     * @return Returns true if {@link ActiveSequence#mDirective} is not null, there are more than 0 single measurements and
     * ({@link ActiveSequence#mSingleMeasurements}.size() >= {@link ActiveSequence#mNoOfRequiredMeasurements})
     */
    @Override
    public boolean hasEnoughMeasurements() {
        int count = mSingleMeasurements.size();
        // count > 0 keeps a required count of 0 or below from counting an empty sequence as
        // complete. A null directive always gives false.
        return mDirective != null && count > 0 && count >= mNoOfRequiredMeasurements;
    }

    public int getNoOfRequiredMeasurements() {
        return mNoOfRequiredMeasurements;
    }

    /**
     * Checks if all results of all underlying single measurements and all results of the
     * mean measurement, if not null, are OK.
     *
     * @return NOT_OK if any result fails the criterion, OK if all pass the criterion and NOT_TESTED if there are
     * not enough measurements or no results
     */
    @Override
    public MeasurementResultType isPassed() {
        // A sequence is never judged with too few measurements or with no assigned results, even
        // if some results have already failed.
        if (!hasEnoughMeasurements() || !hasTests()) {
            return MeasurementResultType.NOT_TESTED;
        }

        synchronized (mSingleMeasurements) {
            for (SingleMeasurement measurement : mSingleMeasurements) {
                for (MeasurementResult measurementResult : measurement.getResults()) {
                    if (!measurementResult.isPassed()) {
                        return MeasurementResultType.NOT_OK;
                    }
                }
            }
        }
        // Mean results count only when a mean exists. A sequence without a mean can pass on single
        // results alone.
        if (mMeanMeasurement != null) {
            for (MeasurementResult meanResult : mMeanMeasurement.getResults()) {
                if (!meanResult.isPassed()) {
                    return MeasurementResultType.NOT_OK;
                }
            }
        }
        return MeasurementResultType.OK;
    }

    /**
     * Checks if the current {@link ActiveSequence} matches the criteria defined by the {@link AbstractGuideline}
     */
    public void checkAccordingToGuideline() {
        // Requires a non-null directive, because mDirective is dereferenced without a check below.
        List<MeasurementResult> results = new ArrayList<>();
        TestPointType type = (getLocation() != null) ? getLocation().getType() : QuickMeasurementTestPointType.NotSpecified;

        //Checks the applicable rules
        for (Rule rule : mDirective.getRules()) {
            if (rule.isApplicable(type)) {
                // All rule results are collected first. The old per-measurement results are then
                // cleared and the new ones handed out, so repeated calls replace results instead
                // of piling them up.
                results.addAll(rule.check(this));
            }
        }
        synchronized (mSingleMeasurements) {
            for (SingleMeasurement m : mSingleMeasurements) {
                m.getResults().clear();
            }
        }
        if (mMeanMeasurement != null) {
            mMeanMeasurement.getResults().clear();
        }

        //Adds the mean-measurement to fill it with the results
        if (mNoOfRequiredMeasurements <= getSingleMeasurements().size() &&
                getSingleMeasurements().size() > 1) {
            // A fresh, empty mean is created only with at least the required count and more than
            // one measurement. With a requirement of 3, three measurements create one and a single
            // measurement never does. Otherwise the current mean is kept.
            setMeanMeasurement(new MeanMeasurement());
        }

        for (MeasurementResult result : results) {
            // Index -1 marks a result for the mean. It is dropped when there is no mean.
            if (result.getMeasurementIndex() == -1 && getMeanMeasurement() != null) {
                getMeanMeasurement().addResult(result);
            }
            // Results whose index is outside the current list are dropped silently.
            if (result.getMeasurementIndex() >= 0 && result.getMeasurementIndex() < mSingleMeasurements.size()) {
                mSingleMeasurements.get(result.getMeasurementIndex()).getResults().add(result);
            }
        }
    }

    /**
     * Resets the measurement's mean-measurement
     */
    public void resetMeanMeasurement() {
        setMeanMeasurement(null);
    }

    /**
     * Returns the {@link ActiveSequence#mIsSaving} flag
     */
    public boolean isSaving() {
        return mIsSaving;
    }
}
