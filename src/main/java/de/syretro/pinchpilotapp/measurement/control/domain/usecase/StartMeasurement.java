/*
 * Checks whether a live force measurement may begin, prepares the shared value and sequence
 * caches, and then tells the connected device to stream at the chosen data rate. executeUseCase
 * runs the device and rate checks and picks the data rate and filter. It then hands the sequence
 * work to startMeasurement, which may rebuild the cached active sequence and append a new single
 * measurement. The live-running flag in MeasurementValueCache is set before that work and cleared
 * again on each failure path after it. The wrongAssembly field carries the opening-width result
 * from startMeasurement back to executeUseCase, which uses it to choose between the two error
 * types.
 */
package de.syretro.pinchpilotapp.measurement.control.domain.usecase;

import android.util.Log;

import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCase;
import de.syretro.pinchpilotapp.data.local.ForceMeterDataSource;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.Assembly.SpacerMeasurementLocation;
import de.syretro.pinchpilotapp.device.domain.models.Assembly.SpacerType;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.device.domain.models.DeviceFlags;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineFactory;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.filter.FIRFilter;
import de.syretro.pinchpilotapp.guideline.filter.FilterFactory;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.UserDefinedMeasurement;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementSequenceCache;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementTimer;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.preferences.MeasurementPreferenceCache;
import de.syretro.pinchpilotapp.services.connection.DeviceControllerInterface;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;
import de.syretro.pinchpilotapp.settings.domain.User;
import de.syretro.pinchpilotapp.utilities.CLog;

public class StartMeasurement extends ExtendedUseCase<StartMeasurement.RequestValues, StartMeasurement.ResponseValue,StartMeasurement.Error> {

    public enum MeasurementError {
        MEASUREMENT_ALREADY_RUNNING,
        MEASUREMENT_START_FAILED,
        MEASUREMENT_DEVICE_FAIL,
        MEASUREMENT_FILTER_WRONG_RATE, MEASUREMENT_WRONG_ASSEMBLY
    }

    static class RequestValues implements ExtendedUseCase.RequestValues {
        RequestValues() {

        }
    }

    public static class ResponseValue implements ExtendedUseCase.ResponseValue {
        public ResponseValue() {
        }
    }

    public static class Error implements ExtendedUseCase.Error {
        private final MeasurementError mMeasurementError;

        Error(MeasurementError measurementError) {this.mMeasurementError = measurementError;}

        public MeasurementError getError() {
            return mMeasurementError;
        }
    }

    /**
     * Inner (non-static) error for an opening-width mismatch, carrying the left and right spacer
     * types read from the current location.
     */
    public class SpacerError extends Error {

        private final SpacerType requiredLeft;
        private final SpacerType requiredRight;

        SpacerError(SpacerType requiredLeft, SpacerType requiredRight) {
            super(MeasurementError.MEASUREMENT_WRONG_ASSEMBLY);
            this.requiredLeft = requiredLeft;
            this.requiredRight = requiredRight;
        }

        public SpacerType getRequiredLeft() {
            return requiredLeft;
        }

        public SpacerType getRequiredRight() {
            return requiredRight;
        }
    }

    /**
     * Largest gap allowed between the filter's own sample rate and the chosen data rate; a larger
     * gap aborts the start.
     */
    private static final double EPS_RATE = 0.01;
    /**
     * Opening widths that differ by less than this count as matching, e.g. a location width of 300
     * matches an assembly width of 300.6 but not 301.2.
     */
    private static final double EPS_OPENING = 1.0;
    private static final String TAG = "StartMeasurementUC";
    private final MeasurementValueCache mMeasurementValueCache;
    private final MeasurementSequenceCache mMeasurementSequenceCache;
    private final DeviceDataCache mDeviceDataCache;
    private final ForceMeterDataSource mMeasurementDataSource;
    private final DeviceControllerInterface mDeviceController;
    /**
     * Set only by startMeasurement when the opening-width check fails, and read by executeUseCase
     * to send SpacerError instead of MEASUREMENT_START_FAILED; reset at the start of each
     * execution so an earlier failure does not carry over.
     */
    private boolean wrongAssembly = false;

    public StartMeasurement(MeasurementValueCache measurementValueCache,
                            MeasurementSequenceCache measurementSequenceCache,
                            ForceMeterDataSource sensorDataSource,
                            DeviceControllerInterface deviceController,
                            DeviceDataCache deviceDataCache) {

        mMeasurementValueCache = measurementValueCache;
        mMeasurementSequenceCache = measurementSequenceCache;
        mDeviceDataCache = deviceDataCache;
        mMeasurementDataSource = sensorDataSource;
        mDeviceController = deviceController;

    }

