/*
 * Builds a complete facility-style curve in one call and returns it as a list instead of streaming
 * it.
 */
package de.syretro.pinchpilotapp.services.connection.simulators;

import de.syretro.pinchpilotapp.services.connection.DeviceUpdaterDummy;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.List;

public class InstantFacilityDeviceSimulator extends FacilityDeviceSimulator{

	private static final int TOTALTIME = 6000;
	private static final double STARTTIME = 0.2;

	public InstantFacilityDeviceSimulator() {
		// The base constructor still reports to the dummy updater and starts its status loop, so a
		// thread with a Looper is needed here too.
		super(new DeviceUpdaterDummy());
	}
	
	public List<Double> getValues(SE3DataRate rate){
		mRate = rate;
		generateValues();

		// Each call draws new parameters; TOTALTIME * rate / 1000 values, such as 600 at a rate of
		// 100, all with the fixed onset STARTTIME.
		int count = (int) (TOTALTIME * mRate.getRate() / 1000);
		List<Double> returns = new ArrayList<Double>(count);
		for (int i = 0; i < count; i++) {
			returns.add(getValueForIndex(i, STARTTIME));
		}
		return returns;
	}

}
