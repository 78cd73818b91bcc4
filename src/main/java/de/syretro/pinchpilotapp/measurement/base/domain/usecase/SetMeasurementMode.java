/*
 * Switches the measurement mode stored in the sequence cache and clears state tied to the old
 * mode. A change is refused with an error while a live measurement runs. Otherwise the active
 * sequence is reset and finished locations are cleared, which also raises the block number in the
 * preferences. Only then is the new mode stored. Asking for the mode already set changes nothing
 * and reports success.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementMode;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;

public class SetMeasurementMode extends UseCase<SetMeasurementMode.RequestValues, SetMeasurementMode.ResponseValue> {

    private final MeasurementSequenceCache mMeasurementSequenceCache;
    private final MeasurementValueCache mMeasurementValueCache;
    private final MeasurementPreferenceCache mMeasurementPreferenceCache;

    public SetMeasurementMode(MeasurementSequenceCache measurementSequenceCache,
                              MeasurementValueCache measurementValueCache,
                              MeasurementPreferenceCache measurementPreferenceCache) {
        mMeasurementSequenceCache = measurementSequenceCache;
        mMeasurementValueCache = measurementValueCache;
        mMeasurementPreferenceCache = measurementPreferenceCache;
    }

    @Override
    protected void executeUseCase(SetMeasurementMode.RequestValues values) {
        MeasurementMode mode = values.getMode();
        // Only a real change triggers the resets below. Requesting the current mode leaves the
        // caches and the block number as they are, even during a live measurement.
        if (mode != mMeasurementSequenceCache.getMode()) {
            // Checked before any reset, so a refused request leaves the sequence, the locations
            // and the mode untouched.
            if (mMeasurementValueCache.isLiveMeasurementRunning()) {
                getUseCaseCallback().onError();
                return;
            }

            if (mMeasurementSequenceCache.getActiveMeasurementSequence() != null) {
                mMeasurementSequenceCache.resetActiveMeasurementSequence();
            }

            // The block number only advances when there were finished locations to discard. Two
            // mode switches with no finished locations in between advance it at most once.
            if (mMeasurementSequenceCache.getFinishedMeasurementLocations().size() > 0) {
                mMeasurementSequenceCache.resetFinishedMeasurementLocations();
                mMeasurementPreferenceCache.increaseBlockNumber();
            }

            // The new mode is stored only after the resets. It is never set while the old mode's
            // sequence or locations are still present.
            mMeasurementSequenceCache.setMode(mode);
        }

        // Success carries a null response, so callers must not read a value from it.
        getUseCaseCallback().onSuccess(null);
    }

    public static class RequestValues implements UseCase.RequestValues {

        private final MeasurementMode mode;

        public RequestValues(MeasurementMode mode) {
            this.mode = mode;
        }

        public MeasurementMode getMode() {
            return mode;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
    }
}
