/*
 * Deletes one company through the data source, but first refuses when the request's company has
 * the default company's id. That refusal, and a delete failure reported by the data source, both
 * reach the use-case callback as an Error holding one of the public keys. A successful delete
 * reports success with no response object.
 */
package de.syretro.pinchpilotapp.settings.company.domain.usecases;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;

public class DeleteCompany extends ExtendedUseCase<DeleteCompany.RequestValues,
        DeleteCompany.ResponseValue, DeleteCompany.Error> {

    /**
     * Error keys that callers can compare against getErrMessage() to tell a default-company
     * refusal from a storage failure.
     */
    public static final String ERROR_DEFAULT = "err_default";
    public static final String ERROR_DATABASE = "err_db";

    private final ForceMeterDataSource mMeasurementDataSource;

    public DeleteCompany(final ForceMeterDataSource mMeasurementDataSource) {
        this.mMeasurementDataSource = mMeasurementDataSource;
    }

    @Override
    protected void executeUseCase(final DeleteCompany.RequestValues requestValues) {
        // A company whose database id is null does not equal the default id, so it is passed on to
        // the data source.
        if (Company.DEFAULT_COMPANY.getId().equals(requestValues.getCompany().getDatabaseId())) {
            getUseCaseCallback().onError(new Error(ERROR_DEFAULT));
            // Returning here keeps the callback from firing a second time through the data source.
            return;
        }

        mMeasurementDataSource.deleteCompany(requestValues.getCompany(), new ForceMeterDataSource.
                DeleteCallback() {
            @Override
            public void onDeleteSuccess() {
                // ResponseValue carries no data, so null is passed, and success handlers must not
                // dereference it.
                getUseCaseCallback().onSuccess(null);
            }

            @Override
            public void onDeleteFailed() {
                getUseCaseCallback().onError(new Error(ERROR_DATABASE));
            }
        });
    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {

    }

    public static class Error implements ExtendedUseCase.Error {
        private final String errMessage;

        public Error(final String errMessage) {
            this.errMessage = errMessage;
        }

        public String getErrMessage() {
            return errMessage;
        }
    }

    public static class RequestValues implements ExtendedUseCase.RequestValues {
        /**
         * Despite the field name, this holds the company to delete, which getCompany() returns.
         */
        private final ExecutingCompany mCustomer;

        public RequestValues(final ExecutingCompany customer) {
            mCustomer = customer;
        }

        public ExecutingCompany getCompany() {
            return mCustomer;
        }
    }
}
