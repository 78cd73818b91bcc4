/*
 * Holds a Bluetooth LE device's address, name, availability flag and signal strength. Identity
 * rests on the address alone, so two instances with the same address compare equal and hash alike
 * whatever their name, availability or signal.
 */
package de.syretro.pinchpilotapp.device.domain.models;

public class BLEDevice {
    private String mBleAddress;
    private String mName;
    private int mSignalStrength;
    private boolean mAvailable;

    /**
     * Note the argument order: the availability flag comes before the signal strength.
     */
    public BLEDevice(String bleAddress, String name, boolean available , int signalStrength) {
        mBleAddress = bleAddress;
        mName = name;
        mAvailable = available;
        mSignalStrength = signalStrength;
    }

    public String getBleAddress() {
        return mBleAddress;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public int getSignalStrength() {
        return mSignalStrength;
    }

    public void setSignalStrength(int signalStrength) {
        this.mSignalStrength = signalStrength;
    }

    public boolean isAvailable() {
        return mAvailable;
    }

    public void setAvailable(boolean mAvailable) {
        this.mAvailable = mAvailable;
    }

    /**
     * Compares addresses only; a non-BLEDevice argument falls back to Object identity. This side's
     * address must be non-null, or the comparison throws NullPointerException.
     */
    @Override
    public boolean equals(Object o) {
        if ( o instanceof BLEDevice) {
            return this.getBleAddress().equals(((BLEDevice) o).getBleAddress());
        }
        return super.equals(o);
    }

    @Override
    public int hashCode() {
        return mBleAddress != null ? mBleAddress.hashCode() : 0;
    }
}
