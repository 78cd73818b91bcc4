/*
 * Pairs the device detail screen with its presenter. The presenter calls the View's show methods
 * to render connection, battery, status and firmware states. The View forwards user requests for
 * scans, disconnection and info back to the Presenter.
 */
package de.syretro.pinchpilotapp.device.connection.views;

import de.syretro.pinchpilotapp.architecture.mvp.BasePresenter;
import de.syretro.pinchpilotapp.architecture.mvp.BaseView;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceInfo;
import de.syretro.pinchpilotapp.device.domain.models.DeviceFlags;
import de.syretro.pinchpilotapp.device.domain.models.DeviceViewModel;

import java.util.EnumSet;

public interface BLEDeviceDetailContract
{

    interface View extends BaseView<Presenter>
    {
        void showDeviceInfoDialog(DTDeviceInfo info);

        void showDeviceUpdate(DeviceViewModel model);

        /**
         * The presenter calls this instead of opening a scan when the device is connecting, idle,
         * measuring or taring.
         */
        void askForDisconnection();

        void startScanActivity();

        void showConnecting();

        void showDisconnecting();

        void showConnected(DTDeviceInfo deviceState);

        void showDisconnected();

        /**
         * The presenter passes the device's battery level and whether its CHARGING flag is set.
         */
        void showBatteryInfo(int batteryLevelProgress, boolean charging);

        void showConnectionInfo(boolean isConnected, int rssi);

        void showStatusInfo(EnumSet<DeviceFlags> flags);

        void showLowBatteryMessage();

        /**
         * Receives the RSSI level from the device status when the WRONG_FIRMWARE_VERSION flag is
         * set.
         */
        void showWrongFirmware(int rssiLevel);

        void showNoDeviceAvailable();
    }

    interface Presenter extends BasePresenter
    {

        /**
         * Call when a scan is requested
         */
        void initiateScan();

        /**
         * Put any code that needs to be called to disconnect here
         */
        void disconnect();

        void batteryInfoRequested();

        void connectionInfoRequested();

        void statusInfoRequested();

        void deviceInfoRequested();
    }
}
