/*
 * Turns incoming Messenger messages into calls on a DeviceScanMessages receiver, choosing the call
 * by the message's what code. Register and unregister pass the message's replyTo along, restart
 * passes msg.obj as its callback, and stop passes nothing. BLEScanManager sends the register,
 * unregister and stop codes, each with a null replyTo.
 */
package de.syretro.pinchpilotapp.services.scan;

import android.os.Handler;
import android.os.Message;

import de.syretro.pinchpilotapp.utilities.CLog;

/**
 @see DeviceScanMessages
 @see BLEScanManager
 */
public class DeviceScanIncomingHandler extends Handler {

    private static final String TAG = "DeviceScanInHandler";
    public static final int MSG_REGISTER_CLIENT = 1;
    public static final int MSG_UNREGISTER_CLIENT = 2;
    /**
     * Code 3 is not assigned, so a message with what 3 falls to the default handling.
     */
    public static final int MSG_RESTART_SCANNING = 4;
    public static final int MSG_STOP_SCANNING = 5;

    /**
     * Set once in the constructor; it receives every recognised request.
     */
    private final DeviceScanMessages mReceiver;

    public DeviceScanIncomingHandler(DeviceScanMessages receiver) {
        mReceiver = receiver;
    }

    /**
     * As we receive a new message, we invoke the matching method on the receiver.
     * Unknown messages are passed to the default handling.
     *
     * @param msg the received message
     */
    @Override
    public void handleMessage(Message msg) {

        switch (msg.what) {
            case MSG_REGISTER_CLIENT:
                CLog.d(TAG, "register client");
                mReceiver.registerClient(msg.replyTo);
                break;
            case MSG_UNREGISTER_CLIENT:
                CLog.d(TAG, "unregister client");
                mReceiver.unregisterClient(msg.replyTo);
                break;
            case MSG_RESTART_SCANNING:
                CLog.d(TAG, "restart scanning");
                // msg.obj must hold a RequestStartCallback or be null; any other object makes this
                // cast throw ClassCastException.
                mReceiver.restartScanning((ScanControlInterface.RequestStartCallback) msg.obj);
                break;
            case MSG_STOP_SCANNING:
                CLog.d(TAG, "stop scanning");
                mReceiver.stopScanning();
                break;
            default:
                super.handleMessage(msg);
        }
    }
}
