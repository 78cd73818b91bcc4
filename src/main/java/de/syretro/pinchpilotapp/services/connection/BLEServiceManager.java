/*
 * Client side of the gauge service for one Activity: it starts and binds SERVICE_CLASS, then turns
 * each DeviceControllerInterface call into a ServiceCommand sent as a MSG_COMMAND message. Binding
 * is asynchronous, so commands can only be sent once onServiceConnected has stored the service
 * Messenger; sendCommand logs and drops any sent earlier. Connecting registers this client with
 * the service, and unbinding unregisters it, which starts the service's delayed shutdown when no
 * client is left. Calls go in order: doBindService, then commands, then doUnbindService or finish.
 */
package de.syretro.pinchpilotapp.services.connection;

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

import de.syretro.pinchpilotapp.BuildConfig;
import de.syretro.pinchpilotapp.services.connection.commands.Connect;
import de.syretro.pinchpilotapp.services.connection.commands.Disconnect;
import de.syretro.pinchpilotapp.services.connection.commands.RegisterClient;
import de.syretro.pinchpilotapp.services.connection.commands.ServiceCommand;
import de.syretro.pinchpilotapp.services.connection.commands.ShutDown;
import de.syretro.pinchpilotapp.services.connection.commands.StartMeasurement;
import de.syretro.pinchpilotapp.services.connection.commands.StopMeasurement;
import de.syretro.pinchpilotapp.services.connection.commands.UnRegisterClient;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.lang.ref.WeakReference;

public class BLEServiceManager implements DeviceControllerInterface {

    private static final String TAG = "BLEServiceManager";

    /**
     * The gauge service of this build: the simulated gauges when it has no Bluetooth.
     */
    public static final Class<? extends Service> SERVICE_CLASS = BuildConfig.NO_BLUETOOTH ? FakeBLEService.class : BLEService.class;

    // Volatile: InitializeConnection waits on the use case thread until the main thread sets it.
    private volatile Messenger mBLEMessenger;
    /**
     * True from the bindService call until doUnbindService, whether or not the connection has come
     * up yet; it blocks a second bind and a second unbind.
     */
    private boolean mIsBound;
    private WeakReference<Activity> mContainingActivity;



    public BLEServiceManager(Activity containingActivity) {
        mContainingActivity = new WeakReference<>(containingActivity);
        mIsBound = false;
    }

    /**
     * Unbinds first, since unbinding needs mContainingActivity. After this, doBindService refuses to bind.
     */
    public void finish() {
        doUnbindService();
        mContainingActivity = null;
    }

    /**
     * Reads the static flag of whichever service class this build uses, matching SERVICE_CLASS.
     */
    public static boolean isServiceRunning() {
        return BuildConfig.NO_BLUETOOTH ? FakeBLEService.isRunning() : BLEService.isRunning();
    }

    /* Connection to BLE Service */

    private ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceConnected(ComponentName className, IBinder service) {
            mBLEMessenger = new Messenger(service);
            CLog.d(TAG,"Created Service Connection");

            // Registering cancels any shutdown timer the service armed when its last client left.
            sendCommand(new RegisterClient(new RegisterClient.InputParameters(mBLEMessenger)));
        }

        public void onServiceDisconnected(ComponentName className) {
            CLog.d(TAG,"onServiceDisconnected");
            // With the messenger cleared, sendCommand drops commands until onServiceConnected runs
            // again.
            mBLEMessenger = null;

        }
    };

    public void doBindService() {
        CLog.d(TAG,"doBindService: ");
        if(mContainingActivity == null) {
            CLog.e(TAG,new Throwable("Tried to bind service after call to finish"));
            return;
        }

        if(mIsBound) {
            CLog.e(TAG,new Throwable("Tried to bind to already bound service"));
            return;
        }

        // Starting the service before binding makes it a started service, so it keeps running
        // after unbind until it stops itself.
        if(!isServiceRunning()){
            CLog.d(TAG,"doBindService: Start service called");
            mContainingActivity.get().startService(new Intent(mContainingActivity.get(), SERVICE_CLASS));
        }
        CLog.d(TAG,"doBindService: Bind to service");
        mContainingActivity.get().bindService(new Intent(mContainingActivity.get(), SERVICE_CLASS), mConnection, Context.BIND_AUTO_CREATE);
        // Set right after bindService, before onServiceConnected, so isServiceBound may still
        // return false at this point.
        mIsBound = true;

    }

    public void doUnbindService() {
        CLog.d(TAG,"Unbind Service");
        if (mIsBound) {
            // If we have received the service, and hence registered with
            // it, then now is the time to unregister.
            if (mBLEMessenger != null) {
                // Unregistering lets the service start its shutdown timer; it is skipped if the
                // connection never came up, since no registration was sent then.
                sendCommand(new UnRegisterClient(new UnRegisterClient.InputParameters(mBLEMessenger)));
            }
            // Detach our existing connection.
            mContainingActivity.get().unbindService(mConnection);
            mIsBound = false;
        }

    }

    /**
     * Reports whether the service connection is up, not whether bindService was called; mIsBound
     * tracks that.
     */
    public boolean isServiceBound() {
        return  mBLEMessenger != null;
    }

    /* Service commands */

    @Override
    public void connect(String selectedDevice) {
        sendCommand(new Connect(new Connect.InputParameters(selectedDevice)));
    }




    @Override
    public void startMeasurement(byte measurementType) {
        sendCommand(new StartMeasurement(new StartMeasurement.InputParameters(measurementType)));
    }



    @Override
    public void stopMeasurement() {
        sendCommand(new StopMeasurement());
    }



    @Override
    public void shutdown() {
        sendCommand(new ShutDown());
    }

    @Override
    public void disconnect() {
        sendCommand(new Disconnect());
    }


    @SuppressWarnings("WeakerAccess")
    private void sendCommand(ServiceCommand command) {
        // Commands sent before onServiceConnected or after onServiceDisconnected are lost here,
        // not queued.
        if (mBLEMessenger== null) {
            CLog.w(TAG,"sendCommand: messenger is null");
            return;
        }
        try {
            // obj carries the command object itself, which BLEService's handler casts back to
            // ServiceCommand.
            Message msg = Message.obtain(null, BLEService.MSG_COMMAND);
            msg.obj = command;
            mBLEMessenger.send(msg);
        } catch (RemoteException e) {
            CLog.e(TAG, new Throwable("sendCommand: Could not send Command to BLEService"));
        }
    }


}
