/*
 * Evaluates one force parameter against its limit for each applicable measurement of a sequence,
 * optionally adding a result for the mean across all measurements. Each value passes through
 * getResultForValue, which maps NaN to a not-enough-input failure, a NaN limit to a pass and
 * otherwise compares strictly against the limit.
 */
package de.syretro.pinchpilotapp.guideline.rules;

import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.ForceParameter;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;

import java.util.ArrayList;
import java.util.List;

public class ParameterRule extends Rule {

    private final ForceParameter mParameter;
    /**
     * When set, check appends a mean result at index -1 after the per-measurement results.
     */
    private final boolean mCheckMeanRequired;


    public ParameterRule(ForceParameter param, List<Integer> measurementIndices, boolean mean, List<TestPointType> testPoints) {
        super(measurementIndices,testPoints);
        mParameter = param;
        mCheckMeanRequired = mean;
    }

    @Override
    public List<MeasurementResult> check(ActiveSequence sequence) {
        List<MeasurementResult> results = new ArrayList<>();
        for (Integer i : mApplicableMeasurements) {
            if (i < sequence.getSingleMeasurements().size()) {
                results.add(checkSingle(sequence, i));
            } else {
                // An index with no measurement behind it yields a NaN, failed result carrying no
                // fail message.
                results.add(new MeasurementResult(CheckType.getCheckTypeForParameter(mParameter.getType()), Double.NaN, false, i));
            }
        }
        if (mCheckMeanRequired) {
            results.add(checkMean(sequence));

        }

        return results;
    }

    private MeasurementResult checkSingle(ActiveSequence sequence, int index) {
        // Uses the measurement's own sample rate.
        SingleMeasurement measurement = sequence.getSingleMeasurements().get(index);
        return getResultForValue(mParameter.calculate(measurement.getDataAsArray(), measurement.getSampleRate()), index);
    }

    /**
     * Averages the parameter over every single measurement in the sequence, not only the
     * applicable indices; an empty sequence divides 0 by 0 and so reports not enough input.
     */
    private MeasurementResult checkMean(ActiveSequence sequence) {
        double v = 0;
        for (int i = 0; i < sequence.getSingleMeasurements().size(); i++) {
            v += mParameter.calculate(sequence.getSingleMeasurements().get(i).getDataAsArray(), sequence.getSingleMeasurements().get(i).getSampleRate());
        }
        v /= (double)sequence.getSingleMeasurements().size();

        return getResultForValue(v, -1);
    }

    /**
     * A NaN value means the parameter could not be computed from the data; this is tested before
     * the limit so it always fails.
     */
    private MeasurementResult getResultForValue(double value, int index) {
        if (Double.isNaN(value)) {
            return new MeasurementResult(CheckType.getCheckTypeForParameter(mParameter.getType()), value, false, index, RuleFailMessage.ParamNotEnoughInput);
        } else if (Double.isNaN(mParameter.getLimit())) {
            return new MeasurementResult(CheckType.getCheckTypeForParameter(mParameter.getType()), value, true, index);
        } else if (mParameter.getLimit() > value) {
            return new MeasurementResult(CheckType.getCheckTypeForParameter(mParameter.getType()), value, true, index);
        } else {
            return new MeasurementResult(CheckType.getCheckTypeForParameter(mParameter.getType()), value, false, index, RuleFailMessage.ParamLimitFailed);
        }
    }


    public ForceParameter getParameter() {
        return mParameter;
    }
}
