/*
 * An empty event class that carries no data beyond its type.
 */
package de.syretro.pinchpilotapp.device.domain.events;

public class DeviceButtonPressedEvent {
    public DeviceButtonPressedEvent() {
    }
}
