/*
 * Navigates to the scan screen only when leaving the cached session loses nothing: an active
 * sequence exists, its single measurements are saved, no location is finished and no sequence is
 * running. Otherwise the caller receives an Error carrying openInspectionError.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.OpenNavigator;

/**
 * Opens the scan screen if no unsaved or running measurement exists.
 */
public class OpenScan extends ExtendedUseCase<OpenScan.RequestValues, OpenScan.ResponseValue, OpenScan.Error> {

    /**
     * Error code string handed to callers when the scan screen cannot be opened, for them to
     * compare against.
     */
    public static final String openInspectionError = "openInspErr";

    private final OpenNavigator mNavigator;

    private final MeasurementSequenceCache mCache;

    public OpenScan(final OpenNavigator navigator,
                    final MeasurementSequenceCache measurementCache) {
        mNavigator = navigator;
        mCache = measurementCache;
    }

    @Override
    public void executeUseCase(RequestValues requestValues) {

        // All four conditions must hold; with no active sequence at all the result is false and
        // the scan screen stays closed.
        boolean readyForExit = mCache.getActiveMeasurementSequence() != null && mCache.getActiveMeasurementSequence().getSingleMeasurementAreSaved() &&
                mCache.getFinishedMeasurementLocations().size() == 0 && !mCache.isMeasurementSequenceActive();

        if (readyForExit) {
            // Navigation happens before success is reported, and the response is null.
            mNavigator.openScan();
            getUseCaseCallback().onSuccess(null);
        } else {
            getUseCaseCallback().onError(new Error(openInspectionError));
        }
    }

    public static class RequestValues implements ExtendedUseCase.RequestValues {
    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {

        public ResponseValue() {
        }
    }

    public static class Error implements ExtendedUseCase.Error {

        private final String errorCode;

        public Error(String errorId) {
            this.errorCode = errorId;
        }

        public String getErrorCode() {
            return errorCode;
        }
    }
}
