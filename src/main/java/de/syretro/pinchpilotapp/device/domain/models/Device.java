/*
 * Mutable runtime model of one device: connection state, latest battery, signal and resistance
 * readings, status flags, accumulated protocol errors, decoded configuration, and the assembly
 * derived from them. updateStatus and setConfig both rerun determineCurrentAssembly, which acts
 * only once a config is set. Until then, getDeviceInfo returns null and the calibration queries
 * return defaults. getDeviceState repackages the readings as a DTDeviceUpdate.
 */
package de.syretro.pinchpilotapp.device.domain.models;

import de.syretro.pinchpilotapp.device.domain.models.Assembly.AssemblyFactory;
import de.syretro.pinchpilotapp.device.domain.models.Assembly.DeviceAssembly;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3ErrorCodes;

import java.util.ArrayList;
import java.util.EnumSet;

public class Device {

    private final static String TAG = "Device";

    private boolean mUserDisconnect = false;
    private int mBatteryLevel = 0;
    private int mAssemblyResistance = 0;
    private int mRSSI = 0;

    private String mUUID;
    private DTDeviceConfig mConfig;
    private DeviceState mState = DeviceState.Disconnected;
    /**
     * updateStatus and setFlags replace this set wholesale, so the add, remove and reset methods
     * change whichever set was last assigned, possibly one the caller still holds.
     */
    private EnumSet<DeviceFlags> mFlags = EnumSet.noneOf(DeviceFlags.class);
    /**
     * addErrors only appends, and duplicates are kept.
     */
    private final ArrayList<SE3ErrorCodes> mErrors = new ArrayList<>(10);

    private DeviceAssembly mAssembly;

    public Device() {
    }

    /**
     * -1 without a config; otherwise the whole days since the calibration date.
     */
    public int getLastCalibrationTimeSpan() {

        if (mConfig != null) {
            return mConfig.getCalibrationDuration();
        }

        return -1;
    }

    /**
     * False without a config.
     */
    public boolean isCalibrated() {
        return mConfig != null && mConfig.isCalibrated();
    }

    public void addErrors(ArrayList<SE3ErrorCodes> errors) {
        mErrors.addAll(errors);
    }

    /**
     * The update's flag set becomes this device's set itself, so later flag edits here also change
     * it. determineCurrentAssembly runs last so that it sees the new resistance and can then add
     * UNKNOWN_ASSEMBLY.
     */
    public void updateStatus(DTDeviceUpdate update) {
        mFlags = update.getStates();

        mBatteryLevel = update.getBatteryLevel();
        mRSSI = update.getRssiLevel();
        mAssemblyResistance = update.getAssemblyResistance();

        determineCurrentAssembly();
    }

    public DTDeviceInfo getDeviceInfo() {
        if (mConfig == null) return null;

        return mConfig.getDeviceInfo();
    }

    public DTDeviceUpdate getDeviceState() {
        // Passes the live flag set, not a copy.
        return new DTDeviceUpdate(mBatteryLevel, mRSSI, mAssemblyResistance, mFlags);
    }

    public void resetFlags () {
        // Clears the set in place, which also empties it for anyone else holding it.
        mFlags.clear();
    }

    public boolean containsFlag(DeviceFlags flag) {
        return mFlags.contains(flag);
    }

    public void addFlags(DeviceFlags flag) {
        mFlags.add(flag);
    }

    public void removeFlags(DeviceFlags flag) {
        mFlags.remove(flag);
    }


    public String getUUID() {
        return mUUID;
    }

    public void setUUID(String uuid) {
        mUUID = uuid;
    }

    public boolean isUserDisconnect() {
        return mUserDisconnect;
    }

    public void setUserDisconnect(boolean userDisconnect) {
        mUserDisconnect = userDisconnect;
    }

    public DeviceState getState() {
        return mState;
    }

    public void setState(DeviceState state) {
        mState = state;
    }

    public EnumSet<DeviceFlags> getFlags() {
        return mFlags;
    }

    public void setFlags(EnumSet<DeviceFlags> flags) {
        mFlags = flags;
    }

    public ArrayList<SE3ErrorCodes> getErrors() {
        return mErrors;
    }

    public DTDeviceConfig getConfig() {
        return mConfig;
    }

    /**
     * Recomputes the assembly using the most recent resistance reading.
     */
    public void setConfig(DTDeviceConfig config) {
        mConfig = config;

        determineCurrentAssembly ();
    }

    public int getBatteryLevel() {
        return mBatteryLevel;
    }

    public void setBatteryLevel(int batteryLevel) {
        this.mBatteryLevel = batteryLevel;
    }

    public int getAssemblyResistance() {
        return mAssemblyResistance;
    }

    public void setAssemblyResistance(int mAssemblyResistance) {
        this.mAssemblyResistance = mAssemblyResistance;
    }

    public DeviceAssembly getAssembly() {
        return mAssembly;
    }

    public void setAssembly(DeviceAssembly mAssembly) {
        this.mAssembly = mAssembly;
    }

    public int getRSSI() {
        return mRSSI;
    }

    public void setRSSI(int mRSSI) {
        this.mRSSI = mRSSI;
    }

    /**
     * Leaves the assembly unchanged when there is no config. For a BIA600, the factory picks an
     * assembly from the resistance and type, and a NaN opening width replaces STATE_OK with
     * UNKNOWN_ASSEMBLY. Every other type discards the factory result for the default assembly.
     */
    private void determineCurrentAssembly() {
        if (getConfig() != null) {
            // getDeviceInfo here also builds and caches the config's info on its first use.
            mAssembly = AssemblyFactory.getAssembly(getAssemblyResistance(), getConfig().getDeviceInfo().getType());

            if (getDeviceInfo().getType() == DTDeviceTypes.BIA600) {
                if (Double.isNaN(mAssembly.getOpeningWidth())) { // no valid opening width for this assembly
                    this.removeFlags(DeviceFlags.STATE_OK);
                    this.addFlags(DeviceFlags.UNKNOWN_ASSEMBLY);
                }
            }
            else {
                mAssembly = AssemblyFactory.getDefaultAssembly();
            }
        }
    }
}
