package de.syretro.pinchpilotapp.measurement.base.domain.models.sequences;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DeviceFlags;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.parameter.ParameterType;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.guideline.rules.Rule;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeanMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.settings.domain.User;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumSet;
import java.util.List;

/**
 * State shared by recorded and stored sequences. The limit and threshold getters return NaN when
 * the directive or location is null, or when no applicable parameter rule holds a value. Both NaN
 * and Double.MAX_VALUE count as "not set".
 */
public abstract class MeasurementSequenceBase {
    protected int mBattery;
    protected MeanMeasurement mMeanMeasurement;
    protected DTDeviceConfig mSensor;
    protected final AbstractGuideline mDirective;
    protected String mComment;
    protected List<SingleMeasurement> mSingleMeasurements;
    protected Long mDatabaseId;
    private MeasurementLocation mLocation;
    private UnitUnderTest mUnitUnderTest;
    private final int mBlockNumber;
    private final User mOperator;
    protected EnumSet<DeviceFlags> mSensorStates;

    /**
     * Initializes the base-class of a measurement sequence
     *
     * @param uut             entity under test
     * @param location        measurement location
     * @param sensor          sensor
     * @param blockNumber     block number
     * @param operator        measurement operator
     * @param activeDirective directive
     */
    protected MeasurementSequenceBase(UnitUnderTest uut, MeasurementLocation location, DTDeviceConfig sensor,
                                      int blockNumber, User operator, AbstractGuideline activeDirective) {

        mUnitUnderTest = uut;
        mSensor = sensor;
        mDirective = activeDirective;
        mLocation = location;
        mBlockNumber = blockNumber;
        mOperator = operator;
        // Single calls on this list are synchronized. Iterating it needs a block synchronized on
        // the list itself, as getSingleMeasurementAreSaved does.
        mSingleMeasurements = Collections.synchronizedList(new ArrayList<SingleMeasurement>());
    }


    public abstract boolean hasEnoughMeasurements();

    /**
     * Returns the {@link MeasurementSequenceBase#mDirective}
     */
    public AbstractGuideline getDirective() {
        return mDirective;
    }

    /**
     * Returns the last maximum measurement value of the last single-measurement
     * which is the last entry in the single-measurement list
     *
     * @return MeasurementValue maximum measurement value OR null, if list empty
     */
    public MeasurementValue getLastMaximum() {

        // Returns null for an empty list before asking the last measurement for its maximum.
        if (mSingleMeasurements.size() < 1) {
            return null;
        }
        return getLastMeasurement().getMax();
    }

    /**
     * Name of {@link MeasurementSequenceBase#mDirective}
     */
    public String getDirectiveName() {
        // Requires a non-null directive.
        return mDirective.getName();
    }

    /**
     * Returns {@link MeasurementSequenceBase#mUnitUnderTest}
     */
    public UnitUnderTest getUnitUnderTest() {
        return mUnitUnderTest;
    }

    /**
     * Sets {@link MeasurementSequenceBase#mUnitUnderTest}
     */
    public void setUnitUnderTest(UnitUnderTest uut) {
        this.mUnitUnderTest = uut;
    }

    /**
     * Returns the last single-measurement of the {@link MeasurementSequenceBase#mSingleMeasurements} list
     */
    public SingleMeasurement getLastMeasurement() {
        if (mSingleMeasurements.size() <= 0) {
            return null;
        }

        return mSingleMeasurements.get(mSingleMeasurements.size() - 1);
    }

    /**
     * Returns {@link MeasurementSequenceBase#mSingleMeasurements}
     */
    public List<SingleMeasurement> getSingleMeasurements() {
        // Returns the live list, so callers that add to or remove from it change this sequence.
        return mSingleMeasurements;
    }

    /**
     * @param singleMeasurement single-measurement list in order of creation
     */
    public void setSingleMeasurements(ArrayList<SingleMeasurement> singleMeasurement) {
        // The caller's list becomes the backing store, so later changes made through either
        // reference show up in both.
        this.mSingleMeasurements = Collections.synchronizedList(singleMeasurement);
    }

