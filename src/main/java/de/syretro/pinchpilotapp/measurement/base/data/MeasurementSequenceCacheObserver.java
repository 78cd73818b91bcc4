/*
 * Callbacks that MeasurementSequenceCache posts to the main thread for sequence, mode and
 * inspection changes; register ignores observers not of this type.
 */
package de.syretro.pinchpilotapp.measurement.base.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observer;

public interface MeasurementSequenceCacheObserver extends Observer {
    void onSequenceChanged();
    void onMeasurementModeChanged();
    void onInspectionChanged();
}
