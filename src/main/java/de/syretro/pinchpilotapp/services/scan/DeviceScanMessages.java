package de.syretro.pinchpilotapp.services.scan;

import android.os.Messenger;

/**
 * The device scan messages needs to be implemented by the device discovery service to support
 * all operations defined with the handler.
 */

public interface DeviceScanMessages {
    /**
     * Called when a new client connection is requested.
     * @param replyTo The reply messenger of the client.
     */
    void registerClient(Messenger replyTo);

    /**
     * Called when a already a connection exists and shall be unregistered again.
     * @param replyTo The reply messenger associated with the client connection.
     */
    void unregisterClient(Messenger replyTo);

    /**
     * A stop scan request is transferred in case the upper layer wants to stop scanning.
     */
    void stopScanning();

    /**
     * In case of a wanted restart the scanning is started freshly with the new callback.
     * @param restartCallback The callback passed with the restart request.
     */
    void restartScanning(ScanControlInterface.RequestStartCallback restartCallback);
}
