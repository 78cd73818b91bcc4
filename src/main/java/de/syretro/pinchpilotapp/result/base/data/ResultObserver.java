package de.syretro.pinchpilotapp.result.base.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observer;

/**
 * Callbacks for ResultObservable's notifications, plus onResultChanged, which notifyChange
 * triggers.
 */
public interface ResultObserver extends Observer {
    void onResultChanged();
    void onSelectedItemChanged();
    void onFilterChanged();
    void onListChanged();
}
