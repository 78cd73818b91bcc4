/*
 * Operations a device controller offers, from connecting by address to shutting down.
 */
package de.syretro.pinchpilotapp.services.connection;

public interface DeviceControllerInterface {

    void connect(final String address);
    void disconnect();
    void startMeasurement(byte value);
    void stopMeasurement();
    void shutdown();
}
