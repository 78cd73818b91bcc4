/*
 * Declares the service operations that command objects call from their run method, one per
 * command, on whatever implementation they are handed.
 */
package de.syretro.pinchpilotapp.services.connection.commands;

import android.os.Messenger;

import de.syretro.pinchpilotapp.services.connection.BLEDeviceUpdater;

public interface BLEServiceCommands {
	public void disconnect();

	public void addDeviceUpdater(BLEDeviceUpdater registerBleDeviceUpdater);

	/**
	 * Receives the boxed rate from StartMeasurement unchanged, so it may arrive as null.
	 */
	public void startMeasurement(Byte rate);

	public void stopMeasurement();

	public void connect(String deviceAddress);

	public void registerClient(Messenger messenger);

	public void unregisterClient(Messenger messenger);

	public void shutdown();
}
