/*
 * Runs an Android bound service that drives BLE scanning through the TIO manager and publishes
 * results to the shared device scan cache through a scan updater. Clients bind, then register
 * their Messenger through the incoming handler. Registration rebuilds the device list from
 * peripherals the manager already knows, disconnects and drops them, then starts a scan once
 * Bluetooth is on, polling for it if needed. Each scan lasts a fixed period, during which a
 * repeating task refreshes the signal strength of listed devices. Discovery callbacks add or
 * update devices whose names map to a known device type, and after the last client leaves, the
 * next scan timeout stops the service.
 */
package de.syretro.pinchpilotapp.services.scan;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Messenger;
import android.provider.Settings;
import android.widget.Toast;

import com.norlelin.terminalio.TIOManager;
import com.norlelin.terminalio.TIOManagerCallback;
import com.norlelin.terminalio.TIOPeripheral;

import de.syretro.pinchpilotapp.device.domain.models.BLEDevice;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCache;
import de.syretro.pinchpilotapp.utilities.CLog;
import de.syretro.pinchpilotapp.utilities.DeviceIconsUtility;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@SuppressWarnings("CanBeFinal")
public class DiscoverDevicesService extends Service implements TIOManagerCallback, DeviceScanMessages {

    //region [Init]
    private static final String TAG = "BLEScanService";
    /**
     * Both the scan timeout and the periodic device refresh run on this handler, which is bound to
     * the thread that creates the service, so discovery results posted here change the device list
     * on that same thread.
     */
    private Handler mScanHandler = new Handler();
    /**
     * Holds only the Bluetooth-enabled retry task, so that task can be cancelled apart from the
     * scan tasks.
     */
    private Handler mTryStartScanHandler = new Handler();
    /**
     * Milliseconds each scan runs before the timeout stops it, which is 20 seconds.
     */
    private static final int BLE_SCAN_INTERVAL = 20000;
    /**
     * Delay in milliseconds between signal-strength refreshes while scanning.
     */
    private static final int BLE_UPDATE_INTERVAL = 150;
    /**
     * Together with WAIT_BLE_INTERVAL this bounds the Bluetooth polling: retries continue while
     * 60000 exceeds the counter times 100, so there are at most 600 retries about 100 ms apart,
     * roughly one minute.
     */
    private static final int WAIT_BLE_DURATION = 60000;
    private static final int WAIT_BLE_INTERVAL = 100;
    /**
     * Compared against TIOPeripheral.getConnectionState() to choose which peripherals to
     * disconnect before a fresh scan.
     */
    public static final int TIO_CONNECTING = 1;
    public static final int TIO_CONNECTED = 2;
    /**
     * Number of Bluetooth-enabled retries scheduled so far; each retry in tryStartTimedScan raises
     * it by one.
     */
    private int mWaitBLECounter = 0;
    private Runnable mScanTimeout;
    private Runnable mTryStartTimeout;
    private Runnable mScanUpdateInterval;
    private TIOManager mTio;
    /**
     * Set when the last client unregisters and cleared by each registration; the scan timeout
     * reads it to decide whether to stop the service.
     */
    private boolean mShouldShutDown = false;
    /**
     * Count of live instances, raised in onCreate and lowered in onDestroy, used only for logging.
     */
    private static int count;

    private static void serviceCounter(int val) {
        count += val;
        CLog.d(TAG, "Current number of services: " + count);
    }

