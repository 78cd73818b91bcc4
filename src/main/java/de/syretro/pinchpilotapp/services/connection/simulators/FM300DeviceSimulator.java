/*
 * Simulated FM 300 device producing a sine wave that stays at zero until a random onset, then
 * swings between 0 and SCALE.
 */
package de.syretro.pinchpilotapp.services.connection.simulators;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.services.connection.BLEDeviceUpdater;

public class FM300DeviceSimulator extends DTDeviceSimulator {

	public static final String NAME = "FM 300 Sin";
	private static final double SCALE = 145;
	public static final String UUID = "00:00:00:06";
	private static final int GROUP = DTDeviceTypes.FM300.getGroup();
	
	public FM300DeviceSimulator(BLEDeviceUpdater updater) {
		super(updater, UUID,NAME,GROUP);
	}

	@Override
	protected double getValueForIndex(int index, double offset) {
		// Zero until the onset offset is reached.
		if ((index * mRate.getInterval()) < offset ){
			return 0;
		}
		// The phase starts at 3π/2, so the curve is 0 at onset; one cycle spans rate * 3 samples,
		// and the peak of 145 comes rate * 1.5 samples after onset.
		return (Math.sin(Math.PI * 3 / 2
						+ (index - offset * mRate.getRate())
						/ (mRate.getRate()*3) * Math.PI * 2) + 1) * (SCALE / 2);
	}

}
