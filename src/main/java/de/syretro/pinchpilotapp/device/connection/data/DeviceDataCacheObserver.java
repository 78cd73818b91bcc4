/*
 * Callbacks that DeviceDataCache posts to the main thread, split into general device changes and
 * state changes.
 */
package de.syretro.pinchpilotapp.device.connection.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observer;

public interface DeviceDataCacheObserver extends Observer {
    void onDeviceChanged();

    void onDeviceStateChanged();

}
