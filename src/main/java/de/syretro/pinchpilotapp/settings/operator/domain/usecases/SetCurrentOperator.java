/*
 * Marks an operator as the current one by writing its id into the cached measurement preferences.
 * It fails when no preferences are cached. The presenter calls it after each successful save and
 * reads the id back through LoadOperatorFromPreference.
 */
package de.syretro.pinchpilotapp.settings.operator.domain.usecases;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferences;

public class SetCurrentOperator extends UseCase
        <SetCurrentOperator.RequestValues, SetCurrentOperator.ResponseValue> {

    private final MeasurementPreferenceCache mPreferenceCache;

    public SetCurrentOperator(final MeasurementPreferenceCache preferenceCache) {
        mPreferenceCache = preferenceCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The cached preferences may be absent, and without them there is nowhere to store the id.
        MeasurementPreferences prefs = mPreferenceCache.getPreferences();
        if (prefs == null) {
            getUseCaseCallback().onError();
        } else {
            // Writes into the preferences object held by the cache; nothing else is persisted
            // here.
            prefs.setUserId(requestValues.getUserId());
            getUseCaseCallback().onSuccess(null);
        }
    }

    /**
     * Request values for this useCase, the id of the operator to set as current operator
     */
    public static class RequestValues implements UseCase.RequestValues {

        /**
         * A primitive long, so a caller passing a boxed Long has it unboxed when the request is
         * built.
         */
        private final long userId;

        /**
         * Constructor
         *
         * @param userId id of the user to be set as current user
         */
        public RequestValues(final long userId) {
            this.userId = userId;
        }


        public long getUserId() {
            return userId;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {

    }
}
