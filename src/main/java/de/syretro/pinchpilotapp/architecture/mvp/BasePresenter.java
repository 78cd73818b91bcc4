package de.syretro.pinchpilotapp.architecture.mvp;

/**
 * A presenter of the MVP pattern; {@link #start()} loads what its view shows.
 */
public interface BasePresenter {
    void start();
}
