/*
 * Simulated BIA 1 device emitting a sine wave from 0 to SCALE after a random quiet onset.
 */
package de.syretro.pinchpilotapp.services.connection.simulators;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.services.connection.BLEDeviceUpdater;

public class SinusDeviceSimulator extends DTDeviceSimulator {
	public static final String NAME = "BIA 1 BT";
	private static final double SCALE = 250;
	public static final String UUID = "00:00:00:01";
	
	public SinusDeviceSimulator(BLEDeviceUpdater updater) {
		super(updater, UUID, NAME,DTDeviceTypes.BIA1.getGroup());
	}

	@Override
	public double getValueForIndex(int index,double offset) {
		// Zero until the onset offset is reached.
		if ((index*mRate.getInterval()) < offset ){
			return 0;
		}
		// The starting phase 3π/2 makes the value 0 at onset; one cycle spans rate * 3 samples and
		// reaches 250 halfway through.
		return (Math.sin(Math.PI * 3 / 2
				+ (index-(offset*mRate.getRate())) / (mRate.getRate() * 3) 
				* Math.PI * 2) + 1)*(SCALE/2);
	}

}
