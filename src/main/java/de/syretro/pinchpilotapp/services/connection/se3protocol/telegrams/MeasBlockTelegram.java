/*
 * Requests and reads blocks of measurement values. Both the request payload and the answer payload
 * begin with the same three bytes: a little-endian 16-bit last-written number, then a
 * valid-request flag. The answer adds 16-bit values after these, low byte first, which
 * parsePayload collects into an int array.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams;

import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Contains a block of measurement-values.
 *
 * @see BaseTelegram
 */
public class MeasBlockTelegram extends BaseTelegram {
    private static final String TAG = "MeasBlockTelegram";

    private int[] mData;

    private boolean mWasValidRequest;
    private int mLastWritten;

    public MeasBlockTelegram(ArrayList<Byte> data) {
        super(data);
        parsePayload();
    }

    public MeasBlockTelegram(int lastWritten, int validRequest){
        setType(TelegramType.MeasBlock);
        setIsAnswer(false);
        // Shift binds tighter than &, so the second byte is (lastWritten >>> 8) & 0xFF; e.g. 300
        // gives 0x2C then 0x01. validRequest keeps only its low eight bits.
        setPayload(new Byte[]{(byte) (lastWritten & 0xFF), (byte) (lastWritten >>> 8 & 0xFF), (byte) validRequest});
    }

    @Override
    void parsePayload() {
        if (getPayload() != null) {
            // One int per byte pair after the header; an odd trailing byte is dropped, e.g. a
            // 9-byte payload gives 3 values.
            mData = new int[(getPayload().length - 3) / 2];
            int data;
            int dataIdx = 0;
            mLastWritten = Byte.toUnsignedInt(getPayload()[0]);
            mLastWritten |= Byte.toUnsignedInt(getPayload()[1]) << 8;
            // Any non-zero flag byte counts as true.
            mWasValidRequest = getPayload()[2] != 0;
            /* 16-bit values after the 3 header bytes, low byte first */
            for (int ii = 3; ii < getPayload().length - 1; ii += 2) {
                // Only the low byte is masked, so the high byte sign-extends and each value is a
                // signed 16-bit number, e.g. 0x34 and 0xFF give -204.
                data = Byte.toUnsignedInt(getPayload()[ii]) | (getPayload()[ii + 1] << 8);
                mData[dataIdx++] = data;
            }
        } else {
            CLog.e(TAG, new Throwable("parsePayload: no payload"));
        }
    }


    //*****************************overrides.getter-setter-stuff******************************
    @Override
    public String toString() {
        return super.toString() + " > MeasBlockTelegram{" +
                "mData=" + Arrays.toString(mData) +
                ", mWasValidRequest=" + mWasValidRequest +
                ", mLastWritten=" + mLastWritten +
                '}';
    }

    public int getLastWritten(){
        return mLastWritten;
    }

    public boolean wasValidRequest(){
        return mWasValidRequest;
    }

    public int[] getMeasurementData() {
        return mData;
    }
}
