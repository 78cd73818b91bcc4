/*
 * Applies connection events to shared app state. Device config, state and status go into the
 * DeviceDataCache singleton, measurement values go into the MeasurementValueCache singleton, and
 * button presses go out as EventBus events. It holds no state of its own, so every call reads the
 * caches afresh. BLEService creates one and calls updateState and disconnected when a connection
 * drops or is retried.
 */
package de.syretro.pinchpilotapp.services.connection;

import android.util.Log;

import de.syretro.pinchpilotapp.device.connection.data.DeviceDataCache;
import de.syretro.pinchpilotapp.device.domain.events.DeviceButtonPressedEvent;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceUpdate;
import de.syretro.pinchpilotapp.device.domain.models.DeviceState;
import de.syretro.pinchpilotapp.measurement.base.data.MeasurementValueCache;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class BLEDeviceUpdater  {
    private static final String TAG = "DeviceUpdater";

    public BLEDeviceUpdater() {}

    public void setConnected(DTDeviceConfig deviceConfig){
        DeviceDataCache device = DeviceDataCache.getInstance();
        device.setDeviceConfig(deviceConfig);
        device.setState(DeviceState.Idle);
    }

    public void disconnected(){
        DeviceDataCache device = DeviceDataCache.getInstance();
        device.setState(DeviceState.Disconnected);
        // Clears the user-disconnect flag once the disconnect is recorded, so the flag applies to
        // one disconnect only.
        if(device.getDevice().isUserDisconnect()){
            device.setUserDisconnect(false);
        }
    }

    public void statusUpdated(DTDeviceUpdate update){
        DeviceDataCache device = DeviceDataCache.getInstance();
        // Writes the status only when it differs by ratherEquals, so unchanged updates cause no
        // cache write.
        if(!device.getDevice().getDeviceState().ratherEquals(update)){
            device.updateStatus(update);
        }
    }

    public void updateState(DeviceState updatedState){
        if(DeviceDataCache.getInstance().getDevice().getState() != updatedState){
            DeviceDataCache.getInstance().setState(updatedState);
        }
    }

    public void buttonPressed(){
        // Posts only when a subscriber exists; otherwise the press is just logged and dropped.
        if(EventBus.getDefault().hasSubscriberForEvent(DeviceButtonPressedEvent.class)) {
            EventBus.getDefault().post(new DeviceButtonPressedEvent());
            Log.d(TAG,"ButtonPress was handled.");
        }
        else {
            Log.d(TAG,"ButtonPress not handled because of no subscribers.");
        }
    }



    public void measurementDataReceived(List<MeasurementValue> values){
        MeasurementValueCache.getInstance().addToUnsavedValues(values);
    }

}
