/*
 * Loads the stored sequence of a result into ResultCache and announces it with a
 * ChosenResultChangedEvent. The result id comes from the request or, when that is null, from the
 * cache's current selection. That id becomes the new selection before ForceMeterDataSource is
 * queried. The callback answers once. The event is posted after a load succeeds or fails and when
 * no id is available, but not when a running live measurement blocks loading.
 */
package de.syretro.pinchpilotapp.result.base.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.StoredSequence;
import de.syretro.pinchpilotapp.result.base.data.ResultCache;
import de.syretro.pinchpilotapp.result.base.domain.event.ChosenResultChangedEvent;

import org.greenrobot.eventbus.EventBus;

public class LoadMeasurement extends ExtendedUseCase<LoadMeasurement.RequestValues, LoadMeasurement.ResponseValue, LoadMeasurement.Error> {
    private final ResultCache mResultCache;
    private final MeasurementValueCache mMeasurementCache;
    private final ForceMeterDataSource mSource;

    public LoadMeasurement(ForceMeterDataSource source, ResultCache resultCache, MeasurementValueCache measurementCache) {
        mResultCache = resultCache;
        mMeasurementCache = measurementCache;
        mSource = source;
    }

    @Override
    protected void executeUseCase(final RequestValues requestValues) {
        // Stored results are not loaded while a live measurement runs, so this branch returns
        // before any cache update or event.
        if (mMeasurementCache.isLiveMeasurementRunning()) {
            getUseCaseCallback().onError(new Error(Error.NO_DATA_WHILE_LIVE));
            return;
        }
        if (requestValues.getResultId() != null || mResultCache.getSelectedId() != null) {
            // The request id wins over the selection: a request for 5 while 7 is selected loads 5
            // and makes it the selection, and a null request while 7 is selected loads 7.
            final long sId = requestValues.getResultId() != null ? requestValues.getResultId() : mResultCache.getSelectedId();
            if (mResultCache.getSelectedId() == null || mResultCache.getSelectedId() != sId) {
                mResultCache.setSelectedId(sId);
            }
            loadCurrentMeasurementFromSource(sId);

        } else {
            // Posting only when a subscriber exists skips events nobody listens to; the event is
            // still sent here so listeners learn that nothing could be loaded.
            if (EventBus.getDefault().hasSubscriberForEvent(ChosenResultChangedEvent.class))
                EventBus.getDefault().post(new ChosenResultChangedEvent());
            getUseCaseCallback().onError(new Error(Error.COULD_NOT_LOAD_DATA));
        }
    }


    private void loadCurrentMeasurementFromSource(final long sId) {
        mSource.getMeasurement(sId, new ForceMeterDataSource.GetMeasurementCallback() {

            @Override
            public void onGetMeasurementLoaded(StoredSequence measurement) {
                // The sequence is cached before the callback and the event, so any receiver that
                // reads ResultCache already sees the new sequence.
                mResultCache.setSequence(measurement);
                getUseCaseCallback().onSuccess(new ResponseValue(measurement));
                if (EventBus.getDefault().hasSubscriberForEvent(ChosenResultChangedEvent.class))
                    EventBus.getDefault().post(new ChosenResultChangedEvent());
            }

            @Override
            public void onDataNotAvailable() {
                // The selection set earlier stays in place even though its data could not be
                // loaded.
                getUseCaseCallback().onError(new Error(Error.COULD_NOT_LOAD_DATA));
                if (EventBus.getDefault().hasSubscriberForEvent(ChosenResultChangedEvent.class))
                    EventBus.getDefault().post(new ChosenResultChangedEvent());
            }
        });
    }

    public static final class RequestValues implements ExtendedUseCase.RequestValues {

        private final Long mResultId;

        /**
         * A null id means the current selection in ResultCache is used.
         */
        public RequestValues(final Long resultId) {
            mResultId = resultId;
        }

        Long getResultId() {
            return mResultId;
        }
    }

    public static final class Error implements ExtendedUseCase.Error {
        public static final String NO_DATA_AVAILABLE = "no_data",
                NO_DATA_WHILE_LIVE = "live", COULD_NOT_LOAD_DATA = "load_error";
        private final String mError;

        public Error(final String error) {
            mError = error;
        }

        public String getError() {
            return mError;
        }
    }

    public final static class ResponseValue implements ExtendedUseCase.ResponseValue {

        private final StoredSequence mSequence;

        public ResponseValue(final StoredSequence sequence) {
            mSequence = sequence;
        }

        public StoredSequence getMeasurementSequence() {
            return mSequence;
        }
    }
}
