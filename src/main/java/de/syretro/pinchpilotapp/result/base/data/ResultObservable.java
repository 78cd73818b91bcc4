package de.syretro.pinchpilotapp.result.base.data;

import de.syretro.pinchpilotapp.architecture.Observer.Observable;

/**
 * Adds filter, list and selected-item change notifications to Observable.
 */
public interface ResultObservable extends Observable {
    void notifyFilterChanged();
    void notifyListChanged();
    void notifySelectedItemChanged();
}
