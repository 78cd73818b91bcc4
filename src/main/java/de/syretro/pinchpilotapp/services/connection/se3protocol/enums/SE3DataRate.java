/*
 * Ties each sampling-rate setting to the code byte the device expects and to its numeric rate, and
 * turns a rate given as a number or as text back into a constant. parseDouble and parseString
 * compare one-decimal text against fixed keys. toString prints that same form, so the text of any
 * constant parses back to that constant, including UNDEFINED's "-1.0". A rate that matches no key
 * yields UNDEFINED.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.enums;

import java.util.Locale;

/**
 * The data rate determines the speed at which the ADC samples the sensor-values.
 * Each value corresponds to an enum.
 *
 */
public enum SE3DataRate {
    ADC_EXT_RATE_1_9(0),
    ADC_EXT_RATE_3_9(1),
    ADC_EXT_RATE_7_8(2),
    ADC_EXT_RATE_15_6(3),
    ADC_EXT_RATE_31_2(4),
    ADC_EXT_RATE_62_5(5),
    ADC_EXT_RATE_125(6),
    ADC_EXT_RATE_250(7),
    ADC_EXT_RATE_500(8),
    ADC_EXT_RATE_1000(9),
    ADC_EXT_RATE_2000(10),
    UNDEFINED(15);

    private byte mDataRate;

    SE3DataRate(int rate) {
        // The 0x00FF mask keeps the low eight bits; every code here lies in 0 to 15, so each one
        // passes unchanged.
        mDataRate = (byte) (rate & 0x00FF);
    }

    /**
     * This method returns a byte representation of the value, which has to be passed to the device
     * @return Byte from the given <code>SE3DataRate</code>-enum
     */
    public byte getByte() {
        // Codes 0 to 10 are sent as they are; only UNDEFINED falls outside that range, and it
        // yields its own code 15.
        if (mDataRate < 0 || mDataRate > 10) {
            return UNDEFINED.mDataRate;
        } else {
            return mDataRate;
        }
    }

    public double getInterval() {
        // Reciprocal of the rate, e.g. 1 / 125 = 0.008 for ADC_EXT_RATE_125; UNDEFINED gives 1 /
        // -1 = -1.0.
        return 1d / getRate();
    }

    public double getRate() {
        // Stays -1 for a code with no case, which among these constants is only UNDEFINED.
        double returnVal = -1;
        switch (mDataRate) {
            case 0:
                // ADC_EXT_RATE_1_9
                returnVal = 1.9d;
                break;
            case 1:
                // ADC_EXT_RATE_3_9
                returnVal = 3.9d;
                break;
            case 2:
                // ADC_EXT_RATE_7_8
                returnVal = 7.8d;
                break;
            case 3:
                // ADC_EXT_RATE_15_6
                returnVal = 15.6d;
                break;
            case 4:
                // ADC_EXT_RATE_31_2
                returnVal = 31.2d;
                break;
            case 5:
                // ADC_EXT_RATE_62_5
                returnVal = 62.5d;
                break;
            case 6:
                // ADC_EXT_RATE_125
                returnVal = 125d;
                break;
            case 7:
                // ADC_EXT_RATE_250
                returnVal = 250d;
                break;
            case 8:
                // ADC_EXT_RATE_500
                returnVal = 500d;
                break;
            case 9:
                // ADC_EXT_RATE_1000
                returnVal = 1_000d;
                break;
            case 10:
                // ADC_EXT_RATE_2000
                returnVal = 2_000d;
                break;
        }
        return returnVal;
    }

    /**
     * Locale.US makes the separator a dot, which parseString searches for; 125 becomes "125.0" and
     * 3.86 becomes "3.9".
     */
    public static SE3DataRate parseDouble(Double rate) {
        // round to 1 decimal place
        String r = String.format(Locale.US,"%.1f", rate);
        return parseString(r);
    }

    public static SE3DataRate parseString(String rate) {
        // Text is cut one digit after the first dot, truncating rather than rounding, so "15.67"
        // becomes "15.6". Without a dot the index is -1 and only the first character is kept, so
        // "125" matches nothing and gives UNDEFINED.
        int index = rate.indexOf(".");
        String r = rate.substring(0, index + 2);
        switch (r) {
            case "1.9":
                return ADC_EXT_RATE_1_9;
            case "3.9":
                return ADC_EXT_RATE_3_9;
            case "7.8":
                return ADC_EXT_RATE_7_8;
            case "15.6":
                return ADC_EXT_RATE_15_6;
            case "31.2":
                return ADC_EXT_RATE_31_2;
            case "62.5":
                return ADC_EXT_RATE_62_5;
            case "125.0":
                return ADC_EXT_RATE_125;
            case "250.0":
                return ADC_EXT_RATE_250;
            case "500.0":
                return ADC_EXT_RATE_500;
            case "1000.0":
                return ADC_EXT_RATE_1000;
            case "2000.0":
                return ADC_EXT_RATE_2000;
        }
        return UNDEFINED;
    }

    @Override
    public String toString() {
        return String.format(Locale.US, "%.1f", getRate());
    }
}
