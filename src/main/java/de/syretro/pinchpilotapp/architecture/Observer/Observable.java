package de.syretro.pinchpilotapp.architecture.Observer;

/**
 * Something that observers can register with and that notifies them of a change.
 */
public interface Observable {
    void register(Observer observer);

    void unregister(Observer observer);

    void notifyChange();
}
