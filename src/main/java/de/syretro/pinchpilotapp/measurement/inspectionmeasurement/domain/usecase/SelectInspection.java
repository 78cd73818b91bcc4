/*
 * Switches the current inspection in the sequence cache and records it as the last inspection in
 * the preferences, but only while the cached session allows a change. The outcome reaches the
 * callback in one of two forms. A ResponseValue holds the inspection that was current before the
 * call, and an Error carries an InspectionError value.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import android.util.Log;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;

/**
 * Selects a new inspection if no unsaved or running measurement exists.
 */
public class SelectInspection extends ExtendedUseCase<SelectInspection.RequestValues, SelectInspection.ResponseValue, SelectInspection.Error> {

    private static final String TAG = "SelectInspectUC";

    private final MeasurementSequenceCache mMeasurementSequenceCache;

    private final MeasurementPreferenceCache mMeasurementPreferenceCache;

    public SelectInspection(final MeasurementSequenceCache measurementSequenceCache,
                            final MeasurementPreferenceCache measurementPreferenceCache) {
        mMeasurementSequenceCache = measurementSequenceCache;
        mMeasurementPreferenceCache = measurementPreferenceCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Read before any change so that the response can report the previous inspection.
        Inspection oldInspection = mMeasurementSequenceCache.getInspection();

        if (requestValues.getInspection() != null) {
            // Selecting the inspection that is already current skips the guard and all writes and
            // still succeeds.
            if (!requestValues.getInspection().equals(oldInspection)) {
                // Check if a measurement is currently running and successive measurements are available
                if (mMeasurementSequenceCache.getActiveMeasurementSequence() != null &&
                        mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurementAreSaved() &&
                        mMeasurementSequenceCache.getFinishedMeasurementLocations().size() == 0 &&
                        !mMeasurementSequenceCache.isMeasurementSequenceActive()) {
                    // measurement start should no longer be possible once one measurement was started
                    if (mMeasurementPreferenceCache.getPreferences() != null) {
                        // Preferences may not be loaded yet; in that case only the sequence cache
                        // is updated and the choice is not stored as the last inspection.
                        mMeasurementPreferenceCache.getPreferences().setLastInspection(requestValues.getInspection());
                    }
                    Log.d(TAG, "New inspection selected:" + requestValues.getInspection());
                    // The new inspection becomes current in the sequence cache, while the response
                    // below still carries oldInspection.
                    mMeasurementSequenceCache.setInspection(requestValues.getInspection());
                } else {
                    // Notify the user that no inspection can be selected at this time
                    getUseCaseCallback().onError(new Error(InspectionError.UNFINISHED_INSPECTION_ERROR));
                    // Returns so that the shared onSuccess below is not sent as well as the error.
                    return;
                }
            }
            // Reached both for an unchanged inspection and after a successful switch: switching
            // from A to B reports A, and selecting A again also reports A.
            getUseCaseCallback().onSuccess(new ResponseValue(oldInspection));
        } else {
            // A null request is rejected before the cache is touched.
            getUseCaseCallback().onError(new Error(InspectionError.NO_INSPECTION_ERROR));
        }
    }

    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final Inspection inspection;

        public RequestValues(final Inspection inspection) {
            this.inspection = inspection;
        }

        public Inspection getInspection() {
            return inspection;
        }
    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {

        private final Inspection mInspection;

        public ResponseValue(final Inspection inspection) {
            mInspection = inspection;
        }

        public Inspection getInspection() {
            return mInspection;
        }
    }

    /**
     * UNFINISHED_INSPECTION_ERROR means the session guard blocked the change; NO_INSPECTION_ERROR
     * means the request held no inspection.
     */
    public static enum InspectionError {
        UNFINISHED_INSPECTION_ERROR,
        NO_INSPECTION_ERROR
    }

    public static class Error implements ExtendedUseCase.Error {

        private final InspectionError errorCode;

        public Error(InspectionError errorId) {
            this.errorCode = errorId;
        }

        public InspectionError getErrorCode() {
            return errorCode;
        }
    }

}
