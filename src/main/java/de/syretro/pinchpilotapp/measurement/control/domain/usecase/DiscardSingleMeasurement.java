/*
 * Drops the last single measurement of the active sequence and clears the live values cache, then
 * resets the sequence's mean measurement. Without an active sequence it reports onError.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;

public class DiscardSingleMeasurement extends UseCase<DiscardSingleMeasurement.RequestValues, DiscardSingleMeasurement.ResponseValue> {
    private final MeasurementSequenceCache mMeasurementSequenceCache;
    private final MeasurementValueCache mMeasurementValueCache;


    public DiscardSingleMeasurement(MeasurementValueCache measurementValueCache,
                                    MeasurementSequenceCache measurementSequenceCache) {
        this.mMeasurementValueCache = measurementValueCache;
        this.mMeasurementSequenceCache = measurementSequenceCache;
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        // The value cache is cleared before the null check, so it is emptied even when there is no
        // active sequence and onError follows.
        mMeasurementValueCache.resetMeasurementValues();
        if (mMeasurementSequenceCache.getActiveMeasurementSequence() == null) {
            getUseCaseCallback().onError();
            return;
        }

        // Discarding comes before the mean reset, so the reset runs on the already shortened
        // sequence.
        mMeasurementSequenceCache.discardLastSingleMeasurement();
        mMeasurementSequenceCache.getActiveMeasurementSequence().resetMeanMeasurement();
        // Success carries a null response rather than a ResponseValue.
        getUseCaseCallback().onSuccess(null);
    }


    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
