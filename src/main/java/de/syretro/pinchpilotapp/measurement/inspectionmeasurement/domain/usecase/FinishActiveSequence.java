package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;

/**
 * Resets the active measurement sequence and the finished measurement locations.
 *
 */

public class FinishActiveSequence extends UseCase<FinishActiveSequence.RequestValues, FinishActiveSequence.ResponseValue> {


    private static final String TAG = "FinishActiveUC";

    private final MeasurementValueCache mMeasurementValueCache;
    private final MeasurementSequenceCache mMeasurementSequenceCache;

    public FinishActiveSequence(MeasurementValueCache valueCache, MeasurementSequenceCache sequenceCache) {
        mMeasurementValueCache = valueCache;
        mMeasurementSequenceCache = sequenceCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        //check if live measurement is running, don't do anything if it is.
        if (mMeasurementValueCache.isLiveMeasurementRunning()) {
            // Reports onError with no data and leaves both caches as they were.
            getUseCaseCallback().onError();
            return;
        }

        // The block number advances only when finished locations existed. A sequence without
        // finished locations is cleared without a new block. Checked before the reset below,
        // which clears the finished flags too.
        if (mMeasurementSequenceCache.getFinishedMeasurementLocations().size() > 0) {
            mMeasurementSequenceCache.resetFinishedMeasurementLocations();
            MeasurementPreferenceCache.getInstance().increaseBlockNumber();
        }
        //clear everything
        if (mMeasurementSequenceCache.getActiveMeasurementSequence() != null) {
            mMeasurementSequenceCache.resetActiveMeasurementSequence();
        }
        // Success carries no response value, so callers must not read one.
        getUseCaseCallback().onSuccess(null);
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final MeasurementMode newMode;

        public RequestValues(MeasurementMode newMode) {
            this.newMode = newMode;
        }

        public MeasurementMode getNewMode() {
            return newMode;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {

    }
}
