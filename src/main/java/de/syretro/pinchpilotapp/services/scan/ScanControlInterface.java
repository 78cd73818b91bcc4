/*
 * Contract for asking a scan to start, reported back through a started-or-failed callback, and for
 * stopping it.
 */
package de.syretro.pinchpilotapp.services.scan;

public interface ScanControlInterface {

    interface RequestStartCallback {

        void onStarted();

        void onStartFailed();
    }

    void requestStartScan(RequestStartCallback startCallback);

    void stopScanning();

}
