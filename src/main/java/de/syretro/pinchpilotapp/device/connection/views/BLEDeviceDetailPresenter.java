/*
 * Drives the device detail screen from two caches. While running, it observes the device data
 * cache and the scan cache, takes the current Device on each device change, and maps its state to
 * view calls, adding a low-battery message and sound. User actions from the View open scanning,
 * run the connect or disconnect use cases through the handler, or read the current Device to show
 * battery, connection, status and device info. start must come before the info requests, since its
 * call to onDeviceChanged is what first fills mDevice.
 */
package de.syretro.pinchpilotapp.device.connection.views;

import android.app.Activity;
import android.os.Handler;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.architecture.clean.extended.ExtendedUseCaseHandler;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCacheObserver;
import de.syretro.pinchpilotapp.device.connection.usecase.Disconnect;
import de.syretro.pinchpilotapp.device.connection.usecase.InitializeConnection;
import de.syretro.pinchpilotapp.device.domain.models.Device;
import de.syretro.pinchpilotapp.device.domain.models.DeviceFlags;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCache;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCacheObserver;
import de.syretro.pinchpilotapp.services.audio.BatteryStatusSound;
import de.syretro.pinchpilotapp.services.audio.SoundPlayer;
import de.syretro.pinchpilotapp.utilities.CLog;

/**
 * Listens to user actions from the UI ({@link BLEDeviceDetailContract.View}), retrieves the data and updates the
 * UI as required.
 */
