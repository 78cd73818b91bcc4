package de.syretro.pinchpilotapp.settings.operator.domain.usecases;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.settings.domain.User;

/**
 * Loads one operator by database id and passes it on through the callback; the operator may be
 * null.
 */
public class LoadOperator extends UseCase
        <LoadOperator.RequestValues, LoadOperator.ResponseValue> {

    private final ForceMeterDataSource mSource;

    public LoadOperator(final ForceMeterDataSource source) {
        mSource = source;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // The data source decides what an unknown id yields. Both outcomes are forwarded
        // unchanged.
        mSource.loadOperator(requestValues.getId(), new ForceMeterDataSource.GetOperatorCallback() {
            @Override
            public void onOperatorLoaded(User operator) {
                // Everything is okay, call on success
                getUseCaseCallback().onSuccess(new ResponseValue(operator));
            }

            @Override
            public void onLoadingFailed() {
                // An error occurred, inform the useCaseCallback
                getUseCaseCallback().onError();
            }
        });
    }

    /**
     * Request values for this useCase, the id of the operator to load
     */
    public static class RequestValues implements UseCase.RequestValues {


        /**
         * A primitive, so every request carries an id and a null id cannot be stored.
         */
        private final long id;

        /**
         * Constructor
         *
         * @param id id of the operator to load
         */
        public RequestValues(final long id) {
            this.id = id;
        }


        /**
         * @return id of the operator which should be loaded
         */
        long getId() {
            return id;
        }
    }

    /**
     * Contains the loaded operator.
     */
    public static class ResponseValue implements UseCase.ResponseValue {


        private final User operator;

        /**
         * Constructor
         *
         * @param operator loaded operator
         */
        ResponseValue(final User operator) {
            this.operator = operator;
        }


        /**
         * @return operator, can be null
         */
        public User getOperator() {
            return operator;
        }
    }
}
