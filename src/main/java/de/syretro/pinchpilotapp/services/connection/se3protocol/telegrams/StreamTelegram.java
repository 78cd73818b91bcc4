/*
 * Decodes a measurement stream telegram. After the base class takes the raw bytes, parsePayload
 * reads a 16-bit running number and a 16-bit buffered-value count, both little-endian. It then
 * reads the rest of the payload as samples. A missing payload or one under four bytes is logged
 * and leaves the sample array null.
 */
package de.syretro.pinchpilotapp.services.connection.se3protocol.telegrams;

import de.syretro.pinchpilotapp.utilities.CLog;

import java.util.ArrayList;
import java.util.Arrays;

public class StreamTelegram extends BaseTelegram {

	private static final String TAG = "StreamTelegram";

	// payload
	private int[] mStreamData;

	private int mBufferedVals;

	private int mNumber;


	public StreamTelegram(ArrayList<Byte> raw) {
		super(raw);
		parsePayload();
	}

	@Override
	void parsePayload() {
		if(getPayload() != null && getPayload().length < 4) {
			CLog.e(TAG, new Throwable("parsePayload: payload too short, length="+getPayload().length));
			return;
		}
		if(getPayload() != null) {
			// A 10-byte payload gives (10-4)/2 = 3 samples. A 4-byte payload gives an empty array.
			mStreamData = new int[(getPayload().length-4)/2];
			mNumber = getPayload()[0] & (0xff);
			mNumber |= (getPayload()[1] & (0xff))<<8;
			mBufferedVals =  getPayload()[2] & (0xff);
			mBufferedVals |= (getPayload()[3] & (0xff))<<8;

			// samples are little-endian signed 16-bit values starting at byte 4
			for(int i=4; i < getPayload().length-1; i+=2)
			{
				// (i-3)/2 gives the same index as (i-4)/2 for even i, so i=4 fills slot 0. The
				// high byte is not masked, so its sign carries into the result: bytes 0x18, 0xFC
				// give -1000. A trailing odd byte is never read.
				mStreamData[(i-3)/2] = (((getPayload()[i + 1])<<8) | ((getPayload()[i]) & (0xff)));
			}
		} else {
			CLog.e(TAG, new Throwable("parsePayload: no payload="+this));
		}
	}

	@Override
	public String toString() {
		return super.toString()+" > StreamTelegram{" +
				"mStreamData=" + Arrays.toString(mStreamData) +
				", mBufferedVals=" + mBufferedVals +
				", mNumber=" + mNumber +
				'}';
	}

	public int getLastWritten() {
		return mNumber;
	}

    public int[] getMeasurementData() {
        return mStreamData;
    }
}
