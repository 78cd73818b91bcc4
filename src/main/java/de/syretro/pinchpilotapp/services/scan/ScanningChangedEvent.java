/*
 * An empty event class that carries no fields or behavior.
 */
package de.syretro.pinchpilotapp.services.scan;

public class ScanningChangedEvent {
}
