/*
 * Loads the operator whose id is stored in the cached measurement preferences. It reports an error
 * when no preferences are cached or when the data source fails to load. A successful response can
 * carry a null operator, which callers have to handle.
 */
package de.syretro.pinchpilotapp.settings.operator.domain.usecases;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.settings.domain.User;

public class LoadOperatorFromPreference extends UseCase
        <LoadOperatorFromPreference.RequestValues, LoadOperatorFromPreference.ResponseValue> {

    private final ForceMeterDataSource mSource;

    /**
     * Cache that supplies the preferences holding the current operator's id.
     */
    private final MeasurementPreferenceCache mCache;

    public LoadOperatorFromPreference(final ForceMeterDataSource source,
                                      final MeasurementPreferenceCache cache) {
        mSource = source;
        mCache = cache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Without cached preferences there is no id to load, so the use case fails at once and
        // returns before the data source is queried.
        if (mCache.getPreferences() == null) {
            // An error occurred, inform the useCaseCallback
            getUseCaseCallback().onError();
            return;
        }
        // The preferences are read a second time here, so the null check above has to stay in
        // front of this call.
        mSource.loadOperator(mCache.getPreferences().getUserId(),
                new ForceMeterDataSource.GetOperatorCallback() {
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
     * Request values for this useCase, no values needed
     */
    public static class RequestValues implements UseCase.RequestValues {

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
        public ResponseValue(final User operator) {
            // The operator may be null when the data source reports success without finding one.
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
