/*
 * Callback that DeviceScanCache calls after its device list or scanning flag changes.
 */
package de.syretro.pinchpilotapp.device.scan.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observer;

public interface DeviceScanCacheObserver extends Observer {
    void onDeviceScanChanged();
}
