package de.syretro.pinchpilotapp.services.scan;

import android.app.Activity;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import de.syretro.pinchpilotapp.BuildConfig;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.lang.ref.WeakReference;

/**
 * The BLE Scan Manager is controlling the discovery service using the discovery service Messenger.
 * The communication between Activity (here) and the service is very limited, so messages and interfaces
 * were not set up yet.
 */

public class BLEScanManager {

    private static final String TAG = "BLEScanManager";
    /**
     * The discovery service of this build: the simulated gauges when it has no Bluetooth.
     */
    public static final Class<? extends Service> SERVICE_CLASS = BuildConfig.NO_BLUETOOTH ? FakeDiscoverDeviceService.class : DiscoverDevicesService.class;
    /**
     * A weak reference keeps the manager from holding the activity alive. start and stop therefore
     * need the activity to still exist.
     */
    private WeakReference<Activity> mContainingActivity;
    private Messenger mBLEMessenger;
    private boolean mIsBound;


    /**
     * Constructor for the scan manager which calls the discovery service.
     * The reference to the activity is kept for the service connection operations.
     *
     * @param activityPasser - The only thing needed from the calling activity is the binding
     *                       mechanism for the service.
     */
    public BLEScanManager(Activity activityPasser) {
        // TODO Integrate Bluetooth checks
        mContainingActivity = new WeakReference<>(activityPasser);
        mBLEMessenger = null;
    }

    /**
     * The scan manager is connected to the device discovery service.
     * No communication with the service is done directly by access e.g. to functions, instead
     * the Android messaging API is used in a Handler pattern.
     *
     * The service is bound with the activity context and created automatically if needed.
     */
    public void start() {
        Log.d(TAG, "start scanning in manager");
        Intent startServiceIntent = new Intent(mContainingActivity.get(), SERVICE_CLASS);
        startServiceIntent.putExtra("startscan", true);
        // BIND_AUTO_CREATE creates the service if needed. The messenger only arrives later,
        // asynchronously, in mConnection.
        mContainingActivity.get().bindService(startServiceIntent, mConnection, Context.BIND_AUTO_CREATE);
        // Set as soon as binding is requested, before the connection exists. stop() may therefore
        // run while mBLEMessenger is still null, and then it only unbinds.
        mIsBound = true;
    }

    /**
     * If the client i.e. the activity ends, the scanning must be stopped
     * and the service unbound.
     */
    public void stop() {
        // The flag makes a second stop() a no-op.
        if (mIsBound) {
            // If we have received the service, tell it to stop scanning.
            if (mBLEMessenger != null) {
                try {
                    // Stop scanning is sent before unregistering, so the service still knows the
                    // client while it stops.
                    Message msg = Message.obtain(null, DeviceScanIncomingHandler.MSG_STOP_SCANNING);
                    // No reply messenger, so the service receives null and cannot answer this
                    // client.
                    msg.replyTo = null;
                    mBLEMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                    CLog.e(TAG, new Throwable("Could not Communicate with Discovery Service in Unregister process"));
                }
            }
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mBLEMessenger != null) {
                try {
                    Message msg = Message.obtain(null, DeviceScanIncomingHandler.MSG_UNREGISTER_CLIENT);
                    msg.replyTo = null;
                    mBLEMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                    CLog.e(TAG, new Throwable("Could not Communicate with Discovery Service in Unregister process"));
                }
            }
            // Detach our existing connection.
            mContainingActivity.get().unbindService(mConnection);
            Log.d(TAG, "Unbound service in Activity");

            // Reset so a later start() can bind again.
            mIsBound = false;
        }
    }

    /**
     * The connection to the service. Once connected, a register message without a reply
     * messenger is sent.
     * @see DeviceScanIncomingHandler Incoming with the different matching codes
     */
    private ServiceConnection mConnection = new ServiceConnection() {

        /**
         * Called when the connection to the service is established. The binder is wrapped
         * in a Messenger which is used to send messages to the service.
         *
         * @param className
         *        Name of the service for which the connection was established
         * @param service
         *        The binder of the service used to create the Messenger.
         */
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            // This is called when the connection with the service has been established, giving us the object we can use
            // to interact with the service through a Messenger.
            mBLEMessenger = new Messenger(service);
            Log.i(TAG, "Created Service Connection");

            // As soon as we have connected with the service, we will register us as client.
            try {
                // Android calls this again if the service restarts while still bound, so
                // registration is repeated on every connect.
                Message msg = Message.obtain(null, DeviceScanIncomingHandler.MSG_REGISTER_CLIENT);
                msg.replyTo = null;
                mBLEMessenger.send(msg);
            } catch (RemoteException e) {
                CLog.e(TAG, new Throwable("Could not Register Client on BLE Service"));
            }
        }

        /**
         * Called in case the service isn't available anymore. This would be the case of a termination
         * from the operating system.
         *
         * @param className
         *        Name of the service for which the connection was established
         */
        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been unexpectedly disconnected -- that is, its process crashed.
            mBLEMessenger = null;
        }
    };
}
