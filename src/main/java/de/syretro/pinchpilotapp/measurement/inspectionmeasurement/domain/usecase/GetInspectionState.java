/*
 * Reports whether an inspection is in progress, whether it is complete, and which inspection the
 * sequence cache holds. It fails through onError when a live measurement runs or when no active
 * sequence exists. Otherwise it counts pending single measurements and finished locations, and
 * reads the sequence-active flag from the cache, to choose the answer.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;

/**
 * Determines whether an inspection is active and completed, and provides the selected inspection.
 *
 */

public class GetInspectionState extends UseCase<GetInspectionState.RequestValues, GetInspectionState.ResponseValue> {

    private final MeasurementSequenceCache mMeasurementSequenceCache;
    private final MeasurementValueCache mMeasurementValueCache;

    public GetInspectionState(MeasurementSequenceCache measurementSequenceCache, MeasurementValueCache valueCache) {
        mMeasurementSequenceCache = measurementSequenceCache;
        mMeasurementValueCache = valueCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The null check on the sequence here also guards the getSingleMeasurements call below.
        if (mMeasurementValueCache.isLiveMeasurementRunning() || mMeasurementSequenceCache.getActiveMeasurementSequence() == null) {
            getUseCaseCallback().onError();
        } else {
            int measurementsPending = mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurements().size();
            int locationsPending = mMeasurementSequenceCache.getFinishedMeasurementLocations().size();
            boolean sequenceActive = mMeasurementSequenceCache.isMeasurementSequenceActive();
            // Sizes are never negative, so this holds only for a sequence with no measurements, no
            // finished locations and no active flag. That idle case is answered as inactive and
            // complete, whatever the cache's completion flag says. Example: 0 measurements and 2
            // finished locations lead to the else branch, which reports active with completion
            // read from the cache.
            if (measurementsPending <= 0 && locationsPending <= 0 && !sequenceActive) {
                getUseCaseCallback().onSuccess(new ResponseValue(false, true, mMeasurementSequenceCache.getInspection()));
            } else {
                getUseCaseCallback().onSuccess(new ResponseValue(true, mMeasurementSequenceCache.isInspectionCompleted(), mMeasurementSequenceCache.getInspection()));
            }
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final boolean inspectionActive;
        private final Inspection inspection;
        private final boolean inspectionComplete;

        /**
         * The argument order is active, complete, inspection, which differs from the field
         * declaration order. Both flags are booleans, so a swap would not be caught by the
         * compiler.
         */
        public ResponseValue(boolean inspectionActive, boolean inspectionComplete, Inspection inspection) {
            this.inspectionActive = inspectionActive;
            this.inspection = inspection;
            this.inspectionComplete = inspectionComplete;
        }

        public boolean isInspectionActive() {
            return inspectionActive;
        }

        public boolean isInspectionComplete() {
            return inspectionComplete;
        }

        public Inspection getInspection() {
            return inspection;
        }
    }

    /**
     * Carries no data; the answer comes from cache state alone.
     */
    public static class RequestValues implements UseCase.RequestValues {

    }
}
