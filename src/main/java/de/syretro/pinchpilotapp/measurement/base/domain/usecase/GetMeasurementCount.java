/*
 * Reports how many single measurements the active sequence in the sequence cache holds, together
 * with how many it requires, so a caller can show progress such as 2 of 5. With no active sequence
 * the callback gets an error instead.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;

public class GetMeasurementCount extends UseCase<GetMeasurementCount.RequestValues, GetMeasurementCount.ResponseValue> {

    private final MeasurementSequenceCache mMeasurementSequenceCache;

    public GetMeasurementCount(MeasurementSequenceCache measurementSequenceCache) {
        mMeasurementSequenceCache = measurementSequenceCache;
    }

    @Override
    public void executeUseCase(GetMeasurementCount.RequestValues values) {
        ActiveSequence measurement = mMeasurementSequenceCache.getActiveMeasurementSequence();
        if (measurement == null) {
            getUseCaseCallback().onError();
        } else {
            // count is the size of the single measurement list at call time, and required comes
            // straight from the sequence. The two are not compared here, so deciding whether the
            // sequence is complete is left to the caller.
            getUseCaseCallback().onSuccess(new ResponseValue(measurement.getSingleMeasurements().size(),measurement.getNoOfRequiredMeasurements()));
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        private final int count;
        private final int required;

        ResponseValue(int count, int required) {
            this.count = count;
            this.required = required;
        }

        public int getCount() {
            return count;
        }

        public int getRequired() {
            return required;
        }
    }
}
