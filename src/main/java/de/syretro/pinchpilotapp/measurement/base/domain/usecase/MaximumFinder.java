/*
 * Looks up the current maximum reading and reports it through the callback. While a live
 * measurement runs, the maximum comes from the value cache. Otherwise it is the maximum of the
 * active sequence's last measurement. The value found is written back into the value cache, so
 * that cache holds it afterwards in both cases. If no maximum is found, an error is reported.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;

public class MaximumFinder extends UseCase<MaximumFinder.RequestValues, MaximumFinder.ResponseValue> {

    private final MeasurementSequenceCache mMeasurementSequenceCache;
    private final MeasurementValueCache mMeasurementValueCache;

    public MaximumFinder(MeasurementSequenceCache measurementSequenceCache, MeasurementValueCache measurementValueCache) {
        mMeasurementSequenceCache = measurementSequenceCache;
        mMeasurementValueCache = measurementValueCache;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {

        MeasurementValue maximum = null;

        if (!mMeasurementValueCache.isLiveMeasurementRunning()) {
            // Without a last measurement, maximum stays null and the callback reports an error.
            if (mMeasurementSequenceCache.getActiveMeasurementSequence().getLastMeasurement() != null) {
                maximum = mMeasurementSequenceCache.getActiveMeasurementSequence().getLastMeasurement().getMax();
            }
        } else {
            maximum = mMeasurementValueCache.getMaxValue();
        }

        if (maximum != null) {

            // In the non-live case this copies the last measurement's maximum into the value
            // cache. Afterwards the value cache and the sequence agree on the maximum.
            mMeasurementValueCache.setMaxValue(maximum);

            getUseCaseCallback().onSuccess(new ResponseValue(maximum));
        } else {
            getUseCaseCallback().onError();
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        private final MeasurementValue maximum;

        public ResponseValue(MeasurementValue maximum) {
            this.maximum = maximum;
        }

        public MeasurementValue getMaximum() {
            return maximum;
        }
    }
}
