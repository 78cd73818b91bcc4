package de.syretro.pinchpilotapp.architecture.Observer;

/**
 * Marker of an observer; each cache defines its own sub-interface with the callbacks it sends.
 */
public interface Observer {
}
