/*
 * Decodes the version answer and builds the empty version request. parsePayload reads seven bytes.
 * The first five are mTelMajor, mTelMinor and the firmware major, minor and revision, each as a
 * single unsigned byte. The last two form a 16-bit little-endian build number. A missing or
 * shorter payload is logged and leaves all six fields at zero.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams;

import android.util.Log;

import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.TelegramType;
import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.Arrays;

public class VersionTelegram extends BaseTelegram {

	private static final String TAG = "VersionTelegram";

	// payload
	private int mTelMajor, mTelMinor;
	private int mFirmMajor, mFirmMinor, mFirmRevision, mFirmBuild;

	/**
	 * Outgoing request: this sets only the type and the non-answer flag, and every version field
	 * stays zero.
	 */
	public VersionTelegram() {
		super();
		mTelMajor = mTelMinor = 0;
		mFirmMajor = mFirmMinor = mFirmRevision = mFirmBuild = 0;

		setType(TelegramType.VersionTelegram);
		setIsAnswer(false);
	}

	public VersionTelegram(ArrayList<Byte> raw) {
		super(raw);
		parsePayload();
	}

	@Override
	void parsePayload() {
		// The reads below need seven bytes; a longer payload is accepted and its extra bytes are
		// ignored.
		if(getPayload() != null && getPayload().length < 7) {
			CLog.e(TAG, new Throwable("parsePayload: payload too short, length=" + getPayload().length));
			return;
		}
		if(getPayload() != null) {
			Log.d(TAG, "parsePayload: payload=" + Arrays.toString(getPayload())+" payload size="+getPayload().length);
			mTelMajor = getPayload()[0].byteValue() & (0xff);
			mTelMinor = getPayload()[1].byteValue() & (0xff);
			mFirmMajor = getPayload()[2].byteValue() & (0xff);
			mFirmMinor = getPayload()[3].byteValue() & (0xff);
			mFirmRevision = getPayload()[4].byteValue() & (0xff);
			mFirmBuild = getPayload()[5].byteValue() & (0xff);
			// Multiplying by 0x100 moves the high byte up eight bits: bytes 0x2C then 0x01 give
			// 0x012C, which is build 300.
			mFirmBuild |= (getPayload()[6].byteValue() & (0xff)) * 0x100;
		} else {
			CLog.e(TAG, new Throwable("parsePayload: no payload"));
		}
	}

	@Override
	public String toString() {
		return super.toString()+" > VersionTelegram{" +
				"mTelMajor=" + mTelMajor +
				", mTelMinor=" + mTelMinor +
				", mFirmMajor=" + mFirmMajor +
				", mFirmMinor=" + mFirmMinor +
				", mFirmRevision=" + mFirmRevision +
				", mFirmBuild=" + mFirmBuild +
				'}';
	}

	public int getTelMajor() {
		return mTelMajor;
	}

	public int getFirmBuild() {
		return mFirmBuild;
	}

	public int getFirmRevision() {
		return mFirmRevision;
	}

	public int getFirmMinor() {
		return mFirmMinor;
	}

	public int getTelMinor() {
		return mTelMinor;
	}

	public int getFirmMajor() {
		return mFirmMajor;
	}
}
