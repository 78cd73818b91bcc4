/*
 * Decodes a device's configuration block and version numbers from SE3 protocol telegrams into
 * typed fields, or takes the same fields as explicit values, and turns them into a display-ready
 * DTDeviceInfo. The telegram constructor walks the byte array field by field: SE3Config supplies
 * the field order and each field's maximum length, and setNextParam slides the shared
 * mNextStart/mNextEnd window forward, so the reads must stay in exactly that sequence. Integers
 * are little-endian 16-bit, dates pack a 2-byte year plus one byte each for month and day, and
 * stiffness and preload are kept in sixteenths. getDeviceInfo builds its result on first call and
 * caches it.
 */
package de.syretro.pinchpilotapp.device.domain.models;

import de.syretro.pinchpilotapp.measurement.base.domain.models.ForceNode;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.ConfigOperation;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Config;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.ConfigTelegram;
import de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams.VersionTelegram;
import de.syretro.pinchpilotapp.utilities.DateFormatter;
import de.syretro.pinchpilotapp.utilities.DeviceIconsUtility;
import de.syretro.pinchpilotapp.utilities.NumberFormatter;

import java.nio.ByteBuffer;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.concurrent.TimeUnit;

public class DTDeviceConfig {

    private long mCalibDate = 0;
    private long mInitDate = 0;
    private String mBLEName = "";
    private String mBLEAddress = "";

    private int mSensorGroup = 0;
    private int mSerialNumSys = 0;
    private int mSerialNumElec = 0;
    private int mStiffness = 0;
    private int mGain = 0;
    /**
     * Five force nodes, filled only by the telegram constructor; the other two constructors leave
     * every entry null.
     */
    private ForceNode[] mNodes = new ForceNode[5];
    private int mPreload = 0;
    private int mFirmBuild = 0;
    private int mFirmMajor = 0;
    private int mFirmMinor = 0;
    private int mFirmRevision = 0;
    private int mTelegramMajor = 0;
    private int mTelegramMinor = 0;

    /**
     * Maps a 4-bit value to its uppercase hex digit for hexToString.
     */
    private static final char[] hexArray = "0123456789ABCDEF".toCharArray();
    /**
     * Byte window [mNextStart, mNextEnd) of the field being read; it is meaningful only while the
     * telegram constructor runs.
     */
    private int mNextStart = 0;
    private int mNextEnd = 0;

    /**
     * Fallback date for impossible device dates. Month 0 is the first month because Calendar
     * months are zero-based.
     */
    private final int NOT_SET_YEAR = 2000;
    private final int NOT_SET_MONTH = 0;
    private final int NOT_SET_DAY = 1;


    private DTDeviceInfo mInfo;

    /**
     * Only a telegram whose operation is All is decoded; for any other operation the config fields
     * keep their defaults and only the version part applies. A null version leaves every firmware
     * and telegram version number at 0.
     */
    public DTDeviceConfig(ConfigTelegram attributes, VersionTelegram version) {

        if (attributes.getOperation() == ConfigOperation.All) {
            // The boxed bytes are copied into a primitive array because the String constructor
            // used for the name needs byte[].
            Byte[] data = attributes.getConfigData();
            byte[] nameArray = new byte[data.length];
            for (int i = 0; i < data.length; ++i) {
                nameArray[i] = data[i];
            }

            // mNextEnd is set from the first field's length so that the first setNextParam call
            // starts the init date where the calibration date ends.
            mNextStart = 0;
            SE3Config next = SE3Config.CalibDate;
            mNextEnd = mNextStart + next.getMaxLength();

            // These reads must follow the order of SE3Config.getNext, since each setNextParam call
            // shifts the window by the next field's length; reordering a line would read every
            // later field from the wrong offset.
            mCalibDate = getDate(data, mNextStart);
            next = setNextParam(next);
            mInitDate = getDate(data, mNextStart);
            next = setNextParam(next);
            // The address becomes an uppercase hex string with two characters per byte, so bytes
            // 0x0A and 0xFF give "0AFF".
            mBLEAddress = hexToString(data, mNextStart, next.getMaxLength());
            next = setNextParam(next);
            // Decoded with the platform default charset over the whole field length, so a shorter
            // name keeps whatever bytes fill the rest of the field.
            mBLEName = new String(nameArray, mNextStart, next.getMaxLength());
            next = setNextParam(next);
            mSensorGroup = getIntegerFromLSB(data, mNextStart);
            next = setNextParam(next);
            mSerialNumSys = getIntegerFromLSB(data, mNextStart);
            next = setNextParam(next);
            mSerialNumElec = getIntegerFromLSB(data, mNextStart);
            next = setNextParam(next);
            mStiffness = getIntegerFromLSB(data, mNextStart);
            next = setNextParam(next);
            // Gain is one unsigned byte; masking with 0xFF turns a byte of -1 into 255.
            mGain = (data[mNextStart]) & 0xFF;

            // Each node has its own field, with its two 16-bit values at the field start and two
            // bytes further on.
            for (int i = 0; i < 5; ++i) {
                next = setNextParam(next);
                mNodes[i] = new ForceNode(getIntegerFromLSB(data, mNextStart), getIntegerFromLSB(data, mNextStart + 2));
            }

            next = setNextParam(next);
            mPreload = getIntegerFromLSB(data, mNextStart);
        }

        if (version != null) {
            mFirmMajor = version.getFirmMajor();
            mFirmRevision = version.getFirmRevision();
            mFirmMinor = version.getFirmMinor();
            mFirmBuild = version.getFirmBuild();
            mTelegramMajor = version.getTelMajor();
            mTelegramMinor = version.getTelMinor();

        }
    }

