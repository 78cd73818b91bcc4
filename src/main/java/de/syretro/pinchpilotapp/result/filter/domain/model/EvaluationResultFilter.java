/*
 * Filter on the evaluation result of a measurement, with OK as the default choice.
 */
package de.syretro.pinchpilotapp.result.filter.domain.model;

import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;

import java.util.Arrays;

public class EvaluationResultFilter extends ResultFilter{
    private MeasurementResultType mMeasurementResultType;

    private boolean mIsValid;

    public EvaluationResultFilter(FilterType filterType, MeasurementResultType measurementType) {
        super(filterType);
        // values() holds every constant, so any non-null argument passes. Only null makes the
        // filter invalid and leaves mMeasurementResultType null.
        boolean isValidFilterType = Arrays.asList(MeasurementResultType.values()).contains(measurementType);

        if (isValidFilterType){
            mMeasurementResultType = measurementType;
            mIsValid = true;
        } else {
            mIsValid = false;
        }

    }

    /**
     * The filterType is passed through unchanged, so the caller decides which type the filter
     * reports.
     */
    public static ResultFilter getStandardInstance(FilterType filterType) {
        return new EvaluationResultFilter(filterType, MeasurementResultType.OK);
    }

    @Override
    public Object[] getObjectsForLabelString() {
        Object []ret = new Object[1];
        // May hold null when the filter was built invalid.
        ret[0] = mMeasurementResultType;
        return ret;
    }

    @Override
    public boolean isValid() {
        return mIsValid;
    }

    public MeasurementResultType getMeasurementResultType() {
        return mMeasurementResultType;
    }
}