    @Override
    protected void executeUseCase(final StartMeasurement.RequestValues requestValues) {
        wrongAssembly = false;
        if (mMeasurementValueCache.isLiveMeasurementRunning()) {
            getUseCaseCallback().onError(new Error(MeasurementError.MEASUREMENT_ALREADY_RUNNING));
            return;
        }
        // Missing sensor, low battery or wrong firmware each block the start; like the running
        // check, this runs before the live flag is set, so nothing needs rolling back.
        if (mDeviceDataCache.getDevice().containsFlag(DeviceFlags.MISSING_SENSOR)
                || mDeviceDataCache.getDevice().containsFlag(DeviceFlags.BATTERY_LOW) ||
                mDeviceDataCache.getDevice().containsFlag(DeviceFlags.WRONG_FIRMWARE_VERSION)) {
            getUseCaseCallback().onError(new Error(MeasurementError.MEASUREMENT_DEVICE_FAIL));
            return;
        }

        // From here on every failure path sets the live flag back to false; the maximum and value
        // buffers are cleared so the new recording starts empty.
        mMeasurementValueCache.setLiveMeasurementRunning(true);
        mMeasurementValueCache.resetMaximum();
        mMeasurementValueCache.resetMeasurementValues();

        SE3DataRate dataRate;
        // User-defined guidelines take the rate from the measurement preferences, all others their
        // own standard rate; the guideline here comes from the sequence cache, whereas
        // startMeasurement resolves it from the inspection.
        if (mMeasurementSequenceCache.getCurrentGuideline().getType().equals(GuidelineType.UserDefined)) {
            dataRate = MeasurementPreferenceCache.getInstance().getPreferences().getDataRate();
        } else {
            dataRate = mMeasurementSequenceCache.getCurrentGuideline().getStandardDataRate();
        }
        mMeasurementValueCache.setSamplingRate((float) dataRate.getRate());
        FIRFilter filter = FilterFactory.getFilterForGuideline(mMeasurementSequenceCache.getCurrentGuideline().getType());
        if(filter != null){
            // The filter's sample rate must match the data rate, e.g. a filter rate of 100 against
            // a data rate of 50 is a gap of 50, far above EPS_RATE, so the start is refused and
            // the live flag rolled back.
            if(Math.abs(filter.getSampleRate()-dataRate.getRate()) > EPS_RATE) {
                mMeasurementValueCache.setLiveMeasurementRunning(false);
                getUseCaseCallback().onError(new Error(MeasurementError.MEASUREMENT_FILTER_WRONG_RATE));
                return;
            }
        }
        // Stored even when null, which is the case for guidelines without a filter.
        mMeasurementValueCache.setRecordFilter(filter);

        if (startMeasurement(dataRate)) {

            mDeviceController.startMeasurement(dataRate.getByte());

            getUseCaseCallback().onSuccess(null);
        } else {
            mMeasurementValueCache.setLiveMeasurementRunning(false);
            // wrongAssembly can only be true on the BIA600 and EN14752_2015 path, where the
            // current location is cast to SpacerMeasurementLocation to read the spacers it
            // requires.
            if(!wrongAssembly) {
                CLog.e(TAG, new Throwable("Could not start"));
                getUseCaseCallback().onError(new Error(MeasurementError.MEASUREMENT_START_FAILED));
            }else{
                getUseCaseCallback().onError(new SpacerError(((SpacerMeasurementLocation)mMeasurementSequenceCache.getCurrentLocation()).getLeftSpacer(),
                        ((SpacerMeasurementLocation)mMeasurementSequenceCache.getCurrentLocation()).getRightSpacer()));
            }
        }
    }

