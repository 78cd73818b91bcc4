/*
 * Reports a saved flag for the active measurement sequence, reading only the sequence cache and
 * answering through onSuccess on every path.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;

public class CheckIfMeasurementIsSaved extends UseCase<CheckIfMeasurementIsSaved.RequestValues, CheckIfMeasurementIsSaved.ResponseValue> {

    private final MeasurementSequenceCache mMeasurementSequenceCache;

    public CheckIfMeasurementIsSaved(MeasurementSequenceCache measurementSequenceCache) {
        this.mMeasurementSequenceCache = measurementSequenceCache;
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        // True when a sequence exists and either has too few measurements or has its single
        // measurements saved. A sequence still lacking enough measurements therefore reads as
        // saved even if nothing was stored, while having no active sequence at all reads as
        // unsaved.
        boolean saved = mMeasurementSequenceCache.getActiveMeasurementSequence() != null &&
                        (!mMeasurementSequenceCache.getActiveMeasurementSequence().hasEnoughMeasurements() ||
                                mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurementAreSaved());

        getUseCaseCallback().onSuccess(new ResponseValue(saved));
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final boolean mIsSaved;

        public ResponseValue(boolean isSaved) {
            mIsSaved = isSaved;
        }

        public boolean isSaved() { return mIsSaved; }
    }
}
