/*
 * Simulated BIA600 device whose samples form a straight ramp; connecting, status reports and value
 * streaming all come from DTDeviceSimulator.
 */
package de.syretro.pinchpilotapp.services.connection.simulators;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.services.connection.BLEDeviceUpdater;

public class BIA600DeviceSimulator extends DTDeviceSimulator {

	public static final String NAME = "BIA600 1";
	public static final String UUID = "00:00:00:04";
	private static final int GROUP = DTDeviceTypes.BIA600.getGroup();
	
	public BIA600DeviceSimulator(BLEDeviceUpdater updater) {
		super(updater,UUID,NAME,GROUP);
	}

	@Override
	protected double getValueForIndex(int index, double offset) {
		// The onset offset is ignored, so sample 5 is always 10 and the ramp starts at the first
		// sample.
		return index*2;
	}



}
