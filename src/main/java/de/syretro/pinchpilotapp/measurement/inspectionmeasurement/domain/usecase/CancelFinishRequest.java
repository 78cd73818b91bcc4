/*
 * Decides how a request to end the current measurement sequence is answered, reporting a
 * CancelRequestAnswer through the use case callback. A running live measurement blocks everything.
 * In inspection mode, an incomplete inspection is dropped directly only when nothing has been
 * recorded, and a completed one is finished. In any other mode, the sequence is dropped only when
 * it holds no single measurements. Where recorded data exists, the answer is PermitDataLoss and
 * the caches stay untouched, while cancelling and finishing both clear the sequence cache and
 * advance the block number.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.CancelRequestAnswer;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;

/**
 * Handles a request to cancel a measurement sequence.
 *
 */

public class CancelFinishRequest extends UseCase<CancelFinishRequest.RequestValues, CancelFinishRequest.ResponseValue> {
    /**
     * Consulted only to find out whether a live measurement is running; all sequence state lives
     * in the sequence cache.
     */
    private final MeasurementValueCache mMeasurementValueCache;
    private final MeasurementSequenceCache mMeasurementSequenceCache;

    public CancelFinishRequest(MeasurementValueCache valueCache, MeasurementSequenceCache sequenceCache) {
        mMeasurementValueCache = valueCache;
        mMeasurementSequenceCache = sequenceCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        //1. check if live measurement is running
        if (mMeasurementValueCache.isLiveMeasurementRunning()) {
            // Returns before any cache is read or changed, so a live run leaves the sequence and
            // the block number as they were.
            getUseCaseCallback().onSuccess(new ResponseValue(CancelRequestAnswer.LiveNotCancelable));
            return;
        }
        //2. check mode
        if (mMeasurementSequenceCache.getMode() == MeasurementMode.Inspection) {
            //2.1, check if inspection is not yet completed
            if (!mMeasurementSequenceCache.isInspectionCompleted()) {
                //2.1.1, allow cancellation if no unfinished measurement exists and there are no finished locations
                if (mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurements().size() == 0
                        && mMeasurementSequenceCache.getFinishedMeasurementLocations().size() == 0) {
                    cancel();
                } else {
                    // The caches are not changed with this answer. Finished locations alone are
                    // enough to trigger it, even when no single measurements are pending.
                    getUseCaseCallback().onSuccess(new ResponseValue(CancelRequestAnswer.PermitDataLoss));
                }
            } else {
                //2.2, inspection completed, finish
                finish();
            }
        } else {
            //2.3, single measurement
            // permit cancellation if no measurements exist yet.
            if (mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurements().size() == 0) {
                cancel();
            } else {
                // Outside inspection mode, finished locations are not checked; only the active
                // sequence's single measurements count.
                getUseCaseCallback().onSuccess(new ResponseValue(CancelRequestAnswer.PermitDataLoss));
            }
        }
    }

    /**
     * Clears the finished locations and the active sequence before advancing the block number. It
     * reports Canceled only after all three steps, so the callback sees the reset state.
     */
    private void cancel() {
        mMeasurementSequenceCache.resetFinishedMeasurementLocations();
        mMeasurementSequenceCache.resetActiveMeasurementSequence();
        MeasurementPreferenceCache.getInstance().increaseBlockNumber();
        getUseCaseCallback().onSuccess(new ResponseValue(CancelRequestAnswer.Canceled));
    }

    /**
     * Performs the same three steps as cancel; only the reported answer differs.
     */
    private void finish() {
        mMeasurementSequenceCache.resetFinishedMeasurementLocations();
        mMeasurementSequenceCache.resetActiveMeasurementSequence();
        MeasurementPreferenceCache.getInstance().increaseBlockNumber();
        getUseCaseCallback().onSuccess(new ResponseValue(CancelRequestAnswer.finished));
    }

    /**
     * Carries no data; the decision depends entirely on the cache state at execution time.
     */
    public static class RequestValues implements UseCase.RequestValues {

    }

    public static class ResponseValue implements UseCase.ResponseValue {

        /**
         * One of the four answers produced here: LiveNotCancelable, PermitDataLoss, Canceled or
         * finished.
         */
        private final CancelRequestAnswer answer;

        public ResponseValue(CancelRequestAnswer answer) {
            this.answer = answer;
        }

        public CancelRequestAnswer getAnswer() {
            return answer;
        }
    }
}
