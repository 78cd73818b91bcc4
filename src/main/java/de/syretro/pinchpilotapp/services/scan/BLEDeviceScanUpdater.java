package de.syretro.pinchpilotapp.services.scan;

import android.util.Log;

import de.syretro.pinchpilotapp.device.domain.models.BLEDevice;
import de.syretro.pinchpilotapp.device.scan.data.DeviceScanCache;

import java.util.List;

/**
 * This class is used to support adding and updating discovered devices to the list of discovered devices.
 * A device might send more than one advertisement,
 * so let's handle this by searching within the list for the device with same address
 * and set it to available again. For available devices we will also update the signal strength information.
 * <p>
 * The name of a known BLEDevice is updated with the name of the latest advertisement.
 *
 */
public class BLEDeviceScanUpdater {

    private static final String TAG = "BLEDeviceScanUpdater";

    /**
     * Package-private, so only classes in this package can create an updater.
     */
    BLEDeviceScanUpdater() {}

    public void updateDevice(BLEDevice searchDevice) {
        updateOrAddDevice(searchDevice);
    }

    /**
     * This method is called each time a device has been found.
     * @param bleDevice - the found device in BLEDevice representation.
     */
    public void deviceDiscovered(BLEDevice bleDevice) {
        Log.d(TAG, "Discovered " + bleDevice.getName());
        saveDevice(bleDevice);
    }

    private void saveDevice(BLEDevice device) {
        // This check uses the list's contains, i.e. BLEDevice.equals, and not the address
        // comparison of updateOrAddDevice. Without a match the device is added directly.
        if (DeviceScanCache.getInstance().getDevicesData().contains(device)) {
            Log.i(TAG, "Tried to add already available device, just update");
            updateOrAddDevice(device);
        } else {
            DeviceScanCache.getInstance().addDevice(device);
        }
    }


    /**
     * If Device already in List, just update, otherwise add to List!
     * If a device name has changed, this is updated, but the device is identified
     * by the BLE address.
     * @param device - the unique device data to be added or update if the BLE address is known
     */
    private void updateOrAddDevice(BLEDevice device) {
        // Is value already in List? If yes, update, if not, add
        String searchDeviceAddress = device.getBleAddress();
        List<BLEDevice> allDevices = DeviceScanCache.getInstance().getDevicesData();
        Boolean deviceExists = false;

        for (BLEDevice currentDevice : allDevices) {
            if (currentDevice.getBleAddress().equals(searchDeviceAddress)) {
                // The name always follows the latest advertisement. Availability and signal
                // strength change only for an available report, so an unavailable one never clears
                // them.
                currentDevice.setName(device.getName());

                // For available devices update the signal strength and availability
                if (device.isAvailable()) {
                    currentDevice.setAvailable(true);
                    currentDevice.setSignalStrength(device.getSignalStrength());
                }

                deviceExists = true;
                // Only the first entry with a matching address is updated.
                break;
            }
        }

        if (!deviceExists) {
            allDevices.add(device);
            Log.d(TAG, "Add unknown device " + device.getName());
        }
        // Runs after every update or add, so the cache is notified once per call.
        DeviceScanCache.getInstance().updatedDeviceList();
    }

    void updateScanningStatus(boolean scanning) {
        Log.d(TAG, "Update scan status:" + scanning);
        DeviceScanCache.getInstance().setScanning(scanning);
    }
}
