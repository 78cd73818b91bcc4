/*
 * Gathers device and measurement state into one ResponseValue for the control buttons. Without an
 * active sequence it returns the no-argument ResponseValue, which reports Disconnected and sets
 * every flag to false. Otherwise it reads the device cache and both measurement caches in one
 * pass. Every path answers through onSuccess.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceUpdate;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;

public class GetControlButtonEnvironment
        extends UseCase<GetControlButtonEnvironment.RequestValues, GetControlButtonEnvironment.ResponseValue> {

    private final static String TAG = "GetControlBtnUC";

    private final MeasurementValueCache mMeasurementValueCache;
    private final MeasurementSequenceCache mMeasurementDataCache;
    private final DeviceDataCache mDeviceDataCache;

    public GetControlButtonEnvironment(MeasurementValueCache measurementValueCache,
                                       MeasurementSequenceCache measurementDataCache,
                                       DeviceDataCache deviceDataCache) {
        mMeasurementValueCache = measurementValueCache;
        mMeasurementDataCache = measurementDataCache;
        mDeviceDataCache = deviceDataCache;
    }

    @Override
    protected void executeUseCase(RequestValues values) {


        // No active sequence means the device cache is not read at all, so the default response is
        // sent even while a device is connected.
        if(mMeasurementDataCache.getActiveMeasurementSequence() == null) {
            getUseCaseCallback().onSuccess(new ResponseValue());
        } else {
            // Disposable requires a last measurement, so a sequence with none yields false instead
            // of dereferencing null.
            boolean disposable = mMeasurementDataCache.getActiveMeasurementSequence().getLastMeasurement() != null &&
                                 mMeasurementDataCache.getActiveMeasurementSequence().getLastMeasurement().isDisposable();
            // The sequence's hasEnoughMeasurements value becomes the finished flag of the
            // response.
            getUseCaseCallback().onSuccess(new ResponseValue(mDeviceDataCache.getDevice().getDeviceState(),
                    mDeviceDataCache.getStatus().getMode(),
                    mMeasurementDataCache.getActiveMeasurementSequence().getSingleMeasurementAreSaved(),
                    mMeasurementValueCache.isLiveMeasurementRunning(),
                    mMeasurementDataCache.getActiveMeasurementSequence().hasEnoughMeasurements(), disposable));
        }

    }

    public static class RequestValues implements UseCase.RequestValues {
        public RequestValues() {
        }
    }

    /**
     * The booleans are copied when the response is built, so they do not follow later changes in
     * the caches.
     */
    public static class ResponseValue implements UseCase.ResponseValue {

        private final DTDeviceUpdate mDeviceUpdate;
        private final DeviceState mDeviceState;
        private final boolean mIsMeasurementSaved;
        private final boolean mIsLiveMeasurementRunning;
        private final boolean mIsSequenceMeasurementFinished;
        private final boolean mIsDisposable;

        /**
         * Defaults used when no sequence is active: no device update, Disconnected, and every flag
         * false, so isMeasurementUnsaved returns true.
         */
        public ResponseValue() {
            this.mDeviceUpdate = null;
            this.mDeviceState = DeviceState.Disconnected;
            this.mIsDisposable = false;
            this.mIsMeasurementSaved = false;
            this.mIsLiveMeasurementRunning = false;
            this.mIsSequenceMeasurementFinished = false;
        }

        public ResponseValue(DTDeviceUpdate deviceUpdate,
                             DeviceState deviceState,
                             boolean isMeasurementSaved,
                             boolean isLiveMeasurementRunning,
                             boolean isSequenceMeasurementFinished,
                             boolean isDisposable) {
            this.mDeviceUpdate = deviceUpdate;
            this.mDeviceState = deviceState;
            mIsMeasurementSaved = isMeasurementSaved;
            this.mIsDisposable = isDisposable;
            mIsLiveMeasurementRunning = isLiveMeasurementRunning;
            mIsSequenceMeasurementFinished = isSequenceMeasurementFinished;
        }

        public DTDeviceUpdate getDeviceUpdate() {
            return mDeviceUpdate;
        }

        public DeviceState getDeviceState() {
            return mDeviceState;
        }
        /**
         * Inverts the stored saved flag, so callers ask for the unsaved case directly.
         */
        public boolean isMeasurementUnsaved() {return !mIsMeasurementSaved;}

        public boolean isLiveMeasurementRunning() { return mIsLiveMeasurementRunning; }

        public boolean isSequenceMeasurementFinished() { return mIsSequenceMeasurementFinished; }


        public boolean isDisposable() { return mIsDisposable; }
    }
}