    @Override
    public IBinder onBind(Intent intent) {
        CLog.d(TAG, "onBind");
        // With a non-null intent, the service warns when location is off on Android 6 and later.
        // If Bluetooth is off, it starts the Bluetooth retry loop and shows an enable prompt.
        if (intent != null) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (!isLocationEnabled(this)) {
                    Toast.makeText(this, "Need Location Service for BLE Connection", Toast.LENGTH_LONG).show();
                }
            }
            // This probe only catches a NullPointerException from the manager; if one occurs, the
            // binder is returned without the Bluetooth prompt.
            try {
                mTio.isBluetoothEnabled();
            } catch (NullPointerException e) {
                CLog.e(TAG, e);
                return mMessenger.getBinder();
            }
            if (!mTio.isBluetoothEnabled()) {
                // Polling starts before the prompt so the scan begins as soon as the user enables
                // Bluetooth.
                tryStartTimedScan();
                // Ask the user to turn Bluetooth on
                Intent btonIntent = new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE);
                // Needed because the activity is launched from a service context, which has no
                // task of its own.
                btonIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(btonIntent);
            }
            String key1 = "startscan";
            // The extra defaults to true and is only logged; it does not change what the bind
            // does.
            boolean setup1 = intent.getBooleanExtra(key1, true);
            CLog.d(TAG, "Scanning Extra: " + setup1 + " Is Scanning: " + DeviceScanCache.getInstance().isScanning());
        }
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Keeps the service alive while a scan runs; in that case the scan timeout stops it later
        // if mShouldShutDown was set.
        if (!DeviceScanCache.getInstance().isScanning()) {
            CLog.d(TAG, "onUnbind: currently not scanning; stopSelf");
            stopSelf();
        } else {
            CLog.d(TAG, "onUnbind: still Scanning do not shutdown the service");
        }
        return super.onUnbind(intent);
    }

    //endregion

    //region [Client Management mechanics]

    ArrayList<Messenger> mClients = new ArrayList<Messenger>();

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    final Messenger mMessenger = new Messenger(new DeviceScanIncomingHandler(this));

    @Override
    public void registerClient(Messenger messenger) {
        // A null messenger is logged and ignored, and scan state is left untouched.
        if (messenger == null) {
            CLog.e(TAG, new Throwable("Unable to register - messenger null"));
            return;
        }
        /**
         * Add the client to the devicescan client list
         */
        CLog.d(TAG, "Register client: " + messenger.toString());
        mClients.add(messenger);
        if (!mClients.isEmpty()) {
            mShouldShutDown = false;
        }
        // Every registration restarts discovery from scratch, even while a scan is already
        // running.
        startScanning();
    }

    @Override
    public void unregisterClient(Messenger messenger) {
        if (messenger == null) {
            CLog.e(TAG, new Throwable("Unable to unregister - messenger null"));
            return;
        }
        /**
         * Remove the clients from the devicescan client list
         */
        CLog.d(TAG, "Remove client: " + messenger.toString());
        // Removing a messenger that was never registered changes nothing. Scanning is not stopped
        // here; the service is only flagged so the running scan's timeout stops it.
        mClients.remove(messenger);
        if (mClients.isEmpty()) {
            CLog.i(TAG, "Shutting down service - no more clients left");
            mShouldShutDown = true;
        }
    }

    // region [interactions with TIO]

    public void startScanning() {
        // Runs before the peripheral cleanup so devices the manager already knows are copied into
        // the cache before removeAllPeripherals drops them.
        restartDeviceDiscovery();
        // Cleanup existing Peripherals
        for (TIOPeripheral p : mTio.getPeripherals()) {
            // Only connected or connecting peripherals are disconnected; a failed disconnect is
            // logged and the loop goes on.
            if (p.getConnectionState() == TIO_CONNECTED || p.getConnectionState() == TIO_CONNECTING) {
                CLog.d(TAG, "Peripheral: " + p.toString() + " Connection State: " + p.getConnectionState() + ", cleanup");
                if (p.getConnection() != null) {
                    try {
                        p.getConnection().disconnect();
                    } catch (IOException e) {
                        CLog.e(TAG, e);
                    }
                }

            }
        }
        mTio.removeAllPeripherals();
        tryStartTimedScan();
    }

    @Override
    public void restartScanning(final ScanControlInterface.RequestStartCallback startCallback) {
        // Skips Bluetooth polling: if Bluetooth is off, the callback receives onStartFailed at
        // once.
        startTimedScan(startCallback);
    }

    @Override
    public void stopScanning() {
        CLog.d(TAG, "Stop Scanning");
        try {
            mTio.stopScan();
        } catch (Exception e) {
            CLog.d(TAG, "Error when try to stop the Scanning Process, TIO:" + e.getLocalizedMessage());
        } finally {
            // Runs in finally so the cache reports not scanning even when the manager throws.
            mUpdater.updateScanningStatus(false);
        }
    }

    private BLEDeviceScanUpdater mUpdater = new BLEDeviceScanUpdater();

    /**
     * Clears the cached list and rebuilds it from known peripherals that have both a name and an
     * advertisement. Each device starts at -120 and then takes the advertised RSSI; unlike
     * onPeripheralFound, no device-type filter applies here.
     */
    private void restartDeviceDiscovery() {
        TIOPeripheral[] tioPeripheralList = mTio.getPeripherals();
        List<BLEDevice> existingDevices = DeviceScanCache.getInstance().getDevicesData();
        existingDevices.clear();
        for (TIOPeripheral peripheral : tioPeripheralList) {
            if (peripheral.getName() != null) {
                if (peripheral.getAdvertisement() != null) {
                    CLog.d(TAG, "Add Known Device: " + peripheral.getName() + " " + peripheral.getAddress());
                    String deviceName = peripheral.getName();
                    String deviceAddress = peripheral.getAddress();
                    BLEDevice device = new BLEDevice(deviceAddress, deviceName, false, -120);
                    if (peripheral.getAdvertisement() != null) {
                        device.setSignalStrength(peripheral.getAdvertisement().getRssi());
                    }
                    mUpdater.deviceDiscovered(device);
                }
            }
        }
    }
    //endregion

    //region [Service Lifecycle]

    @Override
    public void onCreate() {
        super.onCreate();
        serviceCounter(1);
        CLog.i(TAG, "Discovery Service Started.");
        // The manager must be set here before any bind or registration, since the other methods
        // call through mTio.
        mTio = TIOManager.getInstance();
    }

    @Override
    public void onDestroy() {
        CLog.i(TAG, "Service Stopped.");
        // A non-null timeout means a scan was started, so the scan is stopped and the status
        // cleared before the pending tasks are removed.
        if (mScanTimeout != null) {
            mUpdater.updateScanningStatus(false);
            mScanHandler.removeCallbacks(mScanTimeout);
            try {
                mTio.stopScan();
                mUpdater.updateScanningStatus(false);
            } catch (Exception e) {
                CLog.d(TAG, "Error when try to stop the Scanning Process");
            }
        }
        if (mScanUpdateInterval != null) {
            mScanHandler.removeCallbacks(mScanUpdateInterval);
        }
        if (mTryStartTimeout != null) {
            mTryStartScanHandler.removeCallbacks(mTryStartTimeout);
        }
        serviceCounter(-1);
        super.onDestroy();
    }

    /**
     * Returns false when location mode is off. If the setting is missing, the mode stays 0, which
     * equals LOCATION_MODE_OFF, so the result is also false.
     */
    public static boolean isLocationEnabled(Context context) {
        int locationMode = 0;
        try {
            locationMode = Settings.Secure.getInt(context.getContentResolver(), Settings.Secure.LOCATION_MODE);
        } catch (Settings.SettingNotFoundException e) {
            e.printStackTrace();
        }
        return locationMode != Settings.Secure.LOCATION_MODE_OFF;
    }

    /*
    * Start a timed BLE Scan as soon as Bluetooth is enabled, retrying until WAIT_BLE_DURATION has passed
    * */
    private void tryStartTimedScan() {
        CLog.d(TAG, "Try start timed scan");
        // Cancels any pending retry so repeated calls leave at most one retry task queued.
        if (mTryStartTimeout != null) {
            mTryStartScanHandler.removeCallbacks(mTryStartTimeout);
        }
        // The status is reported as true while waiting for Bluetooth, not only while the radio
        // scans.
        mUpdater.updateScanningStatus(true);
        //schedules a timer, which waits for an active BLE-Connection, therefore we check every WAIT_BLE_INTERVAL ms for an activated BLE-BroadCast
        if (mTio.isBluetoothEnabled()) {
            startTimedScan(null);
        } else {
            // For example, after 599 retries, 60000 > 59900 allows one more. At 600, 60000 > 60000
            // fails and the user is told Bluetooth is unavailable.
            if (WAIT_BLE_DURATION > (mWaitBLECounter * WAIT_BLE_INTERVAL)) {
                ++mWaitBLECounter;
                mTryStartTimeout = new Runnable() {
                    @Override
                    public void run() {
                        tryStartTimedScan();
                    }
                };
                mTryStartScanHandler.postDelayed(mTryStartTimeout, WAIT_BLE_INTERVAL);
            } else {
                // BLE still deactivated
                mUpdater.updateScanningStatus(false);
                Toast.makeText(this, "No Bluetooth available!", Toast.LENGTH_LONG).show();
            }
        }
    }


    private void startTimedScan(final ScanControlInterface.RequestStartCallback startCallback) {
        CLog.d(TAG, "startTimedScan");
        // BLE must be enabled
        if (!mTio.isBluetoothEnabled()) {
            if (startCallback != null) {
                startCallback.onStartFailed();
            }
            return;
        }

        // The old timeout and refresh tasks are removed so a restart gives a full 20-second scan
        // instead of stacking timers.
        if (mScanTimeout != null) {
            mScanHandler.removeCallbacks(mScanTimeout);
        }
        if (mScanUpdateInterval != null) {
            mScanHandler.removeCallbacks(mScanUpdateInterval);
        }
        mScanTimeout = new Runnable() {
            @Override
            public void run() {

                CLog.d(TAG, "Scan timeout. Stop scanning, should shut down:" + mShouldShutDown);
                try {
                    mTio.stopScan();
                } catch (Exception e) {
                    CLog.e(TAG, e);
                } finally {
                    mUpdater.updateScanningStatus(false);
                }
                //if Service are stopped stop ble discovery
                if (mShouldShutDown) {
                    //Stop Self when all views are stopped
                    stopSelf();
                    CLog.d(TAG, "ShutDown Discovery Service");
                }
            }
        };
        // The timeout is posted before startScan, so the scan stops 20 seconds after this call.
        mScanHandler.postDelayed(mScanTimeout, BLE_SCAN_INTERVAL);
        // Passes this service as the callback, so onPeripheralFound and onPeripheralUpdate receive
        // the results.
        mTio.startScan(this);
        //Alle erkannte Peripherals in Liste aufnehmen
        updateTIODevices();
        if (startCallback != null) {
            startCallback.onStarted();
        }
        mUpdater.updateScanningStatus(true);
    }

    /**
     * Schedules one refresh after 150 ms. Each run that finds the cache scanning matches
     * peripherals to cached devices by address and pushes an update only when the RSSI changed or
     * the device was unavailable. It then schedules the next run, and the chain ends once the
     * cache stops reporting scanning.
     */
    private void updateTIODevices() {
        mScanUpdateInterval = new Runnable() {
            @Override
            public void run() {
                if (DeviceScanCache.getInstance().isScanning()) {
                    TIOPeripheral[] tioperiPheralList = mTio.getPeripherals();
                    List<BLEDevice> deviceList = DeviceScanCache.getInstance().getDevicesData();
                    for (TIOPeripheral peripheral : tioperiPheralList) {
                        for (BLEDevice bleDevice : deviceList) {
                            if (bleDevice.getBleAddress().equals(peripheral.getAddress())) {
                                if (peripheral.getAdvertisement() != null) {
                                    if (bleDevice.getSignalStrength() != peripheral.getAdvertisement().getRssi()
                                            || !bleDevice.isAvailable()) {
                                        bleDevice.setSignalStrength(peripheral.getAdvertisement().getRssi());
                                        bleDevice.setAvailable(true);
                                        mUpdater.updateDevice(bleDevice);
                                    }
                                }
                            }
                        }
                    }
                    updateTIODevices();
                }

            }
        };
        mScanHandler.postDelayed(mScanUpdateInterval, BLE_UPDATE_INTERVAL);
    }
    //endregion


    //region [DeviceScan Messages]

    @Override
    public void onPeripheralFound(final TIOPeripheral discPeripheral)
    {
        /*
         * First check the name to identify the supported ble devices
         */
        CLog.d(TAG, "onPeripheralDiscovered " + discPeripheral.toString());
        // Posted to the scan handler so cache changes happen on the same thread as the refresh
        // task.
        mScanHandler.post(new Runnable() {
            @Override
            public void run() {
                // Only names that map to a known device type are published; a missing
                // advertisement gives a false flag and a signal of -120.
                if (DeviceIconsUtility.getTypeFromString(discPeripheral.getName()) != null) {
                    if (mUpdater != null) {
                        boolean has_rssi = discPeripheral.getAdvertisement() != null ? true : false;
                        mUpdater.deviceDiscovered(new BLEDevice(discPeripheral.getAddress(), discPeripheral.getName(), has_rssi, has_rssi ? discPeripheral.getAdvertisement().getRssi() : -120));
                    }
                } else {
                    CLog.d(TAG, "Unknown Device Type" + discPeripheral.getName() + " not added");
                }
            }
        });

    }

    @Override
    public void onPeripheralUpdate(TIOPeripheral discPeripheral) {
        CLog.d(TAG, "onPeripheralUpdate " + discPeripheral.toString());
        // Updates go straight to the updater on the calling thread, not through mScanHandler.
        if (DeviceIconsUtility.getTypeFromString(discPeripheral.getName()) != null) { //must be one of the valid devices
            if (mUpdater != null) {
                mUpdater.updateDevice(new BLEDevice(discPeripheral.getAddress(), discPeripheral.getName(), true, discPeripheral.getAdvertisement().getRssi()));
            }
        } else {
            CLog.d(TAG, "Unknown Device Type" + discPeripheral.getName() + " not added");
        }
    }


    //endregion
}
