/*
 * Names the device's error numbers 0 to 14 (0x0 to 0xE), and getCode returns each constant's
 * number.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.enums;

public enum SE3ErrorCodes {
    No_Error(0x0000000),
    Job_not_implemented(0x0000001),
    Wrong_Checksum(0x0000002),
    Wrong_Length(0x0000003),
    Wrong_Job(0x0000004),
    Dataset_already_known(0x0000005),
    Extra_Dataset(0x0000006),
    Substitution_Error(0x0000007),
    Missed_Header(0x0000008),
    Data_Outside_Framing(0x0000009),
    Unexpected_Header(0x000000A),
    Unexpected_Trailer(0x000000B),
    Buffer_OverFlow(0x000000C),
    Unexpeceted_Telegram_Length(0x000000D),
    Unknown_Error(0x000000E);

    /**
     * Constants are declared in numeric order from 0, so ordinal() equals getCode() for every one.
     */
    private final int error_code;

    SE3ErrorCodes(int error_code) {
        this.error_code = error_code;
    }

    public int getCode() {
        return error_code;
    }

}
