/*
 * Loads all closure types from the data source and hands the list unchanged to the callback, or
 * calls onError when loading fails.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;

import java.util.List;

/**
 * UseCase that loads all closure types.
 *
 */
public class LoadClosureTypes extends UseCase<LoadClosureTypes.RequestValues, LoadClosureTypes.ResponseValue>{
    /**
     * The only dependency; all loading work is delegated to it.
     */
    private final ForceMeterDataSource mForceMeterDataSource;

    public LoadClosureTypes(ForceMeterDataSource dataSource) {
        this.mForceMeterDataSource = dataSource;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        mForceMeterDataSource.loadClosureTypes(new ForceMeterDataSource.LoadClosureTypesCallback() {
            @Override
            public void onClosureTypesLoaded(List<UnitUnderTestType> types) {
                getUseCaseCallback().onSuccess(new ResponseValue(types));
            }

            @Override
            public void onLoadingFailed() {
                getUseCaseCallback().onError();
            }
        });
    }

    public static class RequestValues implements UseCase.RequestValues {

    }

    public static class ResponseValue implements UseCase.ResponseValue {
        /**
         * Holds the loaded list as given; no sorting or filtering happens here.
         */
        private List<UnitUnderTestType> mTypes;

        public ResponseValue(List<UnitUnderTestType> mTypes) {
            this.mTypes = mTypes;
        }

        public List<UnitUnderTestType> getTypes() {
            return mTypes;
        }
    }
}
