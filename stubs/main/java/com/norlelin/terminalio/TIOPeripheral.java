// Stand-in for com.norlelin.terminalio.TIOPeripheral of the terminalIO BLE serial library (a device
// SDK that no registry serves), used by DiscoverDevicesService, BLEService, DTDeviceConnectionListener
// and SE3ProtocolManager: a gauge by address and name, with the RSSI of its advertisement. There is
// no radio, so a connect always ends in onConnectFailed (see TIOConnection).
package com.norlelin.terminalio;

import android.bluetooth.BluetoothProfile;

public class TIOPeripheral {

    private final String mAddress;
    private final String mName;
    private TIOConnection mConnection;

    public TIOPeripheral(String address, String name) {
        mAddress = address;
        mName = name;
    }

    public String getAddress() {
        return mAddress;
    }

    public String getName() {
        return mName;
    }

    /**
     * Null: no advertisement is ever received without a radio.
     */
    public Advertisement getAdvertisement() {
        return null;
    }

    public TIOConnection getConnection() {
        return mConnection;
    }

    /**
     * One of BluetoothProfile.STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED.
     */
    public int getConnectionState() {
        return mConnection != null ? mConnection.getConnectionState() : BluetoothProfile.STATE_DISCONNECTED;
    }

    public TIOConnection connect(TIOConnectionCallback callback) {
        mConnection = new TIOConnection(this, callback);
        return mConnection;
    }

    /**
     * The advertisement data of a peripheral seen in a scan.
     */
    public static class Advertisement {
        private final int mRssi;

        Advertisement(int rssi) {
            mRssi = rssi;
        }

        public int getRssi() {
            return mRssi;
        }
    }
}
