/*
 * Fetches the customer list from the force meter data source and passes it back to the use case
 * caller. executeUseCase hands a callback to loadOwners: its success method wraps the delivered
 * list in a ResponseValue, and its failure method becomes a bare onError with no detail.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;

import java.util.List;

/**
 * Loads all customers (owners) from the data source.
 */
public class LoadCustomers extends UseCase<LoadCustomers.RequestValues, LoadCustomers.ResponseValue> {

    private final ForceMeterDataSource mMeasurementDataSource;

    public LoadCustomers(final ForceMeterDataSource measurementDataSource) {
        mMeasurementDataSource = measurementDataSource;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {

        // No request fields are read, so the result depends entirely on which callback method
        // loadOwners invokes.
        mMeasurementDataSource.loadOwners(new ForceMeterDataSource.LoadOwnersCallback() {

            @Override
            public void onOwnersLoaded(List<Customer> owners) {
                getUseCaseCallback().onSuccess(new ResponseValue(owners));
            }

            @Override
            public void onLoadingFailed() {
                getUseCaseCallback().onError();
            }
        });
    }

    /**
     * Keeps the list exactly as the data source delivered it, with a plain assignment and no copy,
     * so callers share that list instance.
     */
    public static class ResponseValue implements UseCase.ResponseValue {
        private List<Customer> mCustomers;

        public ResponseValue(final List<Customer> customers) {
            mCustomers = customers;
        }

        public List<Customer> getCustomers() {
            return mCustomers;
        }
    }

    /**
     * Empty because loading customers needs no input.
     */
    public static class RequestValues implements UseCase.RequestValues {

    }

}
