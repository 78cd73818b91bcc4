package de.syretro.pinchpilotapp.result.base.domain.event;

/**
 * Event posted after the measurement of the selected result was loaded, or when it could not be
 * loaded (e.g. because no result is selected).
 */
public class ChosenResultChangedEvent {
}
