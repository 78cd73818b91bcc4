/*
 * Read-only bundle of a device's mode, battery, signal, assembly and status flags. The fields are
 * final, but the flag set and the assembly are held by reference.
 */
package de.syretro.pinchpilotapp.device.domain.models;

import de.syretro.pinchpilotapp.device.domain.models.Assembly.DeviceAssembly;

import java.util.EnumSet;

public class DeviceViewModel {

    private final DeviceState state;
    private final int batteryLevel;
    private final int rssiLevel;
    private final DeviceAssembly assembly;
    private final EnumSet<DeviceFlags> states;

    /**
     * The argument order differs from the field order: the state comes last.
     */
    public DeviceViewModel(int battery, int rssi, DeviceAssembly assembly, EnumSet<DeviceFlags> states, DeviceState state) {
        this.state = state;
        this.batteryLevel = battery;
        this.rssiLevel = rssi;
        this.assembly = assembly;
        this.states = states;
    }

    /**
     * Returns the DeviceState; getStates returns the flag set instead.
     */
    public DeviceState getMode() {
        return state;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getRssiLevel() {
        return rssiLevel;
    }

    public EnumSet<DeviceFlags> getStates() { return states; }

    public DeviceAssembly getAssembly() {return assembly;}
}
