package de.syretro.pinchpilotapp.utilities;

import de.syretro.pinchpilotapp.R;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;

/**
 * Single purpose utility class that consolidates different icons that are
 * needed to display a device type with DTDevice
 * Also holds a method to translate from device type identifiers to an actual device type
 * <p>
 */

@SuppressWarnings("unused")
public final class DeviceIconsUtility {

    /*
     * TAG for logging
     */
    private static final String TAG = "DeviceIconsUtility";

    /**
     * Returns the image of a given deviceType
     *
     * @param deviceType - the device type we retrieve the image for
     * @return resource id of image or unknown icon Id
     */
    public static int getImageForDTDevice(DTDeviceTypes deviceType) {
        // Every type without its own icon, GENERIC included, falls back to the unknown-device
        // icon.
        switch (deviceType) {
            case BIA1:
                return R.drawable.ic_dt_icon_bia_kl1;
            case BIA600:
                return R.drawable.ic_dt_icon_bia_600;
            case FM100:
                return R.drawable.ic_dt_icon_fm100_bt;
            case FM200:
                return R.drawable.ic_dt_icon_fm200;
            case FM205:
                return R.drawable.ic_dt_icon_fm205;
            case FM300:
                return R.drawable.ic_dt_icon_fm300;
            default:
                return R.drawable.ic_unknown_device;
        }
    }

    /**
     * Returns the device type from a given group id
     *
     * @param group - the group where the member should be fetched from
     * @return first device type of the matching group or generic type
     */
    public static DTDeviceTypes getTypeFromGroup(int group) {
        // If several types share a group, the first in enum declaration order wins. No match gives
        // GENERIC, whereas getTypeFromString returns null.
        for (DTDeviceTypes eachType : DTDeviceTypes.values()) {
            if (eachType.getGroup() == group) return eachType;
        }
        return DTDeviceTypes.GENERIC;
    }

    /**
     * Returns the known device type for a given String
     *
     * @param name - device name we search for; format does not matter as we will format the string
     *             for uniformality when analyzing
     * @return device type matching the given name-type
     */
    public static DTDeviceTypes getTypeFromString(String name) {
        //clean raw name for analyzing
        name = name.replaceAll("BT", "");
        // Both sides drop every "BT", space and hyphen, case-sensitively, so "FM 200 BT" and
        // "FM-200" both become "FM200".
        name = name.replaceAll("[ -]", "");
        //search for correct match in known device types
        for (DTDeviceTypes eachType : DTDeviceTypes.values()) {
            //clean type name for analyzing
            String cleanedName = eachType.getName();
            // Prefix match: the first type in declaration order whose cleaned name starts the
            // input wins, so a shorter name declared earlier shadows longer ones.
            cleanedName = cleanedName.replaceAll("BT", "");
            cleanedName = cleanedName.replaceAll("[ -]", "");
            //check if name matches type name
            if (name.startsWith(cleanedName)) return eachType;
        }
        // No known type matched; callers must handle null.
        return null;
    }

    /**
     * Returns an image representation for a given bluetooth rssi value
     *
     * @param rssi - rssi value
     * @return image reresentation of given rssi value
     */
    public static int getRSSIImage(int rssi) {
        //positive rssi values are treated as 0; negative values are turned into their magnitude
        rssi = rssi > 0 ? 0 : rssi * -1;
        //divide rssi signal strength range into sections of 10
        int signalState = rssi / 10;
        //choose correct signal image for the current rssi strength
        int signalStateImage = R.drawable.ic_signal_ble_0_bar;
        // E.g. -45 → 45 → state 4 → 3 bars; -89 → state 8 → 1 bar. 0 to -29 give 4 bars, and -90
        // or weaker keep the 0-bar image. Positive values count as the strongest signal.
        switch (signalState) {
            case 0:
            case 1:
            case 2:
                signalStateImage = R.drawable.ic_signal_ble_4_bar;
                break;
            case 3:
            case 4:
                signalStateImage = R.drawable.ic_signal_ble_3_bar;
                break;
            case 5:
            case 6:
                signalStateImage = R.drawable.ic_signal_ble_2_bar;
                break;
            case 7:
            case 8:
                signalStateImage = R.drawable.ic_signal_ble_1_bar;
                break;
        }
        return signalStateImage;
    }

    /**
     * returns the device battery image for percentage value of battery status
     *
     * @param percentage - the battery percentage that should be translated
     * @return image id or error id
     */
    public static int getBatteryImage(int percentage) {
        //assign battery icon corresponding to the battery status
        if (percentage < 0 || percentage > 100) {//percentage value not valid
            CLog.e(TAG, new Throwable("getBatteryImage: unrecognized battery status"));
        } else {//percent type valid
            // Buckets of ten: 15 → 1 → the 20 icon, and 100 → 10 → full. Values 0 to 9 show the
            // alert icon.
            switch (percentage / 10) {
                case 0:
                    return R.drawable.ic_battery_alert;
                case 1:
                    return R.drawable.ic_battery_20_black;
                case 2:
                case 3:
                    return R.drawable.ic_battery_30_black;
                case 4:
                    return R.drawable.ic_battery_50_black;
                case 5:
                case 6:
                    return R.drawable.ic_battery_60_black;
                case 7:
                    return R.drawable.ic_battery_80_black;
                case 8:
                    return R.drawable.ic_battery_90_black;
                case 9:
                case 10:
                    return R.drawable.ic_battery_full_black;
            }
        }
        // Out-of-range input is reported to Crashlytics and yields -1, which is not a drawable id,
        // so callers must check before using it.
        return -1;
    }
}
