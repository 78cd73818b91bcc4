/*
 * Extends Observable, which supplies register, unregister and notifyChange, with separate
 * inspection and measurement-mode notifications.
 */
package de.syretro.pinchpilotapp.measurement.base.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observable;

public interface MeasurementSequenceCacheObservable extends Observable {
    void notifyInspectionChange();
    void notifyMeasurementModeChange();
}