public class BLEDeviceDetailPresenter implements BLEDeviceDetailContract.Presenter, DeviceDataCacheObserver,
        DeviceScanCacheObserver {

    private static final String TAG = "DevicePresenter";

    private final ExtendedUseCaseHandler mUseCaseHandler;
    private final Disconnect mDisconnectUC;
    private final InitializeConnection mInitializeConnectionUC;
    private final BLEDeviceDetailContract.View mDevicesView;
    /**
     * Device taken from the data cache and reassigned only in onDeviceChanged; the request methods
     * and onDeviceStateChanged read it.
     */
    private Device mDevice;
    private DeviceScanCache mDeviceScanCache;
    private DeviceDataCache mDeviceDataCache;
    /**
     * Bound to the constructing thread's looper; stop uses it to cancel the scan cache's
     * single-device timer.
     */
    private final Handler mHandler;
    /**
     * Guards start and stop against repeated calls, so the observers are registered at most once.
     */
    private boolean mIsRunning;
    private SoundPlayer mPlayer;

    public BLEDeviceDetailPresenter(BLEDeviceDetailContract.View deviceDetailsView, ExtendedUseCaseHandler useCaseHandler,
                                    Disconnect disconnectUC, InitializeConnection initializeConnection,
                                    DeviceScanCache deviceScanCache, DeviceDataCache deviceDataCache, SoundPlayer player) {
        mUseCaseHandler = useCaseHandler;
        mDisconnectUC = disconnectUC;
        mInitializeConnectionUC = initializeConnection;
        mDevicesView = deviceDetailsView;
        mDeviceScanCache = deviceScanCache;
        mDeviceDataCache = deviceDataCache;
        mHandler = new Handler();
        mDevicesView.setPresenter(this);
        mPlayer = player;
    }

    @Override
    public void start() {
        if (isRunning()) {
            CLog.i(TAG, "start: presenter already running; not started");
        } else {
            CLog.d(TAG, "start: ");
            mDeviceDataCache.register(this);
            mDeviceScanCache.register(this);
            // Renders the current device at once instead of waiting for the first cache
            // notification.
            onDeviceChanged();
            setRunning(true);
        }
    }

    public void stop() {
        if (!isRunning()) {
            CLog.e(TAG, new Throwable("stop: presenter not running; cannot stop"));
        } else {
            CLog.d(TAG, "stop: ");
            // The single-device timer is held by the scan cache; its pending run is removed from
            // mHandler and the reference cleared before the observers are dropped.
            if (mDeviceScanCache.getSingleDeviceTimer() != null) {
                mHandler.removeCallbacks(mDeviceScanCache.getSingleDeviceTimer());
                mDeviceScanCache.setSingleDeviceTimer(null);
            }
            mDeviceDataCache.unregister(this);
            mDeviceScanCache.unregister(this);
            setRunning(false);
        }
    }

    @Override
    public void initiateScan() {
        // While connecting, idle, measuring or taring, the user must confirm disconnection first;
        // every other state opens the scan screen directly.
        if (mDevice.getState() == DeviceState.Connecting || mDevice.getState() == DeviceState.Idle
                || mDevice.getState() == DeviceState.Measuring || mDevice.getState() == DeviceState.Taring) {
            mDevicesView.askForDisconnection();
        } else {
            mDevicesView.startScanActivity();
        }
    }

    /**
     * RESULT_CANCELED only logs, RESULT_FIRST_USER connects to the returned UUID, and any other
     * result code is ignored.
     */
    public void onDeviceScanResult(int resultCode, String uuid) {

        if (resultCode == Activity.RESULT_CANCELED) {
            CLog.d(TAG, "onDeviceScanResult: No device chosen");
        } else if (resultCode == Activity.RESULT_FIRST_USER) {
            CLog.d(TAG, "onDeviceScanResult: Device selected with UUID " + uuid);
            connect(uuid);
        }

    }

    private void connect(String uuid) {
        // A refusal, when the device is not Disconnected, shows the disconnected view; success
        // does nothing here.
        mUseCaseHandler.execute(mInitializeConnectionUC, new InitializeConnection.RequestValues(uuid),

                new UseCase.UseCaseCallback<InitializeConnection.ResponseValue>() {

                    @Override
                    public void onSuccess(InitializeConnection.ResponseValue response) {

                    }

                    @Override
                    public void onError() {
                        mDevicesView.showDisconnected();
                        CLog.e(TAG, new Throwable("onError: connect returned error"));
                    }
                });
    }

    @Override
    public void disconnect() {

        // Passes null request values, which the Disconnect use case never reads; both outcomes
        // only affect logging.
        mUseCaseHandler.execute(mDisconnectUC, null,

                new UseCase.UseCaseCallback<Disconnect.ResponseValue>() {

                    @Override
                    public void onSuccess(Disconnect.ResponseValue response) {

                    }

                    @Override
                    public void onError() {
                        CLog.e(TAG, new Throwable("disconnect failed"));
                    }
                });
    }

    @Override
    public void batteryInfoRequested() {
        final int batteryLevel = mDevice.getBatteryLevel();
        // Charging comes from the CHARGING flag of the device status, not from the level.
        boolean isCharging = mDevice.getDeviceState().getStates().contains(DeviceFlags.CHARGING);
        mDevicesView.showBatteryInfo(batteryLevel, isCharging);
    }

    @Override
    public void connectionInfoRequested() {
        // Any state but Disconnected, including Connecting and Disconnecting, reports connected
        // with the current RSSI; Disconnected reports RSSI 0.
        if (mDevice.getState() != DeviceState.Disconnected) {

            mDevicesView.showConnectionInfo(true, mDevice.getRSSI());
        } else {
            mDevicesView.showConnectionInfo(false, 0);
        }
    }

    @Override
    public void statusInfoRequested() {
        // Idle, Taring and Measuring show the status flags; states without a case do nothing.
        switch (mDevice.getState()) {
            case Disconnecting:
                mDevicesView.showDisconnecting();
                break;
            case Idle:
            case Taring:
            case Measuring:
                mDevicesView.showStatusInfo(mDevice.getDeviceState().getStates());
                break;
            case Connecting:
                CLog.d(TAG, "Show connecting, status info requested");
                mDevicesView.showConnecting();
                break;
            case Disconnected:
                mDevicesView.showConnectionInfo(false, 0);
                break;
            default:
                break;
        }
    }

    /**
     * Renders the current state; runs on every scan-cache change and after each device change.
     */
    private void checkState() {
        CLog.d(TAG, "update");
        switch (mDevice.getState()) {
            case Connecting:
                CLog.d(TAG, "Show Connecting");
                mDevicesView.showConnecting();
                break;
            case Disconnected:
                // A Disconnected device is still shown as connecting while a scan runs.
                if (mDeviceScanCache.isScanning()) {
                    CLog.d(TAG, "Still scanning");
                    mDevicesView.showConnecting();
                } else {
                    CLog.d(TAG, "Show disconnected");
                    mDevicesView.showDisconnected();
                }
                break;
            case Disconnecting:
                mDevicesView.showDisconnecting();
                break;
            case Idle:
            case Measuring:
            case Taring:
                // Reads the status from the data cache rather than mDevice; the firmware check
                // takes priority over the normal update.
                if (mDeviceDataCache.getStatus().getStates().contains(DeviceFlags.WRONG_FIRMWARE_VERSION)) {
                    CLog.d(TAG, "Show  Wrong firmware");
                    mDevicesView.showWrongFirmware(mDeviceDataCache.getStatus().getRssiLevel());
                } else {
                    mDevicesView.showDeviceUpdate(mDeviceDataCache.getStatus());
                    // Only levels 1 to 9 warn: level 5 shows the message and plays the LOW sound,
                    // while 0 or 10 do not. The check runs on each notification, so the warning
                    // repeats while the level stays low.
                    if (mDeviceDataCache.getStatus().getBatteryLevel() > 0 && mDeviceDataCache.getStatus().getBatteryLevel() < 10) {
                        mDevicesView.showLowBatteryMessage();
                        mPlayer.playSound(new BatteryStatusSound(BatteryStatusSound.Variants.LOW));
                    }
                }
                CLog.d(TAG, "onSuccess: Show Device update");
                break;
            default:
                break;
        }
    }

    @Override
    public void deviceInfoRequested() {
        // Null device info shows the no-device message instead of the dialog.
        if (mDevice.getDeviceInfo() != null) {
            mDevicesView.showDeviceInfoDialog(mDevice.getDeviceInfo());
        } else {
            mDevicesView.showNoDeviceAvailable();
        }
    }

    @Override
    public void onDeviceScanChanged() {
        checkState();
    }

    @Override
    public void onDeviceChanged() {
        // mDevice is refreshed first so that checkState and later requests see the new device.
        mDevice = mDeviceDataCache.getDevice();
        if (mDevice.getDeviceInfo() != null) {
            mDevicesView.showConnected(mDevice.getDeviceInfo());
        }
        checkState();
    }

    @Override
    public void onDeviceStateChanged() {
        // The info check uses the stored mDevice, while the Connecting check reads the cache's
        // current device; info present means connected, otherwise connecting or disconnected.
        if (mDevice.getDeviceInfo() != null) {
            mDevicesView.showConnected(mDevice.getDeviceInfo());
        } else if (mDeviceDataCache.getDevice().getState() == DeviceState.Connecting) {
            mDevicesView.showConnecting();
        } else {
            mDevicesView.showDisconnected();
        }
    }

    private boolean isRunning() {
        return mIsRunning;
    }

    private void setRunning(boolean running) {
        this.mIsRunning = running;
    }
}