    /**
     * Returns {@link MeasurementSequenceBase#mDatabaseId}
     */
    public Long getDatabaseId() {
        return mDatabaseId;
    }

    /**
     * Returns {@link MeasurementSequenceBase#mSensor}
     */
    public DTDeviceConfig getSensor() {
        return mSensor;
    }

    /**
     * Returns the result of the check (true or false)
     * if all single-measurements were saved
     *
     * @return true if all single-measurements are saved, false if not
     */
    public boolean getSingleMeasurementAreSaved() {
        // Locks the list so no measurement can be added or removed while it is walked. An empty
        // list counts as all saved.
        synchronized (mSingleMeasurements) {
            boolean result = true;

            //Loops through the single-measurements to see if one of them has not been saved
            for (SingleMeasurement m : mSingleMeasurements) {
                // Once one unsaved measurement is found, the result stays false for the rest of
                // the loop.
                if (result && m.isIsSaved()) {
                    continue;
                }
                result = false;
            }
            return result;
        }
    }

    /**
     * Returns {@link MeasurementSequenceBase#mBlockNumber}
     */
    public int getBlockNumber() {
        return mBlockNumber;
    }

    /**
     * Returns {@link MeasurementSequenceBase#mMeanMeasurement}
     */
    public MeanMeasurement getMeanMeasurement() {
        return mMeanMeasurement;
    }

    /**
     * Returns the databaseID of {@link MeasurementSequenceBase#mLocation} OR null if mLocation is null
     */
    public Long getMeasurementLocationId() {
        if (mLocation == null) {
            return null;
        }
        return mLocation.getDatabaseID();
    }

    /**
     * Returns the name of {@link MeasurementSequenceBase#mLocation} OR empty string if mLocation is null
     */
    public String  getLocationDescription() {
        if (mLocation == null) {
            return "";
        }

        return mLocation.getName();
    }

    /**
     * Returns {@link MeasurementSequenceBase#mOperator}
     */
    public User getOperator() {
        return mOperator;
    }

    /**
     * Gets the limit defined in the active directive for a given parameter type.
     * If no limit could be found Double.Nan is returned
     *
     * @param type the parameter type which the limit should be returned
     * @return the limit or Double.Nan if no limit has been defined for the type or type cannot be found
     */
    private double getLimitForParameter(ParameterType type) {
        // The first applicable parameter rule of the given type with a usable limit wins, so rule
        // order in the directive decides between duplicates.
        if (mDirective == null || mLocation == null) {
            return Double.NaN;
        }

        for (Rule rule : mDirective.getRules()) {
            if (!rule.isApplicable(mLocation.getType())) {
                continue;
            }
            if (rule instanceof ParameterRule) {
                ParameterRule parameterRule = (ParameterRule) rule;
                if (parameterRule.getParameter().getType().equals(type) && !Double.isNaN(parameterRule.getParameter().getLimit()) &&
                        parameterRule.getParameter().getLimit() != Double.MAX_VALUE) {

                    return parameterRule.getParameter().getLimit();
                }
            }
        }
        return Double.NaN;
    }

    /**
     * Returns the peak limit value for the sequence. Double.Nan is returned if peak limit is not set
     */
    public double getPeakLimitValue() {
        return (getLimitForParameter(ParameterType.PeakForce));
    }

    /**
     * Returns the trigger threshold for the sequence.
     */
    public double getTriggerThreshold() {
        if (mDirective != null && mDirective.getTimerPreferences() != null) {
            return mDirective.getTimerPreferences().getTotalThreshold();
        }
        return Double.NaN;
    }

