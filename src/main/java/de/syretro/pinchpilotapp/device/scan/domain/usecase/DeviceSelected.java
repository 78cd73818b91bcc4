/*
 * Looks up the requested BLE address in the scan cache's device list. If that device is marked
 * available, it stops scanning and reports success with the same address. Otherwise it reports an
 * error.
 */
package de.syretro.pinchpilotapp.device.scan.domain.usecase;

import de.syretro.pinchpilotapp.architecture.clean.UseCase;
import de.syretro.pinchpilotapp.device.domain.models.BLEDevice;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCache;
import de.syretro.pinchpilotapp.services.scan.ScanControlInterface;

import java.util.ArrayList;

public class DeviceSelected extends UseCase <DeviceSelected.RequestValues, DeviceSelected.ResponseValue>
{
    private final ScanControlInterface mController;
    private final DeviceScanCache mSource;

    public DeviceSelected(ScanControlInterface controller, DeviceScanCache source) {
        mController = controller;
        mSource = source; }

    @Override
    protected void executeUseCase(RequestValues values) {
        ArrayList<BLEDevice> devices = mSource.getDevicesData();
        // Stays false when no cached device has the address, so an unknown address ends in onError
        // just like an unavailable one.
        boolean selectedDeviceAvailable = false;

        for (BLEDevice device : devices) {
            // The first device whose address equals the request decides the result; break skips
            // any later duplicates.
            if (device.getBleAddress().equals(values.getUUID())) {
                selectedDeviceAvailable = device.isAvailable();
                break; } }

        if (selectedDeviceAvailable) {
            // Scanning is stopped before the success callback runs, so the caller continues with
            // the scan already halted.
            mController.stopScanning();
            // The response carries the requested address string unchanged.
            getUseCaseCallback().onSuccess(new DeviceSelected.ResponseValue(values.uuid)); }
        else {
            getUseCaseCallback().onError(); } }

    public static class RequestValues implements UseCase.RequestValues {

        private final String uuid;

        public RequestValues(String mAddress) {uuid = mAddress;}

        public String getUUID() {
            return uuid; } }

    public static class ResponseValue implements UseCase.ResponseValue {
        private final String uuid;

        public ResponseValue(String mAddress) { uuid = mAddress; }

        public String getUUID() { return uuid; } }
}
