/*
 * Contract between the device-list screen and its presenter. The View shows the scan state, the
 * device list and the outcome of a selection. The Presenter receives the user's actions and the
 * lifecycle calls.
 */
package de.syretro.pinchpilotapp.device.scan.views;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.device.domain.models.BLEDevice;

import java.util.ArrayList;

public interface BLEDeviceListContract {

    interface View extends BaseView<Presenter> {

        void showScanStarted();
        void showScanStopped();
        void showDeviceList(ArrayList<BLEDevice> devices);
        void showNoDeviceSelected();
        void showConnecting(String address);
        void showRestartScanningFailed();
        void showDeviceNotAvailable();

    }

    interface Presenter extends BasePresenter {

        /**
         * The argument is the BLE address of the tapped entry; the fragment passes getBleAddress.
         */
        void deviceSelected(String uuid);
        void restartRequested();
        void continueWithoutDevice();
        /**
         * Paired with start from BasePresenter, so the presenter does its work only between the
         * two calls.
         */
        void stop();
    }
}
