/*
 * Gathers closures, closure types and owners in three chained loads and delivers all three lists
 * in one response. Each load starts only inside the previous load's success callback, so the steps
 * run in a fixed order and onSuccess fires only after all three have succeeded. A failure at any
 * step calls onError, and the later loads never start. The lists are collected in a response
 * object owned by the use case instance.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTestType;

import java.util.List;

/**
 * UseCase that loads all closures.
 *
 */
public class LoadClosures extends UseCase<LoadClosures.RequestValues, LoadClosures.ResponseValue> {
    private final ForceMeterDataSource mForceMeterDataSource;
    /**
     * Created once per use case instance and reused by every execution, so each run overwrites the
     * lists set by the one before. After a failure, lists from earlier steps or earlier runs
     * remain in it.
     */
    private ResponseValue response = new ResponseValue();

    public LoadClosures(ForceMeterDataSource dataSource) {
        this.mForceMeterDataSource = dataSource;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        mForceMeterDataSource.loadClosures(new ForceMeterDataSource.LoadClosuresCallback() {
            @Override
            public void onClosuresLoaded(List<UnitUnderTest> closures) {
                // Stored right away so the nested callbacks can add the other lists to the same
                // object.
                response.setClosures(closures);
                // second, load the closure types
                mForceMeterDataSource.loadClosureTypes(new ForceMeterDataSource.LoadClosureTypesCallback(){
                    @Override
                    public void onClosureTypesLoaded(List<UnitUnderTestType> types) {
                        response.setTypes(types);
                        //third, load the owners
                        mForceMeterDataSource.loadOwners(new ForceMeterDataSource.LoadOwnersCallback() {
                            @Override
                            public void onOwnersLoaded(List<Customer> customers) {
                                response.setCustomers(customers);
                                // Reached only when all three loads have succeeded, so every list
                                // in the response comes from this run.
                                getUseCaseCallback().onSuccess(response);
                            }

                            @Override
                            public void onLoadingFailed() {
                                getUseCaseCallback().onError();
                            }
                        });
                    }
                    @Override
                    public void onLoadingFailed() {
                        // The closures are already stored in the response at this point, but they
                        // are not delivered.
                        getUseCaseCallback().onError();
                    }
                });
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
         * All three start null and stay null until the matching load succeeds.
         */
        private List<UnitUnderTest> mClosures;
        private List<UnitUnderTestType> mTypes;
        private List<Customer> mCustomers;

        /**
         * Takes no arguments; the lists are filled through the setters as each load completes.
         */
        public ResponseValue() {
        }

        public void setClosures(List<UnitUnderTest> mClosures) {
            this.mClosures = mClosures;
        }

        public void setTypes(List<UnitUnderTestType> mTypes) {
            this.mTypes = mTypes;
        }

        public void setCustomers(List<Customer> mCustomers) {
            this.mCustomers = mCustomers;
        }

        public List<Customer> getCustomers() {
            return mCustomers;
        }

        public List<UnitUnderTest> getClosures() {
            return mClosures;
        }

        public List<UnitUnderTestType> getTypes() {
            return mTypes;
        }
    }
}
