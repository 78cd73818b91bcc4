package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * Loads the unit under test with the given id and sets it as the current one.
 */
public class SelectUUTById extends UseCase<SelectUUTById.RequestValues, SelectUUTById.ResponseValue> {

    private static final String TAG = "SelectUutFromIdUC";

    private final MeasurementSequenceCache mMeasurementSequenceCache;
    private final ForceMeterDataSource mMeasurementDataSource;

    public SelectUUTById(final MeasurementSequenceCache measurementSequenceCache,
                         final ForceMeterDataSource measurementDataSource) {

        mMeasurementSequenceCache = measurementSequenceCache;
        mMeasurementDataSource = measurementDataSource;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // Success does not invoke the use case callback; the loaded unit is observed through the
        // sequence cache. A missing unit reports onError.
        mMeasurementDataSource.getMeasurementObject(requestValues.getUutId(), new ForceMeterDataSource.GetMeasurementObjectCallback() {
            @Override
            public void onGetMeasurementObjectLoaded(UnitUnderTest measObject) {
                // Sets the unit without checking for unsaved or running measurements.
                mMeasurementSequenceCache.setCurrentUUT(measObject);
            }

            @Override
            public void onDataNotAvailable() {
                // When no unit is found, the current unit in the cache is left untouched.
                CLog.e(TAG, new Throwable("onDataNotAvailable: no uut with given id available"));
                getUseCaseCallback().onError();
            }
        });
    }

    public static class RequestValues implements UseCase.RequestValues {

        private final long mUutId;

        public RequestValues(final long uutId) {
            mUutId = uutId;
        }

        /**
         * Package-private, so only use cases in this package read the id.
         */
        long getUutId() {
            return mUutId;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }

}
