/*
 * Declares one lookup that returns the device detail presenter for a given detail view.
 */
package de.syretro.pinchpilotapp.device.connection.interfaces;

import de.syretro.pinchpilotapp.device.connection.views.BLEDeviceDetailPresenter;
import de.syretro.pinchpilotapp.device.connection.views.BLEDeviceDetailView;

public interface BLEDevicePresenterProvider
{
    BLEDeviceDetailPresenter getPresenter(BLEDeviceDetailView detailedDeviceFragment);
}
