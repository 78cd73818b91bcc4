/*
 * Reports two flags at once: whether the value cache has a live measurement running, and whether a
 * measurement sequence is active with enough measurements. Both caches are read synchronously, and
 * the use case always answers with success.
 */
package de.syretro.pinchpilotapp.report.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;

public class GetMeasurementIsRunning extends UseCase<GetMeasurementIsRunning.RequestValues, GetMeasurementIsRunning.ResponseValue> {


    public final MeasurementValueCache mMeasurementValueCache;
    public final MeasurementSequenceCache mMeasurementSequenceCache;


    public GetMeasurementIsRunning(MeasurementValueCache measurementRepository,
                                   MeasurementSequenceCache measurementSequenceRepository) {
        mMeasurementValueCache = measurementRepository;

        mMeasurementSequenceCache = measurementSequenceRepository;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        // The && short-circuits, so the active sequence is fetched only when one is active. An
        // active sequence without enough measurements gives false.
        ResponseValue r = new ResponseValue(
                mMeasurementValueCache.isLiveMeasurementRunning(),
                mMeasurementSequenceCache.isMeasurementSequenceActive() &&
                        mMeasurementSequenceCache.getActiveMeasurementSequence().hasEnoughMeasurements());
        getUseCaseCallback().onSuccess(r);
    }

    public static class RequestValues implements UseCase.RequestValues
    {

    }

    public static class ResponseValue implements UseCase.ResponseValue
    {
        private final boolean mRunning;

        /**
         * True only when a sequence is active and its hasEnoughMeasurements returned true.
         */
        private final boolean mSerialMeasurementRunning;
        public ResponseValue(boolean running, boolean serialMeasurementRunning)
        {
            mRunning = running;
            mSerialMeasurementRunning = serialMeasurementRunning;
        }

        public boolean isRunning() {
            return mRunning;
        }

        public boolean isSerialMeasurementRunning() {
            return mSerialMeasurementRunning;
        }
    }
    
}
