// Stand-in for com.norlelin.terminalio.TIOManager of the terminalIO BLE serial library (a device
// SDK that no registry serves), used by ForceMeter, DiscoverDevicesService and BLEService. The radio
// is not rebuilt: the Bluetooth state comes from Android's BluetoothAdapter, a scan finds no
// peripherals, so none is ever known.
package com.norlelin.terminalio;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.Context;

import java.io.InvalidObjectException;

public class TIOManager {

    private static TIOManager sInstance;

    private final Context mContext;

    private TIOManager(Context context) {
        mContext = context;
    }

    public static void initialize(Context context) {
        sInstance = new TIOManager(context);
    }

    /**
     * Null until initialize has been called.
     */
    public static TIOManager getInstance() {
        return sInstance;
    }

    public void done() {
    }

    public boolean isBluetoothEnabled() {
        BluetoothManager manager = (BluetoothManager) mContext.getSystemService(Context.BLUETOOTH_SERVICE);
        BluetoothAdapter adapter = manager != null ? manager.getAdapter() : null;
        return adapter != null && adapter.isEnabled();
    }

    /**
     * There is no radio: the scan finds nothing, so the callback is never called.
     */
    public void startScan(TIOManagerCallback callback) {
    }

    public void stopScan() throws InvalidObjectException {
    }

    public TIOPeripheral[] getPeripherals() {
        return new TIOPeripheral[0];
    }

    public TIOPeripheral findPeripheral(String address) {
        return null;
    }

    public void removeAllPeripherals() {
    }
}
