/*
 * Deletes a customer as an owner record through ForceMeterDataSource, but never the default owner.
 * A customer whose database id equals Owner.DEFAULT_OWNER's id is rejected at once with
 * ERROR_DEFAULT_OBJECT. Any other customer goes to deleteOwner, whose callback ends in success
 * with a null response or in ERROR_GENERIC.
 */
package de.syretro.pinchpilotapp.settings.closure.domain;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;

/**
 * A {@link ExtendedUseCase} which deletes a customer from data source.
 */
public class DeleteCustomer extends ExtendedUseCase<DeleteCustomer.RequestValues,
        DeleteCustomer.ResponseValue, DeleteCustomer.Error> {

    // public constants
    public static final String ERROR_GENERIC = "unknown";
    /**
     * EditCustomerPresenter compares these keys to choose between the not-permitted message and
     * the generic failure message.
     */
    public static final String ERROR_DEFAULT_OBJECT = "defaultobject";

    /**
     * Data source to write into database
     */
    private final ForceMeterDataSource mMeasurementDataSource;

    /**
     * Default constructor
     * @param measurementDataSource Data source to write into database
     */
    public DeleteCustomer(ForceMeterDataSource measurementDataSource) {
        mMeasurementDataSource = measurementDataSource;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        // A customer with a null database id does not equal the default id and is therefore passed
        // to deleteOwner.
        if (Owner.DEFAULT_OWNER.getId().equals(values.getCustomer().getDatabaseId())) {
            getUseCaseCallback().onError(new Error(DeleteCustomer.ERROR_DEFAULT_OBJECT));
        } else {
            mMeasurementDataSource.deleteOwner(values.getCustomer(),
                    new ForceMeterDataSource.DeleteCallback() {
                        @Override
                        public void onDeleteSuccess() {
                            // A null response is passed on, and EditCustomerPresenter's success
                            // handler does not read it.
                            getUseCaseCallback().onSuccess(null);
                        }

                        @Override
                        public void onDeleteFailed() {
                            // The data source gives no reason for a failure, so only the generic
                            // key is reported.
                            getUseCaseCallback().onError(new DeleteCustomer.Error(ERROR_GENERIC));
                        }
                    });
        }
    }

    public static class Error implements ExtendedUseCase.Error {
        private final String errorKey;

        /**
         * Standard constructor to set the error key
         *
         * @param key Error key
         */
        public Error(String key) {
            errorKey = key;
        }

        public String getErrorKey() {
            return errorKey;
        }
    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {
        // Nothing
    }

    /**
     * Holds the customer whose database id is checked and which is then passed to deleteOwner.
     */
    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final Customer mCustomer;

        /**
         * Default constructor
         *
         * @param customer Customer to delete
         */
        public RequestValues(final Customer customer) {
            mCustomer = customer;
        }

        public Customer getCustomer() {
            return mCustomer;
        }
    }

}
