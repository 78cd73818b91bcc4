/*
 * Saves one company through the data source, which decides between insert and update. The default
 * company is rejected before the data source is called. Both success paths yield a ResponseValue
 * with the stored id and an isUpdate flag, so callers can tell a new record from an edited one.
 * Any save failure, whether from an insert or an update, is reported as an Error with
 * INSERT_ERROR.
 */
package de.syretro.pinchpilotapp.settings.company.domain.usecases;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.dao.Company;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.settings.company.domain.ExecutingCompany;

public class SaveCompany extends ExtendedUseCase<SaveCompany.RequestValues,
        SaveCompany.ResponseValue, SaveCompany.Error> {

    /**
     * These keys are readable text, unlike DeleteCompany's short codes, so callers must compare
     * against these constants.
     */
    public static final String DEFAULT_ERROR = "Error on default";
    public static final String INSERT_ERROR = "Error on insert";
    private final ForceMeterDataSource mSource;

    public SaveCompany(final ForceMeterDataSource source) {
        mSource = source;
    }

    @Override
    protected void executeUseCase(final SaveCompany.RequestValues requestValues) {
        // The default company cannot be saved. An unsaved company with a null database id does not
        // match, and goes on to be inserted.
        if (Company.DEFAULT_COMPANY.getId().equals(requestValues.getCompany().getDatabaseId())) {
            getUseCaseCallback().onError(new Error(DEFAULT_ERROR));
            return;
        }

        mSource.saveCompany(requestValues.getCompany(), new ForceMeterDataSource.
                SaveCompanyCallback() {
            @Override
            public void onSaveSuccessful(final long id) {
                // An insert gives isUpdate false, while onUpdateSuccessful below gives true. The
                // primitive id is boxed into the Long field.
                getUseCaseCallback().onSuccess(new ResponseValue(id, false));
            }

            @Override
            public void onUpdateSuccessful(long id) {
                getUseCaseCallback().onSuccess(new ResponseValue(id, true));
            }

            @Override
            public void onSaveFailed() {
                getUseCaseCallback().onError(new Error(INSERT_ERROR));
            }
        });
    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {
        private final Long mId;
        private final boolean mIsUpdate;

        public ResponseValue(final Long id, final boolean isUpdate) {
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

    public static class Error implements ExtendedUseCase.Error {
        private final String errorKey;

        public Error(String errorKey) {
            this.errorKey = errorKey;
        }

        public String getErrorKey() {
            return errorKey;
        }
    }

    public static class RequestValues implements ExtendedUseCase.RequestValues {
        private final ExecutingCompany mCompany;

        public RequestValues(final ExecutingCompany customer) {
            mCompany = customer;
        }

        public ExecutingCompany getCompany() {
            return mCompany;
        }
    }

}
