/*
 * Returns the measurement mode currently stored in the sequence cache through the success
 * callback, with no checks; the request carries no data.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;

public class GetMeasurementMode extends UseCase<GetMeasurementMode.RequestValues, GetMeasurementMode.ResponseValue> {

    private MeasurementSequenceCache mCache;

    public GetMeasurementMode(MeasurementSequenceCache cache) {
        mCache = cache;
    }

    @Override
    protected void executeUseCase(GetMeasurementMode.RequestValues values) {
        // The mode is passed through unchanged, so the caller gets whatever value the cache
        // returns, including null.
        getUseCaseCallback().onSuccess(new ResponseValue(mCache.getMode()));
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        private final MeasurementMode mode;

        public ResponseValue(MeasurementMode mode) {
            this.mode = mode;
        }

        public MeasurementMode getMode() {
            return mode;
        }
    }
}