    /**
     * Calculate the &#x3b4;t<sub>dyn</sub> time for a given single-measurement.
     * Double.Nan is returned if single-measurement does not have any data
     */
    public double getDynamicThresholdTime(int singleMeasurementIndex) {
        // An index at or past the end of the list, or an empty list, gives NaN before any data is
        // read.
        if (mDirective == null || mLocation == null || singleMeasurementIndex >= mSingleMeasurements.size() ||
                mSingleMeasurements.size() <= 0) {
            return Double.NaN;
        }
        for (Rule rule : mDirective.getRules()) {
            if (!rule.isApplicable(mLocation.getType())) {
                continue;
            }
            if (rule instanceof ParameterRule) {
                ParameterRule parameterRule = (ParameterRule) rule;
                if ((parameterRule.getParameter().getType().equals(ParameterType.DynamicTime) || parameterRule.getParameter().getType().equals(ParameterType.FacilityDynamicTime))
                        && !Double.isNaN(parameterRule.getParameter().getThresholdStart()) && parameterRule.getParameter().getThresholdStart() != Double.MAX_VALUE) {
                    // The x value of the sample where the rule's start threshold is first met is
                    // returned as the dynamic start time.
                    int index = parameterRule.getParameter().getStartIndex(mSingleMeasurements.get(singleMeasurementIndex).getDataAsArray());
                    // A start index on the last sample or beyond counts as not found. With 100
                    // entries, index 98 returns a time and index 99 returns NaN.
                    if (index < mSingleMeasurements.get(singleMeasurementIndex).getEntrySize() - 1) {
                        return mSingleMeasurements.get(singleMeasurementIndex).getDataPoint(index).getX();
                    } else {
                        return Double.NaN;
                    }
                }
            }
        }
        return Double.NaN;
    }

    /**
     * Returns the dynamic start threshold of the sequence
     * and Double.Nan is returned if threshold is not set
     */
    public double getDynamicStartThreshold() {
        if (mDirective == null || mLocation == null) {
            return Double.NaN;
        }

        for (Rule rule : mDirective.getRules()) {
            if (!rule.isApplicable(mLocation.getType())) {
                continue;
            }
            if (rule instanceof ParameterRule) {
                ParameterRule parameterRule = (ParameterRule) rule;
                // DynamicTime and FacilityDynamicTime are treated alike here. Whichever applicable
                // rule comes first supplies the start threshold.
                if ((parameterRule.getParameter().getType().equals(ParameterType.DynamicTime) || parameterRule.getParameter().getType().equals(ParameterType.FacilityDynamicTime))
                        && !Double.isNaN(parameterRule.getParameter().getThresholdStart()) && parameterRule.getParameter().getThresholdStart() != Double.MAX_VALUE) {

                    return parameterRule.getParameter().getThresholdStart();
                }
            }
        }
        return Double.NaN;
    }

    /**
     * Returns the &#x3b4;t<sub>dyn</sub> time limit if set, falling back to the facility dynamic time limit.
     * Double.Nan is returned if neither is set
     */
    public double getDynamicTime() {
        // The plain dynamic time limit takes precedence. The facility limit is used only when the
        // plain one is NaN.
        double limit = getLimitForParameter(ParameterType.DynamicTime);
        if (Double.isNaN(limit)) {
            return getLimitForParameter(ParameterType.FacilityDynamicTime);
        }
        return limit;
    }

    /**
     * Returns the static limit as the end threshold of the &#x3b4;t<sub>dyn</sub> parameter.
     * Double.Nan is returned if it is not set
     */
    public double getStaticLimit() {
        if (mDirective == null || mLocation == null) {
            return Double.NaN;
        }

        for (Rule rule : mDirective.getRules()) {
            if (!rule.isApplicable(mLocation.getType())) {
                continue;
            }
            if (rule instanceof ParameterRule) {
                ParameterRule parameterRule = (ParameterRule) rule;
                if ((parameterRule.getParameter().getType().equals(ParameterType.DynamicTime) || parameterRule.getParameter().getType().equals(ParameterType.FacilityDynamicTime))
                        && !Double.isNaN(parameterRule.getParameter().getThresholdEnd())
                        && parameterRule.getParameter().getThresholdEnd() != Double.MAX_VALUE) {

                    return parameterRule.getParameter().getThresholdEnd();
                }
            }
        }

        return Double.NaN;
    }

