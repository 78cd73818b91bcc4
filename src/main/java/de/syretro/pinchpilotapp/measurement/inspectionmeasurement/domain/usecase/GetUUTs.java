/*
 * Loads every measurable object from the data source and pairs the list with the unit under test
 * to preselect. The preselection comes from the active measurement sequence when the sequence
 * cache holds one, and falls back to the default object otherwise. A failed load is reported
 * through onError.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.List;

/**
 * UseCase that loads all objects that can be measured during a measurement procedure, and
 * in addition also provides the UUT that is currently active if a sequence is active.
 *
 */
public class GetUUTs extends UseCase<GetUUTs.RequestValues, GetUUTs.ResponseValue> {
    private static final String TAG = "GetUUTs";

    private final ForceMeterDataSource mMeasurementDataSource;
    private final MeasurementSequenceCache mMeasurementSequenceCache;

    public GetUUTs(ForceMeterDataSource dataSource, MeasurementSequenceCache measurementSequenceCache) {
        mMeasurementDataSource = dataSource;
        mMeasurementSequenceCache = measurementSequenceCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        mMeasurementDataSource.getMeasurementObjects(new ForceMeterDataSource.GetMeasurementObjectsCallback() {
            @Override
            public void onGetMeasurementObjectsLoaded(List<UnitUnderTest> objects) {
                // The default is set first and overwritten only when an active sequence exists.
                UnitUnderTest uut = UnitUnderTest.getDefaultObject();

                if (mMeasurementSequenceCache.getActiveMeasurementSequence() != null) {
                    // Taken from the sequence as it is; it is not checked against the loaded list.
                    uut = mMeasurementSequenceCache.getActiveMeasurementSequence().getUnitUnderTest();
                } else {
                    CLog.i(TAG, "Sequence cache, not ready yet using default");
                }
                getUseCaseCallback().onSuccess(new ResponseValue(objects, uut));
            }

            @Override
            public void onDataNotAvailable() {
                getUseCaseCallback().onError();
            }
        });
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final List<UnitUnderTest> objects;
        private final UnitUnderTest uut;

        public ResponseValue(List<UnitUnderTest> objects, UnitUnderTest uut) {

            this.objects = objects;
            this.uut = uut;
        }

        public List<UnitUnderTest> getObjects() {
            return objects;
        }

        public UnitUnderTest getUut() {
            return uut;
        }
    }

    /**
     * Package-private and empty, so only code in this package can build a request, and no input is
     * needed.
     */
    static class RequestValues implements UseCase.RequestValues {

    }
}
