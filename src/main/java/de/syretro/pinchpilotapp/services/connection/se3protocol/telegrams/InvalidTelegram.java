/*
 * Wraps raw bytes that were not accepted as a known telegram. The base constructor still unpacks
 * whatever header and payload it can, then the type is forced to InvalidTelegram, whose bytes are
 * 0, and setError attaches a text describing the problem.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams;

import android.util.Log;

import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;

import java.util.ArrayList;

/**
 * Message class for holding some more information about the given error on a
 * <code>SE3Protocol</code> level.
 *
 * @see BaseTelegram
 */
public class InvalidTelegram extends BaseTelegram {

    private static final String TAG = "InvalidTelegram";
    private String mError;


    public InvalidTelegram(ArrayList<Byte> rawData) {
        super(rawData);

        // This overrides the type that deserialize derived from the header byte.
        setType(TelegramType.InvalidTelegram);
        // Logged after setType so the text shows the forced type; mError is still null at this
        // point.
        Log.d(TAG, "InvalidTelegram: received=" + this);
    }

    //**************************overrides.getter-setter-stuff*****************************
    @Override
    public String toString() {
        return super.toString() + " > InvalidTelegram{" +
                "error=" + mError +
                '}';
    }

    /*failure strings */
    public String getError() {
        return mError;
    }

    public void setError(String error) {
        mError = error;
    }

    /**
     * The payload is left uninterpreted; the fields stay as BaseTelegram set them.
     */
    @Override
    void parsePayload() {

    }
}
