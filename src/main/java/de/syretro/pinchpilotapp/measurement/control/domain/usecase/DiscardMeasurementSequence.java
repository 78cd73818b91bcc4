/*
 * Throws away the cached measurement values and the active sequence, but only while no live
 * measurement is running. A running measurement ends the call with onError and leaves both caches
 * untouched. Otherwise the values are reset before the sequence, and onSuccess is sent with a null
 * response.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import android.util.Log;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;

public class DiscardMeasurementSequence extends UseCase<DiscardMeasurementSequence.RequestValues, DiscardMeasurementSequence.ResponseValue> {
    private final static String TAG = "DiscardMeasSeqUC";

    private final MeasurementValueCache mMeasurementValueCache;
    private final MeasurementSequenceCache mMeasurementSequenceCache;

    public DiscardMeasurementSequence(MeasurementValueCache mMeasurementValueCache,
                                      MeasurementSequenceCache mMeasurementSequenceCache) {
        this.mMeasurementValueCache = mMeasurementValueCache;
        this.mMeasurementSequenceCache = mMeasurementSequenceCache;
    }

    @Override
    protected void executeUseCase(RequestValues values) {
        if(mMeasurementValueCache.isLiveMeasurementRunning()) {
            Log.d(TAG, "executeUseCase: measurement still running - cannot discard");
            getUseCaseCallback().onError();
            return;
        }

        mMeasurementValueCache.resetMeasurementValues();
        mMeasurementSequenceCache.resetActiveMeasurementSequence();

        // The success response is null, so callers must not read from it; ResponseValue is not
        // constructed here.
        getUseCaseCallback().onSuccess(null);
    }

    public static class RequestValues implements UseCase.RequestValues {
        public RequestValues() {
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        public ResponseValue() {
        }
    }
}
