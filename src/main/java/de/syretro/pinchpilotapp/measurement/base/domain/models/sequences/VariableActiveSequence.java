package de.syretro.pinchpilotapp.measurement.base.domain.models.sequences;

import android.util.Log;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.ForceParameter;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.QuickMeasurementTestPointType;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.guideline.rules.Rule;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.settings.domain.User;

/**
 * Active sequence whose required count is 1 when every applicable limit value of the first
 * measurement stays below the threshold fraction of that limit, and 3 otherwise.
 */
public class VariableActiveSequence extends ActiveSequence {
    /**
     * Fraction of the limit below which 1 measurement is required instead of 3
     */
    private final double mThreshold;
    /**
     * Indicates whether all applicable values of the first measurement are below the threshold or not
     */
    private boolean mBelowThreshold;
    private static final String TAG = "VarSequence";

    public VariableActiveSequence(UnitUnderTest uut, MeasurementLocation location, DTDeviceConfig sensor,
                                  int blockNumber, User operator, double threshold, AbstractGuideline activeDirective) {
        super(uut, location, sensor, blockNumber, operator, activeDirective);

        mThreshold = threshold;
        mBelowThreshold = false;
    }

    @Override
    public boolean hasEnoughMeasurements() {
        // Unlike the parent, this check does not require a directive or a positive count. It only
        // compares the size with the 1-or-3 requirement.
        return mSingleMeasurements.size() >= getNoOfRequiredMeasurements();
    }

    /**
     * Each time the required measurements number is asked, the sequence checks against the guideline (if
     * the first single measurement is checked) to see whether or not it's necessary to check at least
     * 3 times.
     *
     * @return Number of required measurements
     */
    @Override
    public int getNoOfRequiredMeasurements() {
        // Reading the count has a side effect. Once the first measurement is marked checked, every
        // call reruns the full guideline check, clearing and reassigning all results.
        if (mSingleMeasurements.size() > 0) {
            //If the first measurement stored was already checked against the guideline
            if (mSingleMeasurements.get(0).isChecked()) {
                checkAccordingToGuideline();
            }
            // If the first measurement is not yet checked, the result from the last threshold
            // check is reused. It starts as false, giving 3.
            return mBelowThreshold ? 1 : 3;
        }
        // An empty sequence asks for one measurement, so the first can be taken before the
        // threshold is known.
        return 1;
    }

    /**
     * Checks whether or not the measurement is valid according to the underlying directive
     */
    @Override
    public void checkAccordingToGuideline() {
        // The parent check runs first. Its mean-measurement decision uses the directive's
        // repetition count stored at construction, not the 1-or-3 count from this class.
        super.checkAccordingToGuideline();
        thresholdCheck();
    }

    /**
     * Checks if the values of the first measurement stay below the threshold fraction of every applicable limit.
     */
    private void thresholdCheck() {
        TestPointType type = (getLocation() != null) ? getLocation().getType() : QuickMeasurementTestPointType.NotSpecified;

        //Checks for every applicable rule with a limit if its value is below the threshold fraction of the limit
        boolean belowThreshold = true;
        // Requires a directive and at least one single measurement, because both are accessed
        // without checks below.
        for (Rule r : mDirective.getRules()) {
            if (!r.isApplicable(type) || !(r instanceof ParameterRule)) {
                continue;
            }

            ForceParameter parameter = ((ParameterRule) r).getParameter();

            // Rules without a limit cannot be compared and do not affect the outcome.
            if (Double.isNaN(parameter.getLimit())) {
                continue;
            }

            //Calculates the value of the rule
            double value = parameter.calculate(mSingleMeasurements.get(0).getDataAsArray(), mSingleMeasurements.get(0).getSampleRate());
            //Checks if the current value is below the threshold fraction of the limit defined by the rule
            if (value >= mThreshold * parameter.getLimit()) {
                //When at least one applicable rule value is above the threshold, then at least 3 measurements are required
                belowThreshold = false;
                break;
            } else {
                Log.d(TAG, "Calculated value: " + value + " is below 90% of limit: " + mThreshold * parameter.getLimit());
            }
        }
        mBelowThreshold = belowThreshold;
    }
}
