// Stand-in for com.norlelin.terminalio.TIOConnectionCallback of the terminalIO BLE serial library
// (a device SDK that no registry serves): the connection callbacks that SE3ProtocolManager
// implements.
package com.norlelin.terminalio;

public interface TIOConnectionCallback {

    void onConnected(TIOConnection connection);

    void onConnectFailed(TIOConnection connection, String message);

    void onDisconnected(TIOConnection connection, String message);

    void onDataReceived(TIOConnection connection, byte[] data);

    void onDataTransmitted(TIOConnection connection, int sentBytes, int bytesLeft);

    void onReadRemoteRssi(TIOConnection connection, int status, int rssi);
}
