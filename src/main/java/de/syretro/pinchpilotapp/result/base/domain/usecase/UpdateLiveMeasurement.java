package de.syretro.pinchpilotapp.result.base.domain.usecase;

import com.github.mikephil.charting.data.Entry;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;

import java.util.ArrayList;

/**
 * Reports the current live data points, sampling rate and measurement index while a live
 * measurement runs inside an active sequence.
 */
public class UpdateLiveMeasurement extends UseCase<UpdateLiveMeasurement.RequestValues, UpdateLiveMeasurement.ResponseValue> {

    /**
     * Use case to update a running live measurement (See {@link UseCase} for an explanation
     * of the use case lifecycle). If {@link #executeUseCase(RequestValues)} executes successfully it
     * returns the current live measurement data including additional data regarding the live measurement.
     * If there is no active measurement sequence or no running live measurement it will return with an
     * error without any data.
     *
     * @param measurementCache live measurement data cache
     * @param measurementSequenceCache measurement sequence cache
     */
    private final MeasurementValueCache mValueCache;
    private final MeasurementSequenceCache mSequenceCache;

    public UpdateLiveMeasurement(MeasurementValueCache valueCache, MeasurementSequenceCache sequenceCache) {
        mValueCache = valueCache;
        mSequenceCache = sequenceCache;
    }

    @Override
    protected void executeUseCase(final UpdateLiveMeasurement.RequestValues requestValues) {
        boolean hasActiveSequence = mSequenceCache.isMeasurementSequenceActive();
        // Short-circuiting means the live flag is queried only when a sequence is active. So
        // isLive being true implies an active sequence.
        boolean isLive = hasActiveSequence && mValueCache.isLiveMeasurementRunning();

        // Either condition yields an error with no data. Callers must not expect a response value
        // here.
        if (!hasActiveSequence || !isLive) {
            getUseCaseCallback().onError();
        } else {
            // The entry list is fetched once and passed on as is.
            ArrayList<Entry> entries = mValueCache.getMeasurementValuesAsEntryList();
            getUseCaseCallback().onSuccess(
                    new UpdateLiveMeasurement.ResponseValue(
                            mValueCache.getSamplingRate(),
                            mSequenceCache.getActiveMeasurementSequence().getSingleMeasurements().size(),
                            entries,
                            mValueCache.isLiveMeasurementRunning()));
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final float mDataRate;
        private final int mCurrentMeasurementIndex;
        private final ArrayList<Entry> mDataPoints;
        private final boolean mIsLiveMeasurementRunning;

        public ResponseValue(float dataRate, int currentMeasurementIndex, ArrayList<Entry> dataPoints, boolean isLiveMeasurementRunning) {
            this.mDataRate = dataRate;
            this.mCurrentMeasurementIndex = currentMeasurementIndex;
            this.mDataPoints = dataPoints;
            this.mIsLiveMeasurementRunning = isLiveMeasurementRunning;
        }

        public float getDataRate() {
            return mDataRate;
        }

        public int getCurrentMeasurementIndex() {
            return mCurrentMeasurementIndex;
        }

        public ArrayList<Entry> getDataPoints() {
            return mDataPoints;
        }

        public boolean isLiveMeasurementRunning() {
            return mIsLiveMeasurementRunning;
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

}
