/*
 * Gives each device state flag one bit of a single status byte, a different bit per constant, so a
 * flag is set when the status byte ANDed with its mask is non-zero.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.enums;

/**
 * Bit masks for the state flags of the connected device.
 */
public enum SE3State {
    Busy((byte) 0b00000001),
    LowBat((byte) 0b00000010),
    Error((byte) 0b00000100),
    Charging((byte) 0b00001000),
    NoSensor((byte) 0b00010000),
    ButtonEvent((byte) 0b00100000),
    BLEConnected((byte) 0b01000000),
    /**
     * The top bit cast to byte is -128, so a check for non-zero works for this mask but a check
     * for greater than zero does not.
     */
    LongButtonEvent((byte) 0b10000000);

    private final byte mMask;

    SE3State(byte mask) {
        mMask = mask;
    }

    public byte getMask() {
        return mMask;
    }
}
