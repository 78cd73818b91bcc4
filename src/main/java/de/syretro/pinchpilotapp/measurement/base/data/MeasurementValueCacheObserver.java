/*
 * Callbacks that MeasurementValueCache posts to the main thread for running state, new values and
 * a full queue.
 */
package de.syretro.pinchpilotapp.measurement.base.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observer;

public interface MeasurementValueCacheObserver extends Observer {
    void onRunningStateChanged();
    void onValueChanged();
    void onQueueFull();
}
