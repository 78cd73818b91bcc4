/*
 * Stores an operator through the data source and reports the row id it was saved under. The
 * database id decides the path: the default operator's id is refused, a null id inserts a new row,
 * and any other id updates the existing row. Failures are reported as an Error whose key tells
 * these cases apart.
 */
package de.syretro.pinchpilotapp.settings.operator.domain.usecases;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.dao.Operator;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.settings.domain.User;

public class SaveOperator extends ExtendedUseCase
        <SaveOperator.RequestValues, SaveOperator.ResponseValue, SaveOperator.Error> {

    /**
     * Error keys carried by Error. The presenter checks only ERROR_DEFAULT_OBJECT and treats the
     * other two as a plain failed save.
     */
    public static final String ERROR_DEFAULT_OBJECT = "defaultobject";
    public static final String ERROR_INSERT = "Error on insert";
    public static final String ERROR_UPDATE = "Error on update";
    private final ForceMeterDataSource mSource;

    public SaveOperator(final ForceMeterDataSource source) {
        mSource = source;
    }

    @Override
    protected void executeUseCase(final SaveOperator.RequestValues requestValues) {
        // The default-operator check comes first, so its id never reaches the update branch.
        // equals is called on the default id, so a null database id passes through to the insert
        // branch.
        if (Operator.DEFAULT_OPERATOR.getId().equals(requestValues.getUser().getDatabaseId())) {
            // Requested update of default object
            getUseCaseCallback().onError(new Error(ERROR_DEFAULT_OBJECT));
        } else if (requestValues.getUser().getDatabaseId() == null) {
            // Database ID is null -> insert
            mSource.storeOperator(requestValues.getUser(), new ForceMeterDataSource.InsertCallback() {
                @Override
                public void onInsertSuccessful(Long id) {
                    // The data source supplies the newly assigned id, which the presenter then
                    // stores on the operator.
                    getUseCaseCallback().onSuccess(new ResponseValue(id));
                }

                @Override
                public void onInsertFailed() {
                    getUseCaseCallback().onError(new Error(ERROR_INSERT));
                }
            });
        } else {
            // Database ID is not null -> update
            mSource.updateOperator(requestValues.getUser(), new ForceMeterDataSource.UpdateCallback() {
                @Override
                public void onUpdateSuccessful() {
                    // An update keeps the row id, so the operator's existing id is reported back.
                    getUseCaseCallback().onSuccess(
                            new ResponseValue(requestValues.getUser().getDatabaseId()));
                }

                @Override
                public void onUpdateFailed() {
                    getUseCaseCallback().onError(new Error(ERROR_UPDATE));
                }
            });
        }
    }

    /**
     * Request values for this useCase, the operator to save
     */
    public static class RequestValues implements ExtendedUseCase.RequestValues {


        private final User user;

        /**
         * Constructor
         *
         * @param user user to be saved
         */
        public RequestValues(final User user) {
            this.user = user;
        }


        /**
         * @return operator which should be saved
         */
        public User getUser() {
            return user;
        }
    }

    /**
     * Contains the result as the id of the saved operator.
     */
    public static class ResponseValue implements ExtendedUseCase.ResponseValue {


        /**
         * Id of the saved row, either newly inserted or the one that was updated.
         */
        private final Long id;

        public ResponseValue(final Long id) {
            this.id = id;
        }


        public Long getId() {
            return id;
        }
    }

    /**
     * Error which indicates any problem.
     */
    public static class Error implements ExtendedUseCase.Error {


        /**
         * One of the ERROR_ constants declared above.
         */
        private final String errorKey;

        /**
         * Constructor
         *
         * @param errorKey key which indicates the error
         */
        public Error(String errorKey) {
            this.errorKey = errorKey;
        }


        public String getErrorKey() {
            return errorKey;
        }
    }
}
