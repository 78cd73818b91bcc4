/*
 * An immutable display snapshot of a device's configuration, built by
 * DTDeviceConfig.getDeviceInfo. Dates and serial numbers arrive already formatted as strings, and
 * stiffness and preload arrive already converted from sixteenths.
 */
package de.syretro.pinchpilotapp.device.domain.models;

public class DTDeviceInfo {

    private String mBLEName;
    /**
     * Holds the BLE address hex string that DTDeviceConfig passes in.
     */
    private String mUUID;
    /**
     * Empty when the device reported no valid date.
     */
    private String mCalibrationDate;
    private double mStiffness;
    private String mInitDate;
    /**
     * Sensor group and system serial, joined by a dot.
     */
    private String mSerialNumSys;
    /**
     * Holds the device type name from DTDeviceTypes, not the numeric group.
     */
    private String mSensorGroup;
    /**
     * The stored gain with bit 0x2 flipped.
     */
    private int mGain;
    private double mPreload;
    private DTDeviceTypes mType;
    private String mFirmware;
    private String mTelegram;

    /**
     * Package-private, so it can only be constructed from this package. Keep the argument order in
     * step with the call in DTDeviceConfig, since several adjacent parameters share the String
     * type.
     */
    DTDeviceInfo(String BLEName, String UUID,
                 String calibrationDate, double stiffness,
                 String initDate,
                 String sensorGroup,
                 String serialNumSys,
                 int gain, double preload,
                 DTDeviceTypes type,
                 String firmware,
                 String telegram)
    {
        mBLEName = BLEName;
        mUUID = UUID;
        mCalibrationDate = calibrationDate;
        mStiffness = stiffness;
        mInitDate = initDate;
        mSerialNumSys = serialNumSys;
        mSensorGroup = sensorGroup;
        mGain = gain;
        mPreload = preload;
        mType = type;
        mFirmware = firmware;
        mTelegram = telegram;
    }

    public String getBLEName() {
        return mBLEName;
    }

    public String getUUID() {
        return mUUID;
    }

    public double getStiffness() {
        return mStiffness;
    }

    public String getCalibrationDate() {
        return mCalibrationDate;
    }

    public String getSensorGroup() {
        return mSensorGroup;
    }

    public String getSerialNumSys() {
        return mSerialNumSys;
    }

    public int getGain() {
        return mGain;
    }

    public double getPreload() {
        return mPreload;
    }

    public String getInitDate() {
        return mInitDate;
    }

    public DTDeviceTypes getType() { return mType; }

    public String getFirmware() {return mFirmware;}

    public String getTelegram() {return mTelegram;}
}
