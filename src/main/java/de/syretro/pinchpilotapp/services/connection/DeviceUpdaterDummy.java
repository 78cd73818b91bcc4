/*
 * Updater whose overrides all have empty bodies, so status, connection, state, measurement and
 * button events handed to it are discarded; it fits wherever a BLEDeviceUpdater is required but
 * nothing should react.
 */
package de.syretro.pinchpilotapp.services.connection;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceUpdate;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;

import java.util.List;

public class DeviceUpdaterDummy extends BLEDeviceUpdater {

    @Override
    public void statusUpdated(DTDeviceUpdate statusUpdate) {
    }

    @Override
    public void setConnected(DTDeviceConfig config) {
    }

    @Override
    public void disconnected() {
    }

    @Override
    public void updateState(DeviceState state) {
    }



    @Override
    public void measurementDataReceived(final List<MeasurementValue> measurement) {
    }

    @Override
    public void buttonPressed() {
    }

}
