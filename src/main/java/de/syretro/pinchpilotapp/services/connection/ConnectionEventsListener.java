/*
 * Declares the callbacks a device connection uses to report events: incoming measurement values,
 * measurement start and stop, status telegrams, offset correction, button presses, a finished
 * connect with its device config, forced or failed disconnects, protocol errors and signal
 * strength.
 */
package de.syretro.pinchpilotapp.services.connection;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementValue;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3ErrorCodes;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.StatusTelegram;

import java.util.List;

public interface ConnectionEventsListener {
    void newMeasurementData(List<MeasurementValue> values);
    void onStartedMeasurement();
    void onStoppedMeasurement();
    void statusUpdate(StatusTelegram telegram);
    void offsetCorrectionStarted();
    void buttonPressDetected();
    void connectingFinished(DTDeviceConfig deviceConfig);
    void forceDisconnect();
    void errorOccured(SE3ErrorCodes errorCode);
    void wrongProtocolDetected(String protocol);
    /**
     * Takes the error code as a String, unlike errorOccured, which takes an SE3ErrorCodes value.
     */
    void disconnected(String errorCode);

    void updateRSSI(int strength);
}