    /**
     * Builds a config from stored values; the nodes and version numbers stay at their defaults.
     */
    public DTDeviceConfig(long calibDate,
                          long initDate,
                          String bleName,
                          String bleAddress,
                          int sensorGroup,
                          int serialNumSys,
                          int serialNumElec,
                          int stiffness,
                          int gain,
                          int preload) {
        mCalibDate = calibDate;
        mInitDate = initDate;
        mBLEName = bleName;
        mBLEAddress = bleAddress;
        mSensorGroup = sensorGroup;
        mSerialNumSys = serialNumSys;
        mSerialNumElec = serialNumElec;
        mStiffness = stiffness;
        mGain = gain;
        mPreload = preload;
    }

    /**
     * Stiffness and preload arrive as real values and are stored in sixteenths, truncated toward
     * zero, so a stiffness of 2.5 becomes 40. Name, address and gain keep their defaults.
     */
    public DTDeviceConfig(long calibDate,
                          long initDate,
                          long serialNumSys,
                          long serialNumElec,
                          float preload,
                          float stiffness,
                          long sensorGroup
    ) {
        mCalibDate = calibDate;
        mInitDate = initDate;
        mSerialNumSys = (int) serialNumSys;
        mSerialNumElec = (int) serialNumElec;
        mPreload = (int) (preload * 16);
        mStiffness = (int) (stiffness *16);
        mSensorGroup = (int) sensorGroup;
    }

    // advance to the byte range of the next config field
    private SE3Config setNextParam(SE3Config current) {
        SE3Config next;
        next = SE3Config.getNext(current);
        mNextStart = mNextEnd;
        mNextEnd += next.getMaxLength();
        return next;
    }

    /**
     * Returns epoch milliseconds at local midnight from a 16-bit year, a 1-based month byte and a
     * day byte. The calendar is non-lenient, so values such as month 13 or day 32 throw when
     * getTime computes the time, and the result falls back to the not-set date.
     */
    private long getDate(Byte[] data, int startIndex) {

        long date;

        int year = getIntegerFromLSB(data, startIndex);
        int month = (data[startIndex + 2]) & 0xFF;
        int day = (data[startIndex + 3]) & 0xFF;
        Calendar calendar = GregorianCalendar.getInstance();

        calendar.clear();
        calendar.setLenient(false);

        try {
            calendar.set(year, month - 1, day);
            date = calendar.getTime().getTime();
        } catch (IllegalArgumentException illegalException) {
            // set calendar to a legal value

            calendar.set(NOT_SET_YEAR, NOT_SET_MONTH, NOT_SET_DAY);
            date = calendar.getTime().getTime();
        }

        return date;
    }

    private int getGain() {
        // Flips bit 0x2 of the stored gain, so 3 becomes 1 and 1 becomes 3.
        return mGain ^ 0x2; // toggle the 0x2 bit
    }

    /**
     * Reads a signed 16-bit little-endian value: the low byte is masked to unsigned and the high
     * byte keeps its sign. For example, 0x34, 0x12 gives 4660, and 0x00, 0xFF gives -256.
     */
    private int getIntegerFromLSB(Byte[] data, int startIndex)
    {
        int integer = (((data[startIndex + 1]) << 8) | (data[startIndex] & 0xFF));
        return integer;
    }

