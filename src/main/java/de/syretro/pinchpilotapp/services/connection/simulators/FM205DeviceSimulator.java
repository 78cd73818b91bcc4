/*
 * Simulated FM 205 device whose samples form a linear ramp; connecting and streaming are inherited
 * from DTDeviceSimulator.
 */
package de.syretro.pinchpilotapp.services.connection.simulators;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.services.connection.BLEDeviceUpdater;

public class FM205DeviceSimulator extends DTDeviceSimulator {
    private static final int GROUP = DTDeviceTypes.FM205.getGroup();
    public static final String NAME = "FM 205 Lin";
    public static final String UUID = "00:00:00:05";

    public FM205DeviceSimulator(BLEDeviceUpdater updater) {
        super(updater, UUID, NAME, GROUP);
    }

    @Override
    protected double getValueForIndex(int index, double offset) {
        // The offset is ignored, so position 10 yields 20 and the ramp rises from the first
        // sample.
        return index * 2;
    }
}
