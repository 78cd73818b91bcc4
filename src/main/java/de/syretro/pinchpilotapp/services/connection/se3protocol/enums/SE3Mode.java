package de.syretro.pinchpilotapp.services.connection.se3protocol.enums;

/**
 * Operating modes of the device.
 */
public enum SE3Mode {
    /**
     * The constants carry no number, so only name and declaration order identify each mode.
     */
    Power_Down,
    Init_Chip,
    Advertise_BLE,
    Connected,
    Measuring,
    Error,
    Connecting,
    Not_Set
}
