/*
 * Bound Android service that owns the Bluetooth connection to one device. Clients send it Messages
 * whose what is MSG_COMMAND and whose obj is a ServiceCommand. IncomingHandler runs each command
 * against the service, which calls back into the BLEServiceCommands methods here. connect builds a
 * DTDeviceConnectionListener for the chosen peripheral, and later measurement commands go to that
 * listener; disconnect or shutdown drop it. When the last registered client unregisters, a
 * 30-second timer closes the connection and stops the service unless a new client registers first.
 * A disconnect reporting status 133 triggers one reconnect attempt.
 */
package de.syretro.pinchpilotapp.services.connection;

import android.app.Service;
import android.bluetooth.BluetoothProfile;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;

import com.norlelin.terminalio.TIOManager;
import com.norlelin.terminalio.TIOPeripheral;

import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.services.connection.commands.BLEServiceCommands;
import de.syretro.pinchpilotapp.services.connection.commands.ServiceCommand;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.io.InvalidObjectException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class BLEService extends Service implements DTDeviceConnectionListener.DeviceCallback, BLEServiceCommands {

    /**
     * Message.what value that IncomingHandler accepts; BLEServiceManager sends every command with
     * it.
     */
    public static final int MSG_COMMAND = 9;

    /**
     * Static so BLEServiceManager can ask whether an instance exists without binding; set in
     * onCreate and cleared in onDestroy.
     */
    private static boolean isRunning = false;
    private static final String TAG = "BLEService";
    /**
     * Milliseconds the service waits after its last client unregisters before closing the
     * connection and stopping itself.
     */
    private static final int SHUTDOWN_TIMEOUT = 30000;
    /**
     * Reconnect attempts allowed per connect call after a status-133 disconnect; connect resets
     * the counter.
     */
    private static final int MAX_RETRIES = 1;

    private ArrayList<Messenger> mClients = new ArrayList<>(); // Keeps track of all current registered clients.

    /**
     * Binder handed to every client in onBind; its handler holds the service only weakly, so a
     * queued message does not keep the service reachable.
     */
    private final Messenger mMessenger = new Messenger(new IncomingHandler(new WeakReference<>(this)));

    private DTDeviceConnectionListener mDeviceConnectionListener;
    private BLEDeviceUpdater mUpdater;
    private Handler mShutDownHandler;
    private Runnable mShutDown;

    private TIOManager mTio;
    private TIOPeripheral mPeripheral;
    private int mRetryCounter;


    public BLEService() {
        mUpdater =  new BLEDeviceUpdater();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {

        // With no open device connection the service stops as soon as clients unbind; an open
        // connection keeps it running until the shutdown timer fires.
        if(mDeviceConnectionListener == null){
            stopSelf();
            CLog.d(TAG, "onUnbind: On Unbind, after stopSelf()");
        }

        return super.onUnbind(intent);
    }

    private void runCommand(ServiceCommand command) {
        command.run(this);
    }


    @Override
    public void registerClient(Messenger client) {
        mClients.add(client);

        // The list is never empty after the add, so any pending shutdown is cancelled whenever a
        // client registers.
        if (!mClients.isEmpty()) {
            if(mShutDownHandler != null && mShutDown != null) {
                mShutDownHandler.removeCallbacks(mShutDown);
                mShutDown = null;
                CLog.d(TAG,"registerClient: shutdown removed");
            }
        }
    }

    @Override
    public void unregisterClient(Messenger client) {
        mClients.remove(client);

        // Only the last client leaving arms the timer; registerClient cancels it by removing
        // mShutDown from mShutDownHandler.
        if(mClients.isEmpty()){
            CLog.d(TAG,"unregisterClient: shutdown Timeout started");
            mShutDown = new Runnable() {
                @Override
                public void run() {
                    CLog.d(TAG,"unregisterClient: shutdown Triggered");
                    if(mDeviceConnectionListener != null) {
                        mDeviceConnectionListener.close();
                    }
                    stopSelf();
                }
            };

            mShutDownHandler.postDelayed(mShutDown,SHUTDOWN_TIMEOUT);
        }
    }

    @Override
    public void addDeviceUpdater(BLEDeviceUpdater updater) {
        mUpdater = updater;
        if (mDeviceConnectionListener != null) {
            mDeviceConnectionListener.setUpdater(mUpdater);
        }
        else {
            CLog.e(TAG,new Throwable("addDeviceUpdater: DeviceConnectionListener is not set"));
        }
    }

    @Override
    public void connect(String device) {
        // Resetting here gives each requested connect its own single retry; the retry in
        // onDisconnected calls initSelectedDevice directly and keeps the count.
        mRetryCounter = 0;
        initSelectedDevice(device);
    }



    @Override
    public void disconnect(){
        if(mDeviceConnectionListener != null) {
            mDeviceConnectionListener.forceDisconnect();
            // Dropping the listener lets onUnbind stop the service and makes later measurement
            // commands log an error instead of reaching the device.
            mDeviceConnectionListener = null;
        }
        else{
            CLog.e(TAG,new Throwable("disconnect: DeviceConnectionListener is not set"));
        }
    }

    @Override
    public void startMeasurement(Byte mode) {
        if(mDeviceConnectionListener != null) {
            mDeviceConnectionListener.startMeasuring(mode);
        }
        else {
            CLog.e(TAG,new Throwable("startMeasurement: DeviceConnectionListener not set"));
        }
    }

    @Override
    public void stopMeasurement() {
        if(mDeviceConnectionListener != null) {
            mDeviceConnectionListener.stopMeasuring();
        }
        else {
            CLog.e(TAG,new Throwable("stopMeasurement: DeviceConnectionListener is not set"));
        }
    }

    @Override
    public void shutdown() {
        if(mDeviceConnectionListener != null) {
            mDeviceConnectionListener.shutDown();
            mDeviceConnectionListener = null;
        }
        else{
            CLog.e(TAG,new Throwable("shutdown: DeviceConnectionListener is not set"));
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        isRunning = true;
        mTio = TIOManager.getInstance();
        // Handler() binds to the looper of the thread running onCreate, which for a service is the
        // main thread, so the shutdown runnable runs there.
        mShutDownHandler = new Handler();
        CLog.i(TAG, "onCreate: Service created.");
    }

    @Override
    public void onDestroy() {
        if(mDeviceConnectionListener != null){
            mDeviceConnectionListener.close();
        }
        isRunning = false;
        CLog.i(TAG, "onDestroy: Service destroyed.");
        super.onDestroy();
    }

    public static boolean isRunning() {
        return isRunning;
    }


    private static class IncomingHandler extends Handler {
        WeakReference<BLEService> mService;

        IncomingHandler(WeakReference<BLEService> service) {
            this.mService = service;
        }

        @Override
        public void handleMessage(Message msg) {
            CLog.d(TAG,String.format("Message %s", msg));
            if (mService.get() == null) {
                CLog.e(TAG,new Throwable("Service does no longer exist, could not handle command"));
                return;
            }
            switch (msg.what) {
                case MSG_COMMAND:
                    // The cast expects the object BLEServiceManager put in msg.obj; a
                    // non-Parcelable obj like this only crosses a Messenger within the same
                    // process.
                    mService.get().runCommand((ServiceCommand) msg.obj);
                    break;

                default:
                    super.handleMessage(msg);
            }
        }
    }

    private void initSelectedDevice(String device) {
        CLog.d(TAG,"initSelectedDevice: Try connect to Device "+device);

        if(mTio != null) {
            try {
                // Scanning is stopped before connecting; an InvalidObjectException from the
                // library is only logged and the connect continues.
                mTio.stopScan();
            } catch (InvalidObjectException e) {
                CLog.e(TAG,e);
            }
        }
        else {
            return;
        }
        // init peripheral from given device id
        if(!device.isEmpty()) {
            mPeripheral = mTio.findPeripheral(device);

        }
        else {
            return;
        }
        if (mPeripheral == null)
        {
            DeviceDataCache.getInstance().setState(DeviceState.Disconnected);
            CLog.e(TAG,new Throwable("initSelectedDevice: Connection to peripheral failed --> Aborting connect!"));
            return;
        }

        // setup connection
        if(mPeripheral.getConnectionState() == BluetoothProfile.STATE_DISCONNECTED) {
            try {
                // If the constructor throws, the exception is logged and mDeviceConnectionListener
                // keeps its previous value.
                mDeviceConnectionListener = new DTDeviceConnectionListener(this, mPeripheral,mUpdater);
                CLog.i(TAG,"initSelectedDevice: device is:"+mDeviceConnectionListener.toString());
            } catch (Exception e) {
                CLog.e(TAG,e);
            }
        }
        else {
            CLog.e(TAG,new Throwable("initSelectedDevice: Connection to peripheral failed, State:"+mPeripheral.getConnectionState()));
            DeviceDataCache.getInstance().setState(DeviceState.Disconnected);
        }
    }

    @Override
    public void onDisconnected(String disconnected) {
        CLog.d(TAG,"onDisconnected: "+disconnected);
        DeviceDataCache.getInstance().getDevice().resetFlags();

        if (mPeripheral != null) {
            String peripheralAddress = mPeripheral.getAddress();
            // The address is saved before mPeripheral is cleared because the retry looks the
            // peripheral up again by it.
            mPeripheral = null;

            if (mDeviceConnectionListener != null) {

                mDeviceConnectionListener.close();
                mDeviceConnectionListener = null;

                // status 133: retry the connection once
                if (disconnected.contains("133") && mRetryCounter < MAX_RETRIES) {
                    mUpdater.updateState(DeviceState.Connecting);
                    mRetryCounter++;
                    initSelectedDevice(peripheralAddress);
                } else {
                    mUpdater.disconnected();
                }
            } else if(mUpdater != null) {
                mUpdater.disconnected();
            }
        }
    }
}
