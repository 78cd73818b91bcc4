/*
 * Serves the BLEServiceCommands interface with device simulator classes in place of real
 * peripherals. Clients bind and receive a Messenger, and messages whose what is 9 carry a
 * ServiceCommand that is run against this service. connect picks a simulator from the address and
 * hands it the current BLEDeviceUpdater. disconnect, stopMeasurement and shutdown act on that
 * simulator. The service stops itself on unbind only while no simulator is connected.
 */
package de.syretro.pinchpilotapp.services.connection;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.util.Log;

import de.syretro.pinchpilotapp.services.connection.commands.BLEServiceCommands;
import de.syretro.pinchpilotapp.services.connection.commands.ServiceCommand;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;
import de.syretro.pinchpilotapp.services.connection.simulators.BIA600DeviceSimulator;
import de.syretro.pinchpilotapp.services.connection.simulators.DTDeviceSimulator;
import de.syretro.pinchpilotapp.services.connection.simulators.FM200DeviceSimulator;
import de.syretro.pinchpilotapp.services.connection.simulators.FM205DeviceSimulator;
import de.syretro.pinchpilotapp.services.connection.simulators.FM300DeviceSimulator;
import de.syretro.pinchpilotapp.services.connection.simulators.FacilityDeviceSimulator;
import de.syretro.pinchpilotapp.services.connection.simulators.SinusDeviceSimulator;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.lang.ref.WeakReference;

public class FakeBLEService extends Service implements BLEServiceCommands {

    private static final String TAG = "FakeBLEService";

    private final Messenger mMessenger;

    private DTDeviceSimulator mDevice;
    /**
     * Updater passed to each simulator at creation; a plain BLEDeviceUpdater until
     * addDeviceUpdater replaces it.
     */
    private BLEDeviceUpdater mUpdater = new BLEDeviceUpdater();

    /**
     * Set in onCreate and cleared in onDestroy, so it is true only while the service exists.
     */
    private static boolean isRunning = false;

    public FakeBLEService() {
        // The Handler gets no Looper argument, so incoming messages, and the commands they carry,
        // run on the thread that constructs the service.
        mMessenger = new Messenger(new IncomingHandler(new WeakReference<>(this)));
    }

    @Override
    public void onCreate() {
        super.onCreate();

        isRunning = true;
    }

    @Override
    public void onDestroy() {
        isRunning = false;
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        Log.d(TAG, "On Bind");
        return mMessenger.getBinder();
    }

    /**
     * Stops the service only when no simulator is connected, so a connected simulator keeps it
     * alive after clients unbind; returning super's result, false by default, means onRebind is
     * not called.
     */
    @Override
    public boolean onUnbind(Intent intent) {
        Log.d(TAG, "On Unbind");

        if (mDevice == null) {
            stopSelf();
            Log.d(TAG, "On Unbind, after stopSelf()");
        }

        return super.onUnbind(intent);
    }

    private class IncomingHandler extends Handler{

        final WeakReference<FakeBLEService> mService;

        IncomingHandler(WeakReference<FakeBLEService> service){
            mService = service;
        }

        @Override
        public void handleMessage(Message msg){
            Log.d(TAG, String.format("Message %s", msg));
            // Only what == 9 is handled, and its obj must be a ServiceCommand or the cast throws
            // ClassCastException; other codes go to the default Handler handling.
            switch(msg.what){
                case 9:
                    mService.get().RunCommand((ServiceCommand) msg.obj);
                    break;
                default:
                    super.handleMessage(msg);
                    break;
            }
        }
    }

    private void RunCommand(ServiceCommand cmd){
        cmd.run(this);
    }

    public void registerClient(final Messenger updater) {
        // not needed
    }

    public void unregisterClient(final Messenger updater) {
        // not needed
    }

    /**
     * Only simulators created by later connect calls get the new updater; an existing simulator
     * keeps the one it was given.
     */
    public void addDeviceUpdater(BLEDeviceUpdater updater) {
        mUpdater = updater;
    }

    /**
     * The address selects a type code, and the code selects a simulator. Example: "00:00:00:04"
     * gives type 5 and a BIA600DeviceSimulator; an unlisted address leaves type at -1 and falls to
     * the default SinusDeviceSimulator, as "00:00:00:01" does. A simulator already held is
     * replaced without its disconnect being called.
     */
    public void connect(final String address) {
        int type = -1;
        switch (address) {
            case "00:00:00:01":
                type = 1;
                break;
            case "00:00:00:02":
                type = 0;
                break;
            case "00:00:00:03":
                type = 2;
                break;
            case "00:00:00:04":
                type = 5;
                break;
            case "00:00:00:05":
                type = 3;
                break;
            case "00:00:00:06":
                type = 4;
                break;
        }
        switch (type) {
            case 0:
                mDevice = new FacilityDeviceSimulator(mUpdater);
                break;
            case 1:
                mDevice = new SinusDeviceSimulator(mUpdater);
                break;
            case 2:
                mDevice = new FM200DeviceSimulator(mUpdater);
                break;
            case 3:
                mDevice = new FM205DeviceSimulator(mUpdater);
                break;
            case 4:
                mDevice = new FM300DeviceSimulator(mUpdater);
                break;
            case 5:
                mDevice = new BIA600DeviceSimulator(mUpdater);
                break;
            default:
                mDevice = new SinusDeviceSimulator(mUpdater);
        }
    }

    /**
     * Without a simulator the updater is told directly, so callers get a disconnected callback
     * either way; clearing the field lets onUnbind stop the service.
     */
    public void disconnect() {
        if (mDevice != null) {
            mDevice.disconnect();
            mDevice = null;
        } else {
            mUpdater.disconnected();
        }
    }

    /**
     * The boxed value is compared through equals with each SE3DataRate's byte, and the first match
     * starts the simulator; a value matching no rate starts nothing and logs nothing.
     */
    public void startMeasurement(Byte dataRate) {
        if (mDevice != null) {
            for (SE3DataRate rate : SE3DataRate.values()) {
                if (dataRate.equals(rate.getByte())) {
                    mDevice.start(rate);
                    break;
                }
            }
        } else {
            CLog.e(TAG, new Throwable("Tried to start measurement without being connected."));
        }
    }

    @Override
    public void stopMeasurement() {
        if (mDevice != null) {
            mDevice.stop();
        }
    }

    /**
     * Shutting down a simulated device is the same as disconnecting it.
     */
    @Override
    public void shutdown() {
        disconnect();
    }

    /**
     * Reports the static flag, readable without binding to the service.
     */
    public static boolean isRunning() {
        return isRunning;
    }
}
