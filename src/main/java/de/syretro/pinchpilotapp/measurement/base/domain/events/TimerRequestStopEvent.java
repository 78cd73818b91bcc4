/*
 * Empty event type with no fields or state; an instance carries no data beyond its class.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.events;

public class TimerRequestStopEvent {
    public TimerRequestStopEvent(){

    }
}
