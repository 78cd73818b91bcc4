package de.syretro.pinchpilotapp.services.connection.se3protocol.enums;

/**
 * Configuration parameters of the device with their parameter number, index and maximum length.
 *
 * @see ConfigOperation
 */
public enum SE3Config {
    // first one must be 0
    //           ParameterNr.  Index  MaxLength[Byte]
    Unknown(            0,    0,      0),
    CalibDate(          1,    0,      4),
    InitDate(           2,    0,      4),
    BluetoothAdress(    3,    0,      6),
    BluetoothName(      4,    0,      10),
    SensorGroup(        5,    0,      2),
    SerialNumSys(       6,    0,      2),
    SerialNumElectronic(7,    0,      2),
    Stiffness(          8,    0,      2),
    MeasConfig(         9,    0,      1),
    Node1(              10,   0,      4),
    Node2(              11,   0,      4),
    Node3(              12,   0,      4),
    Node4(              13,   0,      4),
    Node5(              14,   0,      4),
    Preload(            15,   0,      2);

    final int mParam;
    final int mMaxIndex;
    final int mMaxLength;

    SE3Config(int p, int i, int length) {
        mParam = p;
        mMaxIndex = i;
        mMaxLength = length;
    }

    public static SE3Config fromByte(byte b) {
        int val = b & 0x00FF;
        for (SE3Config p : SE3Config.values()) {
            // Lookup uses the ordinal, not mParam, so the declaration order must keep each ordinal
            // equal to its parameter number, with Unknown at 0.
            if (val == p.ordinal()) {
                return p;
            }
        }
        return Unknown;
    }

    public static SE3Config getNext(final SE3Config param) {
        int o = param.ordinal() + 1;

        // The bound is Preload's parameter number, 15, so the successor of Preload
        // is Unknown, and Unknown leads to CalibDate.
        if (o <= Preload.getParam()) {
            return SE3Config.values()[o];
        }
        return Unknown;
    }

    public int getParam() {
        return mParam;
    }

    public int getIndex() {
        return mMaxIndex;
    }

    public int getMaxLength() {
        return mMaxLength;
    }
}
