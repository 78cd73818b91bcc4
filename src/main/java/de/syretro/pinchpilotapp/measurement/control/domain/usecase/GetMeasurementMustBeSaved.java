/*
 * Reports whether the active measurement sequence in the shared cache still has to be saved,
 * answering through the use case callback with a single boolean.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;

public class GetMeasurementMustBeSaved extends UseCase<GetMeasurementMustBeSaved.RequestValues, GetMeasurementMustBeSaved.ResponseValue> {

    private final MeasurementSequenceCache mCache;

    public GetMeasurementMustBeSaved(MeasurementSequenceCache cache) {
        mCache = cache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The answer is true only when a sequence exists, has enough measurements and its single
        // measurements are not saved yet. The null test comes first so the short-circuiting &&
        // never calls methods on a missing sequence, which makes the result false when nothing is
        // active.
        boolean mustBeSaved = mCache.getActiveMeasurementSequence() != null &&
                mCache.getActiveMeasurementSequence().hasEnoughMeasurements() &&
                !mCache.getActiveMeasurementSequence().getSingleMeasurementAreSaved();

        getUseCaseCallback().onSuccess(new ResponseValue(mustBeSaved));
    }

    public static class RequestValues implements UseCase.RequestValues {
    }


    /**
     * Carries the computed flag back to the caller and cannot be changed after construction.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
        private final boolean mustBeSaved;

        public ResponseValue(boolean mustBeSaved) {
            this.mustBeSaved = mustBeSaved;
        }

        public boolean MustBeSaved() {
            return this.mustBeSaved;
        }
    }
}
