/*
 * Lets the home screen and its presenter exchange start/stop running state and an auto power-off
 * Bluetooth disconnect.
 */
package de.syretro.pinchpilotapp;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;

public interface HomeContract {

    interface Presenter extends BasePresenter {
        boolean isRunning();

        void stop();
    }

    interface View extends BaseView<Presenter> {

        void invalidateOptionsMenu();

        void disconnectBluetooth();
    }
}
