/*
 * Ends a running live measurement: clears the live flag, trims the recorded values to the timer's
 * start and stop indices, and copies them into the active sequence's last single measurement. That
 * measurement is then either discarded when its window is too short or the sequence is evaluated
 * against its guideline. It works on the same MeasurementValueCache and MeasurementSequenceCache
 * that StartMeasurement prepared, so it expects an earlier successful start that added a single
 * measurement and set a timer. The device is told to stop on every exit except the not-running and
 * device-unavailable ones, and a success reports evaluated and passed flags plus the sensor group.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementTiming;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.services.connection.DeviceControllerInterface;
import de.syretro.pinchpilotapp.utilities.CLog;

public class StopMeasurement extends ExtendedUseCase<StopMeasurement.RequestValues, StopMeasurement.ResponseValue,StopMeasurement.Error> {

    private static final String TAG = "StopMeasurementUC";
    /**
     * Threshold in seconds for the window check further down. A window below it discards the
     * last measurement.
     */
    private static final double MINIMUM_TIME = 0.2;

    private final MeasurementValueCache mMeasurementValueCache;
    private final MeasurementSequenceCache mMeasurementSequenceCache;
    private final DeviceDataCache mDeviceDataCache;
    private final DeviceControllerInterface mController;

    public StopMeasurement(MeasurementValueCache measurementValueCache,
                           MeasurementSequenceCache measurementSequenceCache,
                           DeviceDataCache deviceDataCache,
                           DeviceControllerInterface controller) {
        mMeasurementValueCache = measurementValueCache;
        mMeasurementSequenceCache = measurementSequenceCache;
        mDeviceDataCache = deviceDataCache;
        mController = controller;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {

        CLog.d(TAG,"executeUseCase: Start");

        ActiveSequence activeSequence = mMeasurementSequenceCache.getActiveMeasurementSequence();

        // With no single measurement there is nothing to fill, so the live flag and the device are
        // reset anyway before reporting STOP_NO_SEQ_ERR; this check runs before the live check, so
        // it takes precedence even when nothing is running.
        if (activeSequence.getLastMeasurement() == null ) {
            CLog.e(TAG,new Throwable("executeUseCase: tried to stop but no values yet."));
            mMeasurementValueCache.setLiveMeasurementRunning(false);
            mController.stopMeasurement();
            getUseCaseCallback().onError(new Error(MeasurementStoppingError.STOP_NO_SEQ_ERR));
            return;
        }else if(!mMeasurementValueCache.isLiveMeasurementRunning()){
            CLog.e(TAG,new Throwable("executeUseCase: measurement is not running - cannot stop"));
            getUseCaseCallback().onError(new Error(MeasurementStoppingError.STOP_NOT_LIVE_ERR));
            return;
        }
            // Cleared before trimming and copying; no later failure path sets it back.
            mMeasurementValueCache.setLiveMeasurementRunning(false);


            //Trim to measurement start and end
        MeasurementTiming timing = mMeasurementValueCache.getTimer().getTiming();
            // Without a timing the data stays untrimmed, no start time is set and the short-window
            // check below is skipped, so the measurement is kept.
            if (timing != null){
                CLog.d(TAG,"Should trim from: "+timing.getStartIndex()+" to: "+timing.getStopIndex()+ " with start time:" +timing.getStartTime());
                mMeasurementValueCache.trimData(timing.getStartIndex(), timing.getStopIndex());
            }
            if (mMeasurementSequenceCache.isMeasurementSequenceActive()) {
                // Values are copied, and the start time set, only while a sequence is active.
                for (Double val : mMeasurementValueCache.getMeasurementValuesAsDoubleList()) {
                    activeSequence.getLastMeasurement().addData(val);
                }

        if(timing != null) {
            activeSequence.getLastMeasurement().setStartTime((float) timing.getStartTime());
        }
    }
            // Window length in seconds is the index span divided by the last measurement's sample
            // rate, e.g. a start index of 100 and a stop index of 115 at a rate of 100 give 0.15,
            // below MINIMUM_TIME, so the measurement is dropped.
            if(timing != null && (timing.getStopIndex() - timing.getStartIndex())
                    / mMeasurementSequenceCache.getActiveMeasurementSequence().getLastMeasurement().getSampleRate() < MINIMUM_TIME) {

                // Read out possible left over items from the unsaved values
                MeasurementValue tempVal = mMeasurementValueCache.pollUnsavedValue();
                // Polls until null to empty the unsaved-value queue, so no leftovers from the
                // dropped recording remain.
                while(tempVal != null) {
                    tempVal = mMeasurementValueCache.pollUnsavedValue();
                }


                mMeasurementSequenceCache.discardLastSingleMeasurement();
                CLog.i(TAG,"Not enough values, dismiss last measurement");
                mMeasurementSequenceCache.setActiveMeasurementSequence(activeSequence);
                mController.stopMeasurement();
                getUseCaseCallback().onError(new Error(MeasurementStoppingError.STOP_NO_VALUES_ERR));
                return;
            } else {
                // Check if we have enough measurements and therefore have passed the inspection
                activeSequence.checkAccordingToGuideline();

                // Reached only for a kept measurement, after checkAccordingToGuideline has
                // evaluated the sequence; isPassed below reads that result.
                activeSequence.getLastMeasurement().setIsChecked(true);
            }
            // Written back here after the check, as the discard above does before it returns.
            mMeasurementSequenceCache.setActiveMeasurementSequence(activeSequence);

            // Runs after the sequence is stored, so an unavailable device still leaves the
            // evaluated sequence in the cache, but no stop command is sent on this path.
            if (mDeviceDataCache.getDevice().getConfig() == null) {
                getUseCaseCallback().onError(new Error((MeasurementStoppingError.STOP_DEVICE_UNAVAILABLE)));
                return;
            }

        mController.stopMeasurement();

        // Fallback text used when the config has no device info.
        String sensor = "device not available";
        if (mDeviceDataCache.getDevice().getConfig().getDeviceInfo() != null) {
            sensor = mDeviceDataCache.getDevice().getConfig().getDeviceInfo().getSensorGroup();
        }
        // OK maps to evaluated and passed, NOT_OK to evaluated and failed, NOT_TESTED to neither.
        if (activeSequence.isPassed() == MeasurementResultType.OK) {
            getUseCaseCallback().onSuccess(new ResponseValue(true,true,sensor));
        }
        if (activeSequence.isPassed() == MeasurementResultType.NOT_OK) {
            getUseCaseCallback().onSuccess(new ResponseValue(true,false,sensor));
        }
        if (activeSequence.isPassed() == MeasurementResultType.NOT_TESTED) {
            getUseCaseCallback().onSuccess(new ResponseValue(false,false,sensor));
        }

    }


    /**
     * One cause for each early error exit of executeUseCase.
     */
    public enum MeasurementStoppingError {
        STOP_NO_SEQ_ERR,
        STOP_NOT_LIVE_ERR,
        STOP_NO_VALUES_ERR,
        STOP_DEVICE_UNAVAILABLE
    }


    public static class Error implements ExtendedUseCase.Error {
        private final MeasurementStoppingError errorMessage;

        public Error(MeasurementStoppingError errorMessage) {
            this.errorMessage = errorMessage;
        }

        public MeasurementStoppingError getErrorMessage() {
            return errorMessage;
        }
    }

    public static class RequestValues implements ExtendedUseCase.RequestValues {
        public RequestValues() {
        }
    }

    /**
     * Success payload: whether the sequence was evaluated, whether it passed, and the sensor group
     * or the fallback text.
     */
    public static class ResponseValue implements ExtendedUseCase.ResponseValue {
        private final boolean mIsEvaluated;
        private final boolean mIsPassed;
        private final String mSensorType;
        public ResponseValue(boolean isevaluated,boolean ispassed,String sensortype) {
            mIsEvaluated = isevaluated;
            mIsPassed = ispassed;
            mSensorType = sensortype;
        }
        public boolean isPassed() {
            return mIsPassed;
        }
        public boolean isEvaluated() {return mIsEvaluated;}
        public String getSensorType() {
            return mSensorType;
        }
    }
}
