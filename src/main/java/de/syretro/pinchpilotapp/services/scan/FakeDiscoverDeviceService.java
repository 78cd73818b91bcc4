/*
 * Stands in for the discovery service without any radio work. Clients bind and register through
 * the same incoming handler, and each registration publishes six fixed devices through the scan
 * updater. Restarting publishes the same six again, stopping does nothing, and unbinding always
 * requests a stop.
 */
package de.syretro.pinchpilotapp.services.scan;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Messenger;

import de.syretro.pinchpilotapp.device.domain.models.BLEDevice;

import java.util.ArrayList;

@SuppressWarnings("ALL")
public class FakeDiscoverDeviceService extends Service implements DeviceScanMessages {

    /**
     * Clients are stored here but never messaged directly by this class.
     */
    private ArrayList<Messenger> mClients = new ArrayList<Messenger>();

    /**
     * Target we publish for clients to send messages to IncomingHandler.
     */
    private final Messenger mMessenger = new Messenger(new DeviceScanIncomingHandler(this));

    @Override
    public IBinder onBind(Intent intent) {
        return mMessenger.getBinder();
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Requests a stop on every unbind, with no check for clients or scanning.
        stopSelf();
        return super.onUnbind(intent);
    }

    private BLEDeviceScanUpdater mUpdater = new BLEDeviceScanUpdater();

    @Override
    public void registerClient(Messenger client) {
        /**
         * Add the client to the devicescan client list
         * and send it a test device list
         */
        mClients.add(client);

        // Each registration republishes the full list, so a second client causes the same devices
        // to be reported again.
        addDevices();
    }

    @Override
    public void unregisterClient(Messenger client) {
        /**
         * Remove the clients from the devicescan client list
         */
        mClients.remove(client);
    }

    private void addDevices() {
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:02", "FM 100 BT", true, -10));
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:01", "BIA 1 BT", true, -10));
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:03", "FM 200 Lin", true, -10));
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:04", "BIA600 1", true, -10));
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:05", "FM 205 Lin", true, -10));
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:06", "FM 300 Sin", true, -10));
    }

    @Override
    public void restartScanning(final ScanControlInterface.RequestStartCallback startCallback) {
        // The callback is never invoked, so a caller waiting for onStarted or onStartFailed
        // receives neither.
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:01", "BIA 1 BT", true, -10));
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:02", "FM 100 BT", true, -10));
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:03", "FM 200 Lin", true, -10));
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:04", "BIA600 1", true, -10));
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:05", "FM 205 Lin", true, -10));
        mUpdater.deviceDiscovered(new BLEDevice("00:00:00:06", "FM 300 Sin", true, -10));
    }

    @Override
    public void stopScanning() {

    }
}
