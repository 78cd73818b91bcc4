/*
 * Changes the unit under test of the cached session when the requested unit differs from the
 * active sequence's unit and the session allows a change. On success a unit is returned in a
 * ResponseValue, while a null request or a blocked change gives onError without detail.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;

/**
 * Selects a new unit under test if no unsaved or running measurement exists.
 */
public class SelectUUT extends UseCase<SelectUUT.RequestValues, SelectUUT.ResponseValue> {

    private final MeasurementSequenceCache mMeasurementSequenceCache;

    public SelectUUT(final MeasurementSequenceCache measurementSequenceCache) {
        mMeasurementSequenceCache = measurementSequenceCache;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        if (requestValues.getUnitUnderTest() != null) {
            // Enters the change path when no active sequence exists or its unit differs. The guard
            // below needs an active sequence, though, so with none the request ends in onError.
            if (mMeasurementSequenceCache.getActiveMeasurementSequence() == null
                    || !mMeasurementSequenceCache.getActiveMeasurementSequence().getUnitUnderTest().equals(requestValues.getUnitUnderTest())) {
                // Check if a measurement is currently running and successive measurements are available
                if (mMeasurementSequenceCache.getActiveMeasurementSequence() != null &&
                        mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurementAreSaved() &&
                        mMeasurementSequenceCache.getFinishedMeasurementLocations().size() == 0 &&
                        !mMeasurementSequenceCache.isMeasurementSequenceActive()) {
                    // measurement start should no longer be possible once one measurement was started
                    mMeasurementSequenceCache.setCurrentUUT(requestValues.getUnitUnderTest());
                    // Reads the unit back from the active sequence after setCurrentUUT rather than
                    // echoing the request, so the response shows what the cache holds.
                    getUseCaseCallback().onSuccess(new ResponseValue(mMeasurementSequenceCache.getActiveMeasurementSequence
                            ().getUnitUnderTest()));
                } else {
                    // Notify the user that no measurement object can be selected at this time
                    getUseCaseCallback().onError();
                }
            } else {
                // The requested unit already belongs to the active sequence, so nothing is written
                // and the request is echoed back as success.
                getUseCaseCallback().onSuccess(new ResponseValue(requestValues.getUnitUnderTest()));
            }
        } else {
            // A null unit is rejected without reading the cache.
            getUseCaseCallback().onError();
        }

    }


    public static class ResponseValue implements UseCase.ResponseValue {

        private final UnitUnderTest mUnitUnderTest;

        public ResponseValue(final UnitUnderTest unitUnderTest) {
            mUnitUnderTest = unitUnderTest;
        }

        public UnitUnderTest getUnitUnderTest() {
            return mUnitUnderTest;
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
        private final UnitUnderTest mUnitUnderTest;

        public RequestValues(final UnitUnderTest unitUnderTest) {
            mUnitUnderTest = unitUnderTest;
        }

        public UnitUnderTest getUnitUnderTest() {
            return mUnitUnderTest;
        }
    }

}
