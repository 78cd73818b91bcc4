/*
 * Asks the device to continue the measurement stream with an empty-payload request. The answer's
 * payload is read in parsePayload as two little-endian 16-bit counts: the number of the last
 * value, then the number of buffered values.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams;

import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;

/**
 * Telegram for continuing the measurement-stream; the answer holds the number of the last
 * value and the number of buffered values.
 *
 * @see BaseTelegram
 */
public class ContinueStreamTelegram extends BaseTelegram {
    private static final String TAG = "ContinueStreamTelegram";

    private int mNumber;
    private int mBufferedVals;


    /**
     * Request with an empty payload.
     */
    public ContinueStreamTelegram() {
        setType(TelegramType.ContinueStreamTelegram);
        setIsAnswer(false);
        // An empty payload makes serialize emit a payload length of 0 in both length bytes.
        setPayload(new Byte[0]);
    }

    public ContinueStreamTelegram(ArrayList<Byte> rawData){
        super(rawData);
        parsePayload();
    }

    @Override
    void parsePayload() {
        if (getPayload() != null) {
            // The low byte comes first, e.g. bytes 0x34 and 0x12 give 0x1234 = 4660; both counts
            // range from 0 to 65535.
            mNumber = Byte.toUnsignedInt(getPayload()[0]);
            mNumber |= Byte.toUnsignedInt(getPayload()[1]) << 8;
            mBufferedVals = Byte.toUnsignedInt(getPayload()[2]);
            mBufferedVals |= Byte.toUnsignedInt(getPayload()[3]) << 8;
        } else {
            CLog.e(TAG, new Throwable("parsePayload: no payload"));
        }
    }


    //**********************getter-setter-stuff**********************
    @Override
    public String toString() {
        // Unlike the other telegrams, this text leaves out the BaseTelegram fields.
        return "ContinueStreamTelegram {" +
                "Number of last Value: " + mNumber + ", " +
                "Buffered Values: " + mBufferedVals + "}";
    }

    /**
     * Returns the count parsed from the first two payload bytes.
     */
    public int getLastSend(){
        return mNumber;
    }

    public int getBufferedVals(){
        return mBufferedVals;
    }
}
