/*
 * Names every telegram kind with a label and the two header type bytes: the request byte for
 * telegrams the app sends, and the answer byte for replies. BaseTelegram.serialize picks between
 * them by isAnswer. In each pair the answer is the request plus 32, e.g. 83 and 115 for
 * StatusTelegram. InvalidTelegram uses 0 for both as the fallback.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.enums;

/**
 * This class represents the type of a sent or received telegram; the answer byte is the
 * request byte plus 32.
 */
public enum TelegramType {
    //older telegram types
    StatusOld("Status", (byte) 65, (byte) 97),
    VersionTelegram("Version", (byte) 66, (byte) 98),
    Assertion("Assertion", (byte) 67, (byte) 99),
    Result("Result", (byte) 68, (byte) 100),
    Outcome("Outcome", (byte) 69, (byte) 101),
    /**
     * Request byte 70 is not assigned to any type, so the sequence skips from 69 to 71.
     */
    Run("Run", (byte) 71, (byte) 103),
    Delete("Delete", (byte) 72, (byte) 104),
    TaskTelegram("Task", (byte) 73, (byte) 105),
    Measurement("ActiveMeasurement", (byte) 74, (byte) 106),
    ConfigOld("Configuration", (byte) 75, (byte) 107),
    Time("Time", (byte) 76, (byte) 108),
    Calib("Calibration", (byte) 77, (byte) 109),
    Direct("Direct", (byte) 78, (byte) 110),
    Init("Init", (byte) 79, (byte) 111),

    /**
     * Request bytes 80 to 82 are unassigned; the SE3 types take 83 to 87.
     */
    StatusTelegram("Status_SE3", (byte) 83, (byte) 115),
    ConfigTelegram("Config_SE3", (byte) 84, (byte) 116),
    MeasBlock("MeasurementBlock", (byte) 85, (byte) 117),
    StreamTelegram("MeasurementStream", (byte) 86, (byte) 118),
    ContinueStreamTelegram("ContinueStream", (byte) 87, (byte) 119),

    //fallback type
    InvalidTelegram("InvalidTelegram", (byte) 0, (byte) 0);


    /**
     * A display label separate from the constant name, e.g. "ActiveMeasurement" for Measurement.
     */
    private final String name;
    private final byte request;
    private final byte answer;

    TelegramType(String name, byte request, byte answer) {
        this.name = name;
        this.request = request;
        this.answer = answer;
    }

    public String getName() {
        return name;
    }

    public byte getRequestByte() {
        return request;
    }

    public byte getAnswerByte() {
        return answer;
    }
}
