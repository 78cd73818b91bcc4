/*
 * Reports whether a measurement sequence is active, whether its current measurement is finished
 * and whether a live measurement is running. The use case reads both caches synchronously and
 * answers once through its callback. It calls onSuccess with a ResponseValue when the sequence
 * cache holds both an active sequence and an inspection; otherwise it calls onError with no data.
 */
package de.syretro.pinchpilotapp.result.base.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;

public class LoadActiveMeasurement extends UseCase<LoadActiveMeasurement.RequestValues, LoadActiveMeasurement.ResponseValue> {

    /**
     * Use case to check if there is an active measurement sequence with an inspection.
     * If {@link #executeUseCase(RequestValues)} executes successfully it returns
     * a {@link LoadActiveMeasurement.ResponseValue} containing values regarding
     * the active measurement.
     *
     * @param measurementCache MeasurementValueCache
     * @param measurementSequenceCache MeasurementSequenceCache
     */
    private final MeasurementValueCache mMeasurementValueCache;
    private final MeasurementSequenceCache mMeasurementSequenceCache;

    public LoadActiveMeasurement(MeasurementValueCache measurementCache, MeasurementSequenceCache measurementSequenceCache) {
        mMeasurementValueCache = measurementCache;
        mMeasurementSequenceCache = measurementSequenceCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
            ActiveSequence activeSequence = mMeasurementSequenceCache.getActiveMeasurementSequence();
            // An active sequence and an inspection must both be present; if either is null,
            // control falls through to onError.
            if (activeSequence != null && mMeasurementSequenceCache.getInspection() != null) {
                boolean isCurrentMeasurementFinished = false;
                // The measurement counts as finished only when the required number of single
                // measurements has been reached and the last one has been saved. For example, with
                // 3 required, 2 taken gives false even if the last is saved, 3 taken with the last
                // saved gives true, and 3 taken but unsaved gives false. The null check keeps
                // isIsSaved from being called on a missing last measurement, which leaves the flag
                // false.
                if (activeSequence.getSingleMeasurements().size() >= activeSequence.getNoOfRequiredMeasurements() && activeSequence.getLastMeasurement() != null) {
                    isCurrentMeasurementFinished = activeSequence.getLastMeasurement().isIsSaved();
                }
                getUseCaseCallback().onSuccess(
                        new ResponseValue(
                                isCurrentMeasurementFinished,
                                mMeasurementValueCache.isLiveMeasurementRunning(),
                                activeSequence));
                // Returning here keeps onError from firing after a successful answer.
                return;
            }
            getUseCaseCallback().onError();
        }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final boolean isFinished;
        private final boolean mIsLiveMeasurementRunning;
        private final ActiveSequence sequence;

        public ResponseValue(boolean isFinished, boolean isLiveMeasurementRunning, ActiveSequence sequence) {
            this.isFinished = isFinished;
            this.mIsLiveMeasurementRunning = isLiveMeasurementRunning;
            this.sequence = sequence;
        }

        public boolean isLiveMeasurementRunning() {
            return mIsLiveMeasurementRunning;
        }

        /**
         * The value is stored as finished but exposed negated, so callers ask whether the
         * measurement is still open.
         */
        public boolean isNotFinished() {
            return !isFinished;
        }

        public ActiveSequence getSequence() {
            return sequence;
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
    }


}
