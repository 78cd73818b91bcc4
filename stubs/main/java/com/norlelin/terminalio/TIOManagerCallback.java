// Stand-in for com.norlelin.terminalio.TIOManagerCallback of the terminalIO BLE serial library
// (a device SDK that no registry serves): the scan callbacks that DiscoverDevicesService implements.
package com.norlelin.terminalio;

public interface TIOManagerCallback {

    void onPeripheralFound(TIOPeripheral peripheral);

    void onPeripheralUpdate(TIOPeripheral peripheral);
}
