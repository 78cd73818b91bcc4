// Stand-in for com.norlelin.terminalio.TIOConnection of the terminalIO BLE serial library (a device
// SDK that no registry serves), used by SE3ProtocolManager, OutgoingDataHandler and
// DiscoverDevicesService. There is no radio: a new connection is connecting and, on the main
// looper, fails through TIOConnectionCallback.onConnectFailed; it never becomes connected, so
// nothing can be transmitted or read.
package com.norlelin.terminalio;

import android.bluetooth.BluetoothProfile;
import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

public class TIOConnection {

    static final String NO_RADIO = "No Bluetooth radio available";

    private final TIOPeripheral mPeripheral;
    private final TIOConnectionCallback mCallback;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private int mState = BluetoothProfile.STATE_CONNECTING;

    TIOConnection(TIOPeripheral peripheral, TIOConnectionCallback callback) {
        mPeripheral = peripheral;
        mCallback = callback;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mState == BluetoothProfile.STATE_CONNECTING) {
                    mState = BluetoothProfile.STATE_DISCONNECTED;
                    mCallback.onConnectFailed(TIOConnection.this, NO_RADIO);
                }
            }
        });
    }

    public int getConnectionState() {
        return mState;
    }

    /**
     * Ends a connection attempt; the end is reported through onDisconnected.
     */
    public void disconnect() throws IOException {
        if (mState == BluetoothProfile.STATE_DISCONNECTED) {
            throw new IOException("Not connected to " + mPeripheral.getAddress());
        }
        mState = BluetoothProfile.STATE_DISCONNECTED;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mCallback.onDisconnected(TIOConnection.this, "Disconnected from " + mPeripheral.getAddress());
            }
        });
    }

    public void transmit(byte[] data) throws IOException {
        throw new IOException("Not connected to " + mPeripheral.getAddress());
    }

    public void readRemoteRssi(int interval) throws IOException {
        throw new IOException("Not connected to " + mPeripheral.getAddress());
    }
}