    /**
     * Writes the high nibble first, then the low one; j - start maps the source index onto the
     * output starting at position 0.
     */
    private String hexToString(Byte[] array, int start, int length) {
        char[] hexChars = new char[length * 2];
        int v;
        for (int j = start; j < start + length; j++) {
            v = array[j] & 0xFF;
            hexChars[(j-start) * 2] = hexArray[v >>> 4];
            hexChars[(j-start) * 2 + 1] = hexArray[v & 0x0F];
        }
        return new String(hexChars);
    }

    /**
     * Returns "" for any date before the second day of NOT_SET_YEAR, which covers getDate's
     * fallback and the default 0; otherwise it returns the locale-formatted date.
     */
    private String getFormattedDateString(long date) {

        Calendar compareCalendar = GregorianCalendar.getInstance();
        compareCalendar.clear();
        compareCalendar.set(NOT_SET_YEAR, NOT_SET_MONTH, NOT_SET_DAY + 1); // set date to 2000.01.02;

        if (compareCalendar.getTime().getTime() > date) {
            return "";
        }

        return DateFormatter.formatToLocaleDate(date);
    }

    /**
     * True only when the calibration date lies after the not-set date, so both the fallback date
     * and the default 0 count as uncalibrated.
     */
    public boolean isCalibrated() {
        Calendar calendar = GregorianCalendar.getInstance();
        calendar.clear();
        calendar.set(NOT_SET_YEAR, NOT_SET_MONTH, NOT_SET_DAY);

        return calendar.getTime().getTime() <  mCalibDate;
    }

    /**
     * Whole days since calibration, truncated, so 36 hours gives 1. A future calibration date
     * gives a negative count.
     */
    public int getCalibrationDuration() {

        Date currentDate = GregorianCalendar.getInstance().getTime();
        long duration = currentDate.getTime() - mCalibDate ;

        return (int)TimeUnit.MILLISECONDS.toDays(duration);
    }

    /**
     * Built once and cached. The address fills the UUID parameter, the device type name fills the
     * sensorGroup parameter, and group and system serial are joined by a dot. Stiffness and
     * preload are converted from sixteenths, and firmware reads major.minor.revision.build, for
     * example 1.2.3.4.
     */
    public DTDeviceInfo getDeviceInfo() {
        if (mInfo == null) {
            mInfo = new DTDeviceInfo(mBLEName,
                                    mBLEAddress,
                                    getFormattedDateString(mCalibDate),
                                    mStiffness /16.0,
                                    getFormattedDateString(mInitDate),
                                    DTDeviceTypes.getDeviceTypeString(mSensorGroup),
                                    NumberFormatter.formatToLocaleString(mSensorGroup, 4) +"." + NumberFormatter.formatToLocaleString(mSerialNumSys, 4),
                                    this.getGain(),
                                    mPreload / 16.0,
                                    DeviceIconsUtility.getTypeFromGroup(mSensorGroup),
                                    mFirmMajor + "." + mFirmMinor+ "." + mFirmRevision+ "." + mFirmBuild,
                                    mTelegramMajor + "." + mTelegramMinor);
        }

        return mInfo;
    }

    public int getSerialNumElectronic() {
        return mSerialNumElec;
    }

    public int getSerialNumSys() {
        return mSerialNumSys;
    }

    public int getSensorGroup() {
        return mSensorGroup;
    }

    public String getBLEAddress() {
        return mBLEAddress;
    }

    public String getBLEName() {
        return mBLEName;
    }

    public long getInitDate() {
        return mInitDate;
    }

    public long getCalibDate() {
        return mCalibDate;
    }

    /**
     * Converts sixteenths to a float, so a stored 40 gives 2.5.
     */
    public float getStiffness() {
        return mStiffness / 16f;
    }

    /**
     * Returns the raw value in sixteenths, unlike getStiffness and the preload in DTDeviceInfo.
     */
    public int getPreload() {
        return mPreload;
    }

    /**
     * Packs the five nodes back to back into a 40-byte array, which needs every node set and each
     * getAsByteArray to yield 8 bytes. More bytes throw BufferOverflowException, and fewer leave
     * zeros.
     */
    public byte[] getCalibrationData() {
        ByteBuffer buffer = ByteBuffer.allocate(mNodes.length * 8);

        for (ForceNode n : mNodes) {
            buffer.put(n.getAsByteArray());
        }

        return buffer.array();


    }

    /**
     * Returns the internal array itself, so a caller's changes alter this config.
     */
    public ForceNode[] getNodes() {
        return mNodes;
    }
}
