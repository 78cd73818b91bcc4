package de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams;

import de.syretro.pinchpilotapp.services.connection.se3protocol.SE3Protocol;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

/**
 * This class represents all common data all kinds of telegrams have. Most of the fields are held
 * private and should be accessed with the getters, respectively by <code>serialize</code> and the
 * payload- respectively sentenceNumber-setters.
 */
public abstract class BaseTelegram {
    private static final String TAG = "BaseTelegram";
    /*raw bytes of the telegram */
    private ArrayList<Byte> mRawData;
    private Byte[] mPayload;
    private int mChecksum;
    private int mSentenceNumber;
    private Boolean mIsValid;
    private Boolean mIsAnswer;
    private TelegramType mType;

    public BaseTelegram() {
        mRawData = new ArrayList<>();
        mPayload = new Byte[0];
        // -1 marks checksum and sentence number as not yet set; serialize fills in the checksum.
        mChecksum = -1;
        mSentenceNumber = -1;
        mIsValid = true;
        mIsAnswer = false;
    }

    /**
     * mIsAnswer is then overwritten from the type byte. If deserialize stops on missing or too
     * short data, mPayload and mType stay null, which parsePayload checks for.
     */
    public BaseTelegram(ArrayList<Byte> rawData) {
        setIsAnswer(true);
        setRawData(rawData);
        deserialize();
    }

    /**
     * Builds the telegram from sentence number, type, payload length, payload and checksum, adds
     * the substitution characters and frames it with the start and end signal. An invalid
     * telegram yields an empty array.
     */
    public byte[] serialize() {
        ArrayList<Byte> completeTelegram = new ArrayList<>();
        if (mIsValid) {
            // Only the low byte goes out, so an unset sentence number of -1 is sent as 0xFF.
            completeTelegram.add((byte) mSentenceNumber);
            if (mIsAnswer) {
                completeTelegram.add(mType.getAnswerByte());
            } else {
                completeTelegram.add(mType.getRequestByte());
            }


            // Length goes low byte first; 300 payload bytes become 0x2C, 0x01.
            completeTelegram.add((byte) mPayload.length);
            completeTelegram.add((byte) (mPayload.length >>> 8));

            completeTelegram.addAll(Arrays.asList(mPayload));


            // The checksum covers sentence number, type, length and payload only, and is appended
            // low byte first.
            mChecksum = SE3Protocol.calculateChecksum(completeTelegram);
            completeTelegram.add((byte) mChecksum);
            completeTelegram.add((byte) (mChecksum >>> 8));


            // Substitution runs before framing, so the start and end bytes never pass through it.
            completeTelegram = SE3Protocol.addSubstitutionCharacters(completeTelegram);

            // start and end signal
            completeTelegram.add(0, (byte) -86);
            completeTelegram.add((byte) 85);

        }
        // An invalid telegram also resets mRawData to an empty list.
        mRawData = completeTelegram;

        byte[] byteArray = new byte[completeTelegram.size()];
        int counter = 0;
        for (byte b : completeTelegram) {
            byteArray[counter++] = b;
        }

        return byteArray;
    }

    /**
     * The raw data without the framing gets separated into its parts, which are then held in
     * the according fields.
     */
    private void deserialize() {
        if (mRawData != null) {
            // Start byte, four header bytes, two checksum bytes and end byte need at least
            // eight raw bytes, so the main part always holds the four header bytes.
            if (mRawData.size() > 7) {
                // skip the first byte and the last 3 bytes
                ArrayList<Byte> mainPart = new ArrayList<>(mRawData.subList(1, mRawData.size() - 3));

                Iterator<Byte> iterator = mainPart.iterator();
                //parse the fields in order of occurrence
                mSentenceNumber = Byte.toUnsignedInt(iterator.next());

                byte type = iterator.next();
                mType = SE3Protocol.determineType(type);
                mIsAnswer = SE3Protocol.determineIsAnswer(type);

                // Read low byte first, matching serialize: 0x2C, 0x01 gives 300.
                int payloadLength = (Byte.toUnsignedInt(iterator.next())) + (Byte.toUnsignedInt(iterator.next()) << 8);

                mPayload = new Byte[payloadLength];
                // Bytes after the announced length are ignored.
                for (int ii = 0; ii < payloadLength; ii++) {
                    if (iterator.hasNext()) {
                        mPayload[ii] = iterator.next();
                    } else {
                        // A short payload leaves the array's tail null, while type and sentence
                        // number stay set.
                        mIsValid = false;
                        CLog.e(TAG, new Throwable("deserialize: payload size smaller than length"));
                        return;
                    }
                }

                mIsValid = true;
            } else {
                mIsValid = false;
                CLog.e(TAG, new Throwable("deserialize: incorrect size, rawData=" + getRawData()));
            }
        } else {
            mIsValid = false;
            CLog.e(TAG, new Throwable("deserialize: no telegram data set (rawData==null)"));
        }
    }

    //*********************************************************************
    //******************************abstracts******************************
    //*********************************************************************

    abstract void parsePayload();


    //*************************getter-setter-stuff***********************
    @Override
    public String toString() {
        return "BaseTelegram{" +
                "mRawData=" + mRawData +
                ", mPayload=" + Arrays.toString(mPayload) +
                ", mType=" + mType +
                ", mChecksum=" + mChecksum +
                ", mSentenceNumber=" + mSentenceNumber +
                ", mIsValid=" + mIsValid +
                ", mIsAnswer=" + mIsAnswer +
                '}';
    }

    Byte[] getPayload() {
        return mPayload;
    }

    void setPayload(Byte[] payload) {
        mPayload = payload;
    }

    public int getSentenceNumber() {
        return mSentenceNumber;
    }

    public void setSentenceNumber(int num) {
        mSentenceNumber = num;
    }

    public Boolean isValid() {
        return mIsValid;
    }

    public Boolean isAnswer() {
        return mIsAnswer;
    }

    protected void setIsAnswer(Boolean isAnswer) {
        mIsAnswer = isAnswer;
    }

    public TelegramType getType() {
        return mType;
    }

    protected void setType(TelegramType type) {
        mType = type;
    }

    private ArrayList<Byte> getRawData() {
        return mRawData;
    }

    protected void setRawData(ArrayList<Byte> rawData) {
        mRawData = rawData;
    }
}
