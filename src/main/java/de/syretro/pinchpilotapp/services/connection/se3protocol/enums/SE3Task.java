/*
 * Lists the task numbers sent to the device, and fromByte maps a received byte back to its task.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.enums;

/**
 * Tasks that can be sent to the device.
 */
public enum SE3Task {
    Nothing(0x0000),

    /**
     * Turns the device off.
     */
    ShutDown(0x0001),

    /**
     * Starts the measurement.
     */
    StartMeasurement(0x0002),

    /**
     * Stops the measurement.
     */
    StopMeasurement(0x0004),

    /**
     * 0x0011 is 17, the value fromByte matches for this task.
     */
    StartRawMeasurement(0x0011);

    private final int number;

    SE3Task(int number) {
        this.number = number;
    }

    public int getNumber() {
        return number;
    }

    public static SE3Task fromByte(byte b) {
        // The byte is masked to 0 to 255 before matching; an unlisted number such as 3 returns
        // null, so the result can be null.
        switch (b & 0x00FF) {
            case 0:
                return Nothing;
            case 1:
                return ShutDown;
            case 2:
                return StartMeasurement;
            case 4:
                return StopMeasurement;
            case 17:
                return StartRawMeasurement;
            default:
                return null;
        }
    }
}
