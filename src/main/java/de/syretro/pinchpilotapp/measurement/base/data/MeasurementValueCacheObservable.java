/*
 * Extends Observable with notifications for new values and for a full value queue.
 */
package de.syretro.pinchpilotapp.measurement.base.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observable;

public interface MeasurementValueCacheObservable extends Observable {
    void notifyValueChange();
    void notifyQueueFull();
}
