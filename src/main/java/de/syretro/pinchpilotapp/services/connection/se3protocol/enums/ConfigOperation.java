package de.syretro.pinchpilotapp.services.connection.se3protocol.enums;

/**
 * Next to <code>None</code> the <code>Config</code>-commands all have a number which must be sent
 * in the payload-section.
 *
 * @see SE3Config
 */
public enum ConfigOperation {
    None(0b0000),
    Read(0b0001),
    Write(0b0010),
    Commit(0b0011),
    All(0b1001);

    private int mNum;

    ConfigOperation(int i) {
        mNum = i;
    }

    public byte getByte() {
        return (byte) mNum;
    }

    public static ConfigOperation fromByte(byte b) {
        // Masking with 0xFF reads the byte as unsigned 0 to 255; any value without a matching
        // constant yields null.
        switch (b & 0x00FF) {
            case 0:
                return None;
            case 1:
                return Read;
            case 2:
                return Write;
            case 3:
                return Commit;
            case 9:
                return All;
            default:
                return null;
        }
    }
}
