/*
 * Screen for picking a scanned BLE device. It creates or reuses the list fragment and wires a
 * presenter with select, start-scan and stop-scan use cases. It also binds to the scan service and
 * talks to it through a Messenger using integer message codes. The binding is made in onCreate and
 * released in onDestroy. Start and stop requests reach the service only after onServiceConnected
 * has set mBLEMessenger; before that, a start request fails through its callback and a stop
 * request is only logged.
 */
package de.syretro.pinchpilotapp.device.scan;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.architecture.clean.UseCaseHandler;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCache;
import de.syretro.pinchpilotapp.device.scan.domain.usecase.DeviceSelected;
import de.syretro.pinchpilotapp.device.scan.domain.usecase.RequestScanning;
import de.syretro.pinchpilotapp.device.scan.domain.usecase.StopScanning;
import de.syretro.pinchpilotapp.device.scan.views.BLEDeviceListFragment;
import de.syretro.pinchpilotapp.device.scan.views.BLEDeviceListPresenter;
import de.syretro.pinchpilotapp.services.scan.BLEScanManager;
import de.syretro.pinchpilotapp.services.scan.ScanControlInterface;
import de.syretro.pinchpilotapp.utilities.CLog;

public class BLEDeviceListActivity extends AppCompatActivity implements ScanControlInterface {

    public static final int RESULT_DEVICE = 1;
    public static final int RESULT_NO_DEVICE = 0;
    public static final String UUID_SELECTED_DEVICE = "sel_dev";

    public static final int INTENT_CODE_SCAN_BLE_DEVICES = 321;

    private static final String TAG = "BLEDvListAct";

    public static final String STARTWITHSCANNINGKEY = "startscan";
    private boolean mIsBound = false;
    private Messenger mBLEMessenger = null;

    /**
     * Keeps mBLEMessenger in step with the service connection, which is the state every request
     * method below checks first.
     */
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className, IBinder service) {
            mBLEMessenger = new Messenger(service);
            CLog.i(TAG, "Created Service Connection");
            try {
                // 1: register client
                Message msg = Message.obtain(null, 1);
                msg.replyTo = mBLEMessenger;
                // Registers with the service once for each connection, and doUnbindService undoes
                // this with code 2 before unbinding.
                mBLEMessenger.send(msg);
            } catch (RemoteException exception) {
                CLog.e(TAG, new Throwable("Could not Register Client on BLE Service"));
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName className) {
            // This is called when the connection with the service has been
            // unexpectedly disconnected -- that is, its process crashed.
            mBLEMessenger = null;
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Preset so that leaving the screen by any route returns RESULT_NO_DEVICE unless a
        // selection changes it later.
        setResult(RESULT_NO_DEVICE);
        setContentView(R.layout.activity_bledevice_list);

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        BLEDeviceListFragment fragment = null;

        FragmentManager fm = getSupportFragmentManager();
        // After recreation, such as a rotation, the fragment manager already holds the fragment,
        // so it is reused instead of a second copy being added.
        fragment = (BLEDeviceListFragment) fm.findFragmentById(R.id.contentFrame);
        if (null == fragment) {
            fragment = BLEDeviceListFragment.newInstance();
            FragmentTransaction ft = fm.beginTransaction();
            ft.add(R.id.contentFrame, fragment);
            ft.commit();
        }

        // RequestScanning and StopScanning get this activity as their ScanControlInterface, so
        // their calls end up in requestStartScan and stopScanning below.
        new BLEDeviceListPresenter(UseCaseHandler.getInstance(), fragment,
                new DeviceSelected(this, DeviceScanCache.getInstance()), new RequestScanning(this), new StopScanning(this));

        CLog.d(TAG, "IsScanning:" + DeviceScanCache.getInstance().isScanning());
        // The service is asked to scan at bind time only when the cache reports that no scan is
        // running.
        doBindService(!DeviceScanCache.getInstance().isScanning());
    }

    @Override
    protected void onDestroy() {
        doUnbindService();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void requestStartScan(RequestStartCallback callback) {
        // Before the connection exists, or after the service process dies, the callback fails at
        // once and no message is sent.
        if (mBLEMessenger == null) {
            CLog.e(TAG, new Throwable("Could not Start Scanning"));
            callback.onStartFailed();
            return;
        }
        try {
            // 4: start scanning
            Message msg = Message.obtain(null, 4);
            // The callback object travels in obj, and Android delivers a non-Parcelable obj only
            // within the same process.
            msg.obj = callback;
            mBLEMessenger.send(msg);
        } catch (RemoteException exception) {
            CLog.e(TAG, new Throwable("Could not Start Scanning"));
            callback.onStartFailed();
        }
    }

    @Override
    public void stopScanning() {
        // Unlike a start request, a failed stop has no callback to notify and is only logged.
        if (mBLEMessenger == null) {
            CLog.e(TAG, new Throwable("Stopping Scanner failed"));
            return;
        }
        try {
            // 5: stop scanning
            Message msg = Message.obtain(null, 5);
            mBLEMessenger.send(msg);
        } catch (RemoteException exception) {
            CLog.e(TAG, new Throwable("Stopping Scanner failed"));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Respond to the action bar's Up/Home button
        switch (item.getItemId()) {
            case android.R.id.home:
                // Finishing here returns whatever result is currently set, which is
                // RESULT_NO_DEVICE by default.
                finish();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    private void doBindService(boolean startScan) {
        // The guard prevents a second binding of the same connection.
        if (mIsBound) {
            CLog.e(TAG, new Throwable("Bluetooth service already bound"));
        } else {
            CLog.d(TAG, "Binding Bluetooth service ...");
            Intent intent = new Intent(this, BLEScanManager.SERVICE_CLASS);
            // Tells the service whether to begin scanning as soon as it is bound.
            intent.putExtra(STARTWITHSCANNINGKEY, startScan);
            // bindService returns false when the bind fails, so mIsBound stays false and
            // doUnbindService will not try to unbind.
            mIsBound = bindService(intent, mConnection, Context.BIND_AUTO_CREATE);
        }
    }

    private void doUnbindService() {
        // Unbinding a connection that was never bound throws an IllegalArgumentException on
        // Android, so the call only happens when the bind succeeded.
        if (mIsBound) {
            // If we have received the service, and hence registered with it, then now is the time to unregister.
            if (mBLEMessenger != null) {
                try {
                    // 2: unregister client
                    Message msg = Message.obtain(null, 2);
                    msg.replyTo = mBLEMessenger;
                    mBLEMessenger.send(msg);
                } catch (RemoteException e) {
                    // There is nothing special we need to do if the service has crashed.
                    CLog.e(TAG, new Throwable("Could not Communicate with Discovery Service in Unregister process"));
                }
            }
            // Detach our existing connection.
            unbindService(mConnection);
            // Resetting the flag makes a repeated call log an error instead of unbinding twice.
            mIsBound = false;
        } else {
            CLog.e(TAG, new Throwable("No Bluetooth service bound"));
        }
    }
}
