/*
 * An empty event class; instances carry no fields, only their type.
 */
package de.syretro.pinchpilotapp.device.domain.events;

public class NewMeasurementDataEvent {
    public NewMeasurementDataEvent() {
    }
}