    /**
     * Returns the residual force limit if set, otherwise the end threshold of the total duration parameter.
     * Double.Nan is returned if residual value is not set
     */
    public double getResidualValue() {
        // The residual force limit takes precedence. The end threshold of the total duration rule
        // is only the fallback.
        double limit = getLimitForParameter(ParameterType.ResidualForce);

        //Residual force limit is defined
        if (!Double.isNaN(limit)) {
            return limit;
        }
        if (mDirective == null || mLocation == null) {
            return Double.NaN;//No residual value available
        }

        //Fallback: determine the residual value as force at total Duration
        //If there is one
        for (Rule rule : mDirective.getRules()) {
            if (!rule.isApplicable(mLocation.getType())) {
                continue;
            }
            if (rule instanceof ParameterRule) {
                ParameterRule parameterRule = (ParameterRule) rule;
                if (parameterRule.getParameter().getType().equals(ParameterType.TotalDuration)
                        && !Double.isNaN(parameterRule.getParameter().getThresholdEnd()) && parameterRule.getParameter().getThresholdEnd() != Double.MAX_VALUE) {

                    return parameterRule.getParameter().getThresholdEnd();
                }
            }
        }

        return Double.NaN;
    }

    /**
     * Returns the total time if set.
     * Double.Nan is returned if there is no total time set
     */
    public double getTotalTime() {
        return getLimitForParameter(ParameterType.TotalDuration);
    }

    /**
     * Result of the calculation plot minimum time as defined in the directive of the sequence.
     * Returns the maximum start duration as a negative value.
     * If no directive is found 0 is returned
     */
    public double getStartTime() {
        if (getDirective() == null || getDirective().getTimerPreferences() == null) {
            return 0;
        }
        // Negated so the plot starts before zero. A maximum start duration of 2 gives -2.
        return -getDirective().getTimerPreferences().getMaxStartDuration();
    }

    /**
     * Returns the result of the calculation plot maximum time as defined in the directive of the sequence.<br>
     * or the last value of all single measurements will be taken (depending on which value is greater).
     */
    public double getEndTime() {
        double endTime = 0;
        // Requires a non-null directive. The plot maximum is converted with intValue before being
        // compared with the data.
        if (getDirective().getPlotMaxTime() != null) {
            endTime = getDirective().getPlotMaxTime().intValue();
        }
        // The end time grows to the largest last x value of any measurement. For example, a plot
        // maximum of 5 and a last sample at 7.3 give 7.3. A measurement with no entries counts as
        // 0.
        synchronized (mSingleMeasurements) {
            for (SingleMeasurement m : mSingleMeasurements) {
                double value;
                if (m.getEntrySize() < 1) {
                    value = 0;
                } else {
                    value = m.getLastElement().getX();
                }
                if (value > endTime) {
                    endTime = value;
                }
            }
        }
        return endTime;
    }

    /**
     * Returns the information if any single-measurement has any results
     */
    protected boolean hasTests() {
        // Only results on the single measurements are counted. Results on the mean alone do not
        // make the sequence tested.
        int size = 0;

        synchronized (mSingleMeasurements) {
            for (SingleMeasurement m : mSingleMeasurements) {
                size += m.getResults().size();
            }
        }

        return size > 0;
    }


    /**
     * Returns {@link MeasurementSequenceBase#mLocation}
     */
    public MeasurementLocation getLocation() {
        return mLocation;
    }


    /**
     * Sets {@link MeasurementSequenceBase#mLocation}
     */
    public void setLocation(MeasurementLocation location) {
        this.mLocation = location;
    }

    /**
     * Returns {@link MeasurementSequenceBase#mComment}
     */
    public String getComment() {
        return mComment;
    }

    /**
     * Checks if all results of all underlying single measurements and all result of the
     * mean measurement, if not null, are OK.
     *
     * @return NOT_OK if any result fails the criterion, OK if all pass the criterion and NOT_TESTED if the
     * sequence has not been tested
     */
    public abstract MeasurementResultType isPassed();
}
