/*
 * Connection and activity states; a new Device starts Disconnected.
 */
package de.syretro.pinchpilotapp.device.domain.models;

public enum DeviceState {
    Disconnected,
    Connecting,
    Idle,
    Taring,
    Measuring,
    Disconnecting
}
