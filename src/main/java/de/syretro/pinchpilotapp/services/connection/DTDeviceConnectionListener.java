/*
 * Bridges SE3 protocol events from one TIO peripheral to a BLEDeviceUpdater and the shared
 * DeviceDataCache. The constructor creates the SE3ProtocolManager with this object as its
 * listener, so protocol callbacks arrive here. They are turned into device states, user-facing
 * flag sets, error entries and forwarded measurements. A changed status is pushed at once, then
 * re-sent every STATUS_UPDATE_TIME ms from a Handler loop until close, disconnected or
 * forceDisconnect sets mFinishUpdate. The wrong-firmware flag in the cached device gates both
 * shutdown and status derivation.
 */
package de.syretro.pinchpilotapp.services.connection;

import android.os.Handler;
import android.util.Log;

import com.norlelin.terminalio.TIOPeripheral;

import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceUpdate;
import de.syretro.pinchpilotapp.device.domain.models.DeviceFlags;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;
import de.syretro.pinchpilotapp.services.connection.se3protocol.SE3ProtocolManager;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3ErrorCodes;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3State;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.StatusTelegram;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class DTDeviceConnectionListener  implements ConnectionEventsListener  {

    /**
     * Receives the peripheral name passed to disconnected once the link drops.
     */
    public interface DeviceCallback {
        void onDisconnected(String reason);
    }

    private static final String TAG = "DtDeviceConnection";
    /**
     * Delay in milliseconds between repeated status deliveries in updating.
     */
    private static final int STATUS_UPDATE_TIME = 50;

    private final SE3ProtocolManager mConnectionManager;
    private final DeviceDataCache mDataCache;
    private final Handler mSendUpdateHandler;
    private final DeviceCallback mDeviceListener;

    private Runnable mSendUIUpdate;
    /**
     * Latest status that differed from its predecessor; every loop tick re-sends this object, so
     * replacing it changes what the next tick delivers.
     */
    private DTDeviceUpdate mLastUpdate;
    private BLEDeviceUpdater mUpdater;
    /**
     * Last signal strength from updateRSSI, copied into each new status; stays 0 until the first
     * reading arrives.
     */
    private int mRSSI = 0;

    /**
     * True once the repeat loop has been entered; while set, statusUpdate stores new statuses
     * without delivering them itself.
     */
    private boolean mIsUpdatingStatus = false;
    /**
     * Once true, updating and statusUpdate no longer schedule ticks; nothing in this class sets it
     * back to false.
     */
    private boolean mFinishUpdate = false;

    DTDeviceConnectionListener(DeviceCallback deviceCallback, TIOPeripheral device, BLEDeviceUpdater updater) {
        mUpdater = updater;
        mConnectionManager = new SE3ProtocolManager(device, this);
        mDeviceListener = deviceCallback;
        mDataCache = DeviceDataCache.getInstance();
        // The no-argument Handler binds to the Looper of the constructing thread, so ticks run
        // there and construction needs a thread with a Looper.
        mSendUpdateHandler = new Handler();
    }

    /**
     * The loop is stopped and Disconnecting reported before the protocol manager is closed.
     */
    public void close() {
        stopUpdating();
        mFinishUpdate = true;

        mUpdater.updateState(DeviceState.Disconnecting);
        mConnectionManager.close();
    }

    void startMeasuring(byte dataRateBate) {
        mConnectionManager.startMeasuring(dataRateBate);
    }

    void stopMeasuring() {
        mConnectionManager.stopMeasuring();
    }

    void shutDown() {
        // With the wrong-firmware flag set, no shutdown command is sent and only an error is
        // logged.
        if (mDataCache.getDevice().containsFlag(DeviceFlags.WRONG_FIRMWARE_VERSION)) {
            CLog.e(TAG, new Throwable("shutDown: wrong protocol detected"));
        } else {
            mConnectionManager.sendShutDown();
        }
    }

    /**
     * Example: flags {LowBat, Charging} on a calibrated device with a time span of at most 365
     * skip BATTERY_LOW, add STATE_OK, then CHARGING, giving {STATE_OK, CHARGING}; adding NoSensor
     * gives {MISSING_SENSOR, CHARGING}.
     */
    private EnumSet<DeviceFlags> determineUserStatus(EnumSet<SE3State> stateFlags) {
        EnumSet<DeviceFlags> userStatus = EnumSet.noneOf(DeviceFlags.class);
        // Wrong firmware yields that single flag and skips the calibration check.
        if (mDataCache.getDevice().containsFlag(DeviceFlags.WRONG_FIRMWARE_VERSION)) {
            userStatus.add(DeviceFlags.WRONG_FIRMWARE_VERSION);
            return userStatus;
        }
        if (stateFlags.contains(SE3State.NoSensor)) {
            userStatus.add(DeviceFlags.MISSING_SENSOR);
        }
        if (stateFlags.contains(SE3State.LowBat) && !stateFlags.contains(SE3State.Charging)) {
            userStatus.add(DeviceFlags.BATTERY_LOW);
        }
        // STATE_OK is added only when no problem flag was set; CHARGING comes afterwards, so
        // charging alone still counts as OK.
        if (userStatus.isEmpty()) {
            userStatus.add(DeviceFlags.STATE_OK);
        }
        if (stateFlags.contains(SE3State.Charging)) {
            userStatus.add(DeviceFlags.CHARGING);
        }

        addCalibrationState(userStatus);
        return userStatus;
    }

    /**
     * STATE_OK is replaced by NO_CALIBRATION when uncalibrated, or by CALIBRATION_EXPIRED when the
     * time span exceeds 365; remove does nothing if STATE_OK was absent.
     */
    private void addCalibrationState(EnumSet<DeviceFlags> userStatus) {
        if (mDataCache.getDevice().isCalibrated()) {
            if (mDataCache.getDevice().getLastCalibrationTimeSpan() > 365) {
                userStatus.remove(DeviceFlags.STATE_OK);
                userStatus.add(DeviceFlags.CALIBRATION_EXPIRED);
            }
        } else {
            userStatus.remove(DeviceFlags.STATE_OK);
            userStatus.add(DeviceFlags.NO_CALIBRATION);
        }
    }

    /**
     * Each tick delivers mLastUpdate and re-posts itself, giving a repeating loop; the flag is set
     * before the finish check, so it ends up true even when no tick is posted.
     */
    private void updating() {
        mIsUpdatingStatus = true;

        if (mFinishUpdate) {
            return;
        }
        mSendUpdateHandler.postDelayed(mSendUIUpdate = new Runnable() {
            @Override
            public void run() {
                mUpdater.statusUpdated(mLastUpdate);

                updating();
            }
        }, STATUS_UPDATE_TIME);
    }

    /**
     * Only the last posted runnable is removed, which is the pending one, since each tick posts a
     * fresh instance.
     */
    private void stopUpdating() {
        if (mSendUpdateHandler != null) {
            if (mSendUIUpdate != null) {
                mIsUpdatingStatus = false;
                mSendUpdateHandler.removeCallbacks(mSendUIUpdate);
            }
        }
    }

    /**
     * Ticks read mUpdater when they run, so swapping it also redirects a running loop.
     */
    public void setUpdater(BLEDeviceUpdater updater) {
        mUpdater = updater;
    }

    @Override
    public void disconnected(String peripheralName) {
        CLog.d(TAG, "disconnected: ");

        // Setting the finish flag before removing the pending tick keeps any later statusUpdate
        // from restarting the loop.
        mFinishUpdate = true;
        stopUpdating();

        mDeviceListener.onDisconnected(peripheralName);
        // The cached config is cleared only after the callback has been told of the disconnect.
        mDataCache.setDeviceConfig(null);
    }

    @Override
    public  void buttonPressDetected() {
        CLog.d(TAG, "buttonPressDetected: ");
        mUpdater.buttonPressed();
    }

    @Override
    public void connectingFinished(final DTDeviceConfig config) {
        mUpdater.setConnected(config);
    }

    @Override
    public void statusUpdate(StatusTelegram newStatusTelegram) {
        EnumSet<SE3State> stati = newStatusTelegram.getState();
        DTDeviceUpdate statusUpdate = new DTDeviceUpdate(newStatusTelegram.getBatteryLevel(), mRSSI, newStatusTelegram.getConfiguration(), determineUserStatus(stati));
        // A status that ratherEquals the previous one is dropped; a changed one is delivered at
        // once when no loop runs, and the loop then keeps repeating it.
        if (!statusUpdate.ratherEquals(mLastUpdate)) {
            mLastUpdate = statusUpdate;

            if (!mIsUpdatingStatus) {
                mUpdater.statusUpdated(mLastUpdate);

                if (!mFinishUpdate) {
                    updating();
                }
            }
        }
    }

    @Override
    public void offsetCorrectionStarted() {
        mDataCache.setState(DeviceState.Taring);
    }

    @Override
    public void updateRSSI(int rssi) {
        mRSSI = rssi;
    }

    @Override
    public void wrongProtocolDetected(String protocolVersionString)
    {
        CLog.e(TAG, new Throwable("wrongProtocolDetected: protocol="+protocolVersionString));
        EnumSet<DeviceFlags> userStatus = EnumSet.noneOf(DeviceFlags.class);
        userStatus.add(DeviceFlags.WRONG_FIRMWARE_VERSION);

        mUpdater.updateState(DeviceState.Idle);
        // Battery and configuration are sent as 0 with only the firmware flag, delivered directly
        // without starting the loop; storing it in mLastUpdate also makes a running loop repeat
        // it.
        mLastUpdate = new DTDeviceUpdate(0, mRSSI, 0, userStatus);
        mUpdater.statusUpdated(mLastUpdate);
    }

    @Override
    public void errorOccured(SE3ErrorCodes errorCode)
    {
        CLog.e(TAG, new Throwable(errorCode.name()));
        // The single code is wrapped in a list to fit addErrors.
        ArrayList<SE3ErrorCodes> errorCodeList = new ArrayList<SE3ErrorCodes>();
        errorCodeList.add(errorCode);
        mDataCache.getDevice().addErrors(errorCodeList);
    }

    @Override
    public void onStartedMeasurement() {
        mUpdater.updateState(DeviceState.Measuring);
    }

    @Override
    public void onStoppedMeasurement() {
        // Keeps a late stop callback from overwriting a Disconnecting or Disconnected state with
        // Idle.
        if (mDataCache.getDevice().getState() == DeviceState.Disconnected || mDataCache.getDevice().getState() == DeviceState.Disconnecting){
            Log.d(TAG, "Tried to set State=Idle, but was already disconnecting/disconnected");
        }else{
            mUpdater.updateState(DeviceState.Idle);
        }

    }

    @Override
    public void newMeasurementData(final List<MeasurementValue> measurement) {
        mUpdater.measurementDataReceived(measurement);
    }

    @Override
    public void forceDisconnect() {
        Log.d(TAG, "Force disconnect Called");

        // close repeats these two steps, then reports Disconnecting and closes the protocol
        // manager.
        stopUpdating();
        mFinishUpdate = true;

        // Purge connection
        close();
    }
}
