/*
 * Starts a connection to the device with the requested UUID. It stores the UUID in the device
 * cache and answers onError unless the cached device is Disconnected. Otherwise it stops scanning,
 * marks the state Connecting, binds the BLE service if it is not yet bound, and asks the service
 * to connect before reporting success.
 */
package de.syretro.pinchpilotapp.device.connection.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.services.connection.BLEServiceManager;
import de.syretro.pinchpilotapp.services.scan.BLEScanManager;

public class InitializeConnection extends UseCase<InitializeConnection.RequestValues, InitializeConnection.ResponseValue> {


    private final BLEServiceManager mController;
    private final BLEScanManager mScanManager;
    private final DeviceDataCache mDeviceCache;

    public InitializeConnection(BLEServiceManager mController, BLEScanManager mScanManager, DeviceDataCache mDeviceCache) {
        this.mController = mController;
        this.mScanManager = mScanManager;
        this.mDeviceCache = mDeviceCache;
    }

    @Override
    protected void executeUseCase(RequestValues requestValues) {
        // The UUID is stored even when the request is then refused.
        mDeviceCache.setUUID(requestValues.getUUID());
        if (mDeviceCache.getDevice().getState() != DeviceState.Disconnected) {
            getUseCaseCallback().onError();
        } else {
            mScanManager.stop();
            // The state becomes Connecting before the service is bound, so the cache already
            // reports Connecting while the bind is awaited.
            mDeviceCache.setState(DeviceState.Connecting);
            if (!mController.isServiceBound()) {
                mController.doBindService();
                // Wait until the service is bound
                while (!mController.isServiceBound()) {
                }
            }
            // Runs only after isServiceBound is true, either at once or after the wait above.
            mController.connect(requestValues.getUUID());
            // Success carries a null response, so callers must not read it.
            getUseCaseCallback().onSuccess(null);
        }

    }


    public static class RequestValues implements UseCase.RequestValues {

        private final String mUuid;

        public RequestValues(String device) {
            mUuid = device;
        }

        public String getUUID() {
            return mUuid;
        }
    }

    public static class ResponseValue implements UseCase.ResponseValue {

    }
}
