/*
 * Builds and reads configuration telegrams whose payload is an operation byte, a parameter number,
 * an index byte and then the parameter's data. The first constructor lays out that payload for a
 * request. The second constructor lets BaseTelegram unframe the raw bytes into a payload, and
 * parsePayload then splits it back into those four parts.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams;

import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.ConfigOperation;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Config;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Telegram for reading or writing configuration data.
 * Payload: Config Operation, configuration parameter, Index, data of configuration
 *
 * @see BaseTelegram
 */
public class ConfigTelegram extends BaseTelegram {
    private static final String TAG = "ConfigTelegram";

    private ConfigOperation mOperation = ConfigOperation.None;
    private SE3Config mParameter = SE3Config.Unknown;
    private int mIndex = 0;
    private Byte[] mConfigData;


    public ConfigTelegram(ConfigOperation operation, SE3Config param, Byte[] configData) {
        /* just fill according to paramModel, all length-checks etc. have to be done beforehand */
        Byte[] payload = new Byte[1/*operation*/ + 1/*parameterNr.*/ + 1/*index*/ + configData.length];

        payload[0] = operation.getByte();

        // Parameter numbers are 0 to 15, so the byte cast keeps them intact.
        payload[1] = (byte) param.getParam();

        /* index is always 0 */
        payload[2] = 0;

        // Only Write copies configData. For other operations the trailing slots stay null, so an
        // empty configData gives the plain three-byte payload.
        if (operation == ConfigOperation.Write) {
            // Data starts after the operation, parameter and index bytes.
            int pos = 3;
            for (Byte b : configData) {
                payload[pos++] = b;
            }
        }

        setType(TelegramType.ConfigTelegram);
        // As a request, serialize writes the request byte 84 rather than the answer byte 116.
        setIsAnswer(false);
        setPayload(payload);
    }

    public ConfigTelegram(ArrayList<Byte> rawData) {
        super(rawData);
        // parsePayload runs here, after super returns, because the field initializers above run
        // only at that point and would overwrite anything set during the base constructor.
        parsePayload();
    }

    @Override
    void parsePayload() {
        if (getPayload() != null) {
            // The data length is the payload length minus the three leading bytes, e.g. a 7-byte
            // payload leaves 4 data bytes.
            mConfigData = new Byte[getPayload().length - 3];

            int ii = 0;

            // fromByte returns null for an unlisted operation number, so mOperation can end up
            // null.
            mOperation = ConfigOperation.fromByte(getPayload()[ii++]);

            // SE3Config.fromByte matches by ordinal and falls back to Unknown for numbers above
            // 15.
            mParameter = SE3Config.fromByte(getPayload()[ii++]);

            mIndex = Byte.toUnsignedInt(getPayload()[ii++]);

            int pos = 0;
            while (ii < getPayload().length) {
                mConfigData[pos++] = getPayload()[ii++];
            }

        } else {
            CLog.e(TAG, new Throwable("parsePayload: no payload"));
        }
    }

    //****************************getter-setter-stuff****************************
    @Override
    public String toString() {
        return super.toString() + " > ConfigTelegram{" +
                "Operation=" + mOperation +
                ", Parameter=" + mParameter +
                ", Index=" + mIndex +
                ", ConfigData=" + Arrays.toString(mConfigData) +
                '}';
    }

    public ConfigOperation getOperation() {
        return mOperation;
    }

    public SE3Config getParameter() {
        return mParameter;
    }

    public int getIndex() {
        return mIndex;
    }

    public Byte[] getConfigData() {
        return mConfigData;
    }

    public void setConfigData(Byte[] configData) {
        mConfigData = configData;
    }
}
