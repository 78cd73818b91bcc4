/*
 * Ends the device session on request. It first flags the disconnect as user-initiated in the
 * device cache. It then shuts down the device controller when the device is in a connected state,
 * or stops a running quick scan otherwise. The result goes back through the use-case callback,
 * saying whether a connection existed, or as onError when neither applies.
 */
package de.syretro.pinchpilotapp.device.connection.usecase;

import android.util.Log;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCache;
import de.syretro.pinchpilotapp.services.connection.DeviceControllerInterface;
import de.syretro.pinchpilotapp.services.scan.BLEScanManager;
import de.syretro.pinchpilotapp.utilities.CLog;

public class Disconnect extends UseCase<Disconnect.RequestValues, Disconnect.ResponseValue> {
    private static final String TAG = "DisconnectUC";
    private final DeviceControllerInterface mDeviceControllerInterface;
    private final BLEScanManager mQuickScan;
    private final DeviceDataCache mDeviceCache;

    public Disconnect(DeviceControllerInterface mDeviceControllerInterface, BLEScanManager mQuickScanUC, DeviceDataCache mDeviceCache) {
        this.mDeviceControllerInterface = mDeviceControllerInterface;
        this.mQuickScan = mQuickScanUC;
        this.mDeviceCache = mDeviceCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // Set before any branch, so the flag is raised even when the call ends in onError.
        mDeviceCache.setUserDisconnect(true);
        DeviceState state = DeviceDataCache.getInstance().getStatus().getMode();
        // Idle, Measuring, Connecting and Taring count as connected; for example, Taring shuts
        // down the controller and answers wasConnected=true.
        if (state == DeviceState.Idle || state == DeviceState.Measuring || state == DeviceState.Connecting || state == DeviceState.Taring) {
            mDeviceControllerInterface.shutdown();
            getUseCaseCallback().onSuccess(new ResponseValue(true));
        } else if (DeviceScanCache.getInstance().isScanning()) {
            Log.d(TAG, "Is scanning, stop quickscan");
            mQuickScan.stop();
            getUseCaseCallback().onSuccess(new ResponseValue(false));
        } else {
            // Reached for any other state, such as Disconnected or Disconnecting, when no scan is
            // running; both throwables are logged before onError.
            CLog.e(TAG, new Throwable("Device state=" + state));
            CLog.e(TAG, new Throwable("Not connected, not scanning, shouldn't happen"));
            getUseCaseCallback().onError();
        }
    }

    public static class RequestValues implements UseCase.RequestValues {
    }

    public static class ResponseValue implements UseCase.ResponseValue {

        /**
         * True when the controller was shut down, false when a scan was stopped instead.
         */
        private final boolean wasConnected;

        public ResponseValue(boolean wasConnected) {
            this.wasConnected = wasConnected;
        }

        public boolean wasConnected() {
            return wasConnected;
        }
    }
}
