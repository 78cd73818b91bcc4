/*
 * Decodes the device status answer and builds the empty status request. The raw-byte constructor
 * hands the bytes to the base class and then calls parsePayload. That method turns the first five
 * payload bytes into a set of state flags, a mode, a battery level and a 16-bit configuration
 * value. When the Error flag is set, it also reads an error code from a sixth byte. The getters
 * only return what parsePayload filled in, so a missing payload or one shorter than five bytes
 * leaves them at their defaults.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams;

import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3ErrorCodes;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3Mode;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3State;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.EnumSet;

public class StatusTelegram extends BaseTelegram {

	private static final String TAG = "StatusTelegram";

	/**
	 * Stays Not_Set when the mode byte matches no constant's ordinal.
	 */
	private SE3Mode mMode = SE3Mode.Not_Set;

	private SE3ErrorCodes mCode = SE3ErrorCodes.No_Error;
    private EnumSet<SE3State> mState = EnumSet.noneOf(SE3State.class);

    /**
     * -1 means not parsed yet; once parsed, the battery level lies in 0..255 and the configuration
     * in 0..65535.
     */
    private int mBatteryLevel = -1, mConfiguration = -1;

	/**
	 * Outgoing status request: this sets only the type and the non-answer flag, with no payload.
	 */
	public StatusTelegram() {
		super();
		setType(TelegramType.StatusTelegram);
		setIsAnswer(false);
	}

	public StatusTelegram(ArrayList<Byte> raw) {
		super(raw);
		parsePayload();
	}

    @Override
	void parsePayload() {
		if (getPayload() != null && getPayload().length < 5) {
			CLog.e(TAG, new Throwable("parsePayload: payload too short, length=" + getPayload().length));
			return;
		}
		if (getPayload() != null) {
			int b = (getPayload()[0].byteValue() & (0xff));
            mState = EnumSet.noneOf(SE3State.class);

            // Each state whose mask shares a bit with the byte is added, so several flags can be
            // set at once; for example, 0x05 adds every state whose mask has bit 0 or bit 2.
            if(b>0) {
                for (SE3State state : SE3State.values()) {
                    if((state.getMask() & b) != 0)
                        mState.add(state);
                }
            }

			b = (getPayload()[1].byteValue() & (0xff));
			// The byte is compared with ordinal positions, so reordering the SE3Mode constants
			// changes the decoding.
			for (SE3Mode mode: SE3Mode.values()) {
                if(b == mode.ordinal())
                    mMode = mode;
            }

            mBatteryLevel = (getPayload()[2].byteValue() & (0xff));

            mConfiguration = (getPayload()[3].byteValue() & (0xff));
            // Little-endian: bytes 0x34 then 0x12 give 0x1234, which is 4660.
            mConfiguration |= (getPayload()[4].byteValue() & (0xff)) << 8;

			if (mState.contains(SE3State.Error)) {
                if (getPayload().length > 5) {
                    b = (getPayload()[5].byteValue() & (0xff));
                    // An unmatched byte leaves mCode unchanged, which is No_Error unless it was
                    // set earlier.
                    for (SE3ErrorCodes code : SE3ErrorCodes.values()) {
                        if (b == code.getCode())
                            mCode = code;
                    }
                } else {
                    CLog.e(TAG, new Throwable("parsePayload: error state without error code"));
                }
            } else {
                mCode =  SE3ErrorCodes.No_Error;
            }
		} else {
			CLog.e(TAG, new Throwable("parsePayload: no payload"));
		}
	}

	@Override
	public String toString() {
		return super.toString()+" > StatusTelegram{" +
				"mMode=" + mMode +
				", mCode=" + mCode +
				", mState=" + mState +
				", mBatteryLevel=" + mBatteryLevel +
				", mConfiguration=" + mConfiguration +
				'}';
	}

	public SE3ErrorCodes getError() {
		return mCode;
	}

	public SE3Mode getMode() {
		return mMode;
	}

	/**
	 * Returns the internal set itself, so any change a caller makes alters this telegram.
	 */
	public EnumSet<SE3State> getState() {
		return mState;
	}

	public int getBatteryLevel() { return mBatteryLevel; }

	public int getConfiguration() { return mConfiguration; }

}