    /**
     * Returns false without sending anything to the device when the sequence belongs to another
     * sensor, the opening width does not fit, the maximum repetitions are reached or the device
     * type is not usable for the guideline. On true the cached sequence holds a new
     * SingleMeasurement stamped with the current time and rate. The timer and any rebuilt sequence
     * are stored in the caches before these checks, so they remain even when false is returned.
     */
    private boolean startMeasurement(SE3DataRate dataRate) {
        AbstractGuideline guideline = getCurrentGuideline();
        MeasurementTimer timer = new MeasurementTimer(guideline.getTimerPreferences(),dataRate);
        mMeasurementValueCache.setTimer(timer);
        ActiveSequence activeSequence = this.mMeasurementSequenceCache.getActiveMeasurementSequence();

        if (mMeasurementSequenceCache.getActiveMeasurementSequence().getSingleMeasurements().size() > 0) {
            // A sequence that already has measurements is tied to its sensor: its stored BLE
            // address must equal the connected device's UUID, so measurements from two devices are
            // not mixed.
            if (!mMeasurementSequenceCache.getActiveMeasurementSequence().getSensor().getBLEAddress().equals(mDeviceDataCache.getDevice().getDeviceInfo().getUUID())) {
                CLog.e(TAG, new Throwable("Tried to record measurement with two different devices."));
                return false;
            }
        } else {
            // If there is no prior measurement, ensure that we are recording for the right device
            activeSequence.setSensor(mDeviceDataCache.getDevice().getConfig());
            activeSequence.setSensorState(mDeviceDataCache.getDevice().getDeviceState());
        }

        // In case the cached measurement sequence is outdated and new one was started
        if (activeSequence.getSingleMeasurements().size() == 0 && ((this.getCurrentGuideline() != activeSequence.getDirective()) || (mMeasurementSequenceCache.getCurrentLocation() != activeSequence.getLocation()))) {
            Log.d(TAG, "Active sequence was incorrect, updating sequence");

            ActiveSequence temp = new ActiveSequence(activeSequence.getUnitUnderTest()
                    , mMeasurementSequenceCache.getCurrentLocation()
                    , activeSequence.getSensor()
                    , MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber()
                    , getCurrentOperator()
                    , getCurrentGuideline());
            // A resolved guideline builds its own sequence through constructSequence; a plain
            // ActiveSequence is built only when the lookup returns null.
            if (getCurrentGuideline() != null) {
                activeSequence = getCurrentGuideline().constructSequence(temp.getUnitUnderTest(), mMeasurementSequenceCache.getCurrentLocation()
                        , mDeviceDataCache.getDevice().getConfig()
                        , MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber()
                        , getCurrentOperator());
            } else {
                activeSequence = new ActiveSequence(temp.getUnitUnderTest()
                        , mMeasurementSequenceCache.getCurrentLocation()
                        , mDeviceDataCache.getDevice().getConfig()
                        , MeasurementPreferenceCache.getInstance().getPreferences().getBlockNumber()
                        , getCurrentOperator()
                        , getCurrentGuideline());
            }
            activeSequence.setSensorState(mDeviceDataCache.getDevice().getDeviceState());
            // Written back so that the later getActiveMeasurementSequence and addSingleMeasurement
            // calls work on the replacement.
            mMeasurementSequenceCache.setActiveMeasurementSequence(activeSequence);

        }

        if (!isRightOpeningWidth()) {
         wrongAssembly = true;
         return false;
        }

        // With a maximum of 3 repetitions, a sequence already holding 3 measurements refuses a
        // fourth.
        if (activeSequence.getSingleMeasurements().size() >= activeSequence.getDirective().getMaxRepetitions()) {
            CLog.e(TAG, new Throwable("Tried to add more repetitions (" + (activeSequence.getSingleMeasurements().size() + 1) + ") than allowed (" + activeSequence.getNoOfRequiredMeasurements() + ")"));
            return false;
        }

        if (!mMeasurementSequenceCache.getCurrentGuideline().getUsableDevices().contains(mDeviceDataCache.getDevice().getDeviceInfo().getType())) {
            CLog.e(TAG, new Throwable("Tried to start measuring for guideline with wrong device"));
            return false;
        }

        if (mMeasurementSequenceCache.getActiveMeasurementSequence().getLastMeasurement() != null) {
            mMeasurementSequenceCache.getActiveMeasurementSequence().getLastMeasurement().setIsDisposable(false);
        }

        // StopMeasurement later divides the recorded index span by this measurement's sample rate
        // to get the window length in seconds.
        mMeasurementSequenceCache.addSingleMeasurement(new SingleMeasurement(System.currentTimeMillis(),(float)dataRate.getRate()));
        Log.d(TAG, "Added Single Measurement now size is " + activeSequence.getSingleMeasurements().size());
        return true;
    }

    /**
     * True unless all of these hold: the device is a BIA600, the inspection follows EN14752_2015,
     * the location has a numeric opening width, and that width differs from the assembly's by
     * EPS_OPENING or more. A NaN location width sets no requirement, so the check passes.
     */
    private boolean isRightOpeningWidth(){
        return mDeviceDataCache.getDevice().getDeviceInfo().getType() != DTDeviceTypes.BIA600 ||
                mMeasurementSequenceCache.getInspection().getMeasurementGuideline() != GuidelineType.EN14752_2015 ||
                Double.isNaN(mMeasurementSequenceCache.getCurrentLocation().getOpeningWidth()) ||
                Math.abs(mMeasurementSequenceCache.getCurrentLocation().getOpeningWidth() - mDeviceDataCache.getStatus().getAssembly().getOpeningWidth()) < EPS_OPENING;
    }

    /**
     * Resolves the guideline from the inspection. User-defined inspections get a fresh
     * UserDefinedMeasurement built from the preferences on each call. All others first store the
     * connected sensor's stiffness in the factory and only then look the guideline up.
     */
    private AbstractGuideline getCurrentGuideline() {
        if (mMeasurementSequenceCache.getInspection().getMeasurementGuideline().equals(GuidelineType.UserDefined)) {
            return new UserDefinedMeasurement(MeasurementPreferenceCache.getInstance().getPreferences());
        }
        GuidelineFactory.setSensorStiffness(mDeviceDataCache.getDevice().getConfig().getStiffness());
        return GuidelineFactory.getGuideline(mMeasurementSequenceCache.getInspection().getMeasurementGuideline());
    }

    /**
     * Returns null and logs the cause when the preferences are not loaded; a sequence built in
     * startMeasurement then receives a null operator.
     */
    private User getCurrentOperator() {
        if (MeasurementPreferenceCache.getInstance().getPreferences() == null) {
            CLog.e(TAG, new Throwable("Tried to get User/Operator property from preferences, but they were not loaded"));
            return null;
        }
        return mMeasurementDataSource.getOperator(MeasurementPreferenceCache.getInstance().getPreferences().getUserId());
    }


}
