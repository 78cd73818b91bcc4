/*
 * Saves a customer as an owner record through ForceMeterDataSource, refusing the default owner. If
 * the database id equals Owner.DEFAULT_OWNER's id, the use case fails with ERROR_DEFAULT_OBJECT
 * and the data source is not called. Otherwise saveOwner either inserts or updates and reports the
 * row id in a ResponseValue with an update flag, or fails with ERROR_INSERT. EditCustomerPresenter
 * stores the returned id on its customer and picks the message from the flag.
 */
package de.syretro.pinchpilotapp.settings.closure.domain;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.dao.Owner;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.Customer;

/**
 * A {@link ExtendedUseCase} which saves a customer into data source.
 */
public class SaveCustomer extends ExtendedUseCase<SaveCustomer.RequestValues,
        SaveCustomer.ResponseValue, SaveCustomer.Error> {

    // public constants
    public static final String ERROR_INSERT = "Error on insert";
    /**
     * EditCustomerPresenter shows the not-permitted message for ERROR_DEFAULT_OBJECT and the
     * save-failed message for ERROR_INSERT or any other key.
     */
    public static final String ERROR_DEFAULT_OBJECT = "defaultobject";

    /**
     * Data source to write into database
     */
    private final ForceMeterDataSource mSource;

    /**
     * Default constructor
     * @param source Data source to write into database
     */
    public SaveCustomer(ForceMeterDataSource source) {
        mSource = source;
    }

    @Override
    protected void executeUseCase(final RequestValues values) {
        // A new customer has a null database id, so it never matches the default and goes to
        // saveOwner.
        if (Owner.DEFAULT_OWNER.getId().equals(values.getCustomer().getDatabaseId())) {
            getUseCaseCallback().onError(new Error(SaveCustomer.ERROR_DEFAULT_OBJECT));
        } else {
            // saveOwner chooses between insert and update and calls the matching callback.
            mSource.saveOwner(values.getCustomer(), new ForceMeterDataSource.SaveOwnerCallback() {
                @Override
                public void onSaveSuccessful(long id) {
                    // An insert reports isUpdate false, with the id of the new row.
                    getUseCaseCallback().onSuccess(new ResponseValue(
                            id, false));
                }

                @Override
                public void onUpdateSuccessful(long id) {
                    // An update reports isUpdate true, with the id of the existing row.
                    getUseCaseCallback().onSuccess(new ResponseValue(
                            id, true));
                }

                @Override
                public void onSaveFailed() {
                    // ERROR_INSERT is used for every data source failure, including failed
                    // updates.
                    getUseCaseCallback().onError(
                            new Error(ERROR_INSERT));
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

    /**
     * The id is boxed from the callback's long. The presenter copies it into
     * Customer.setDatabaseId.
     */
    public static class ResponseValue implements ExtendedUseCase.ResponseValue {
        private final Long mId;
        private final boolean mIsUpdate;

        public ResponseValue(final Long id, boolean isUpdate) {
            mId = id;
            mIsUpdate = isUpdate;
        }

        public Long getId() {
            return mId;
        }

        public boolean isUpdate() {
            return mIsUpdate;
        }
    }

    /**
     * Holds the customer that is checked against the default owner and passed to saveOwner.
     */
    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final Customer mCustomer;

        /**
         * Default constructor
         *
         * @param customer Customer to save
         */
        public RequestValues(final Customer customer) {
            mCustomer = customer;
        }

        public Customer getCustomer() {
            return mCustomer;
        }
    }

}
