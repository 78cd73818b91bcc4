/*
 * Device status conditions; a Device holds any combination of them in an EnumSet.
 */
package de.syretro.pinchpilotapp.device.domain.models;

public enum DeviceFlags {

    STATE_OK,
    BATTERY_LOW,
    CHARGING,
    CONNECTION_PROBLEMS,
    WRONG_FIRMWARE_VERSION,
    CALIBRATION_EXPIRED,
    NO_CALIBRATION,
    MISSING_SENSOR,
    ERROR,
    UNKNOWN_ASSEMBLY

}
