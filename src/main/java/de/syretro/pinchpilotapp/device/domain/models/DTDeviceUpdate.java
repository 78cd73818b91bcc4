/*
 * Snapshot of a device's battery, signal, assembly resistance and status flags. ratherEquals
 * compares two snapshots, exactly for battery and flags and within tolerances for signal and
 * resistance.
 */
package de.syretro.pinchpilotapp.device.domain.models;

import java.util.EnumSet;

public class DTDeviceUpdate {

    /**
     * Signal values must differ by less than 10, and resistance by less than 100.
     */
    private final static int EPS = 10;
    private final static int EPS_RESISTANCE = 100;

    private final int rssiLevel;
    private final int batteryLevel;
    private final int assemblyResistance;
    /**
     * Held by reference, so later changes to the caller's set show here.
     */
    private final EnumSet<DeviceFlags> states;

    public DTDeviceUpdate(int battery, int rssi, int assemblyResistance, EnumSet<DeviceFlags> states) {
        this.batteryLevel = battery;
        this.rssiLevel = rssi;
        this.states = states;
        this.assemblyResistance = assemblyResistance;
    }

    public int getBatteryLevel() {
        return batteryLevel;
    }

    public int getRssiLevel() {
        return rssiLevel;
    }

    public int getAssemblyResistance() {
        return assemblyResistance;
    }

    public EnumSet<DeviceFlags> getStates() {
        return states;
    }

    /**
     * Battery must match exactly. Signal passes within EPS exclusive, so -60 against -69 passes
     * and -60 against -70 fails. Resistance must fall within EPS_RESISTANCE exclusive, and the
     * flags must form the same set.
     */
    public boolean ratherEquals (DTDeviceUpdate other) {
        if(other == null) return false;

        int batteryLevel = getBatteryLevel();
        int otherLevel = other.getBatteryLevel();

        int rssiLevel = getRssiLevel();
        int otherRSSI = other.getRssiLevel();

        boolean ratherEqual = (batteryLevel == otherLevel) && Math.abs(rssiLevel - otherRSSI) < EPS;

        boolean flagsSet = hasSameFlagsAs(other.getStates());

        boolean resistanceOk = Math.abs(assemblyResistance - other.assemblyResistance) < EPS_RESISTANCE;

        return ratherEqual && resistanceOk && flagsSet;
    }

    /**
     * Equal size plus containsAll means set equality. A null set on either side gives false, even
     * when both are null.
     */
    private boolean hasSameFlagsAs(EnumSet<DeviceFlags> other) {
        boolean sameSize = getStates() != null && other != null && getStates().size() == other.size();

        return sameSize && getStates().containsAll(other);
    }
}
