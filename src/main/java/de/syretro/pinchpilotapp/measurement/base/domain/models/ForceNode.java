package de.syretro.pinchpilotapp.measurement.base.domain.models;

import java.nio.ByteBuffer;

/**
 * Model Class for a Force Node
 * Can be converted to a byte_array easily
 */

public class ForceNode {
    private int mForce;
    private int mRaw;
    /**
     * Byte length of getAsByteArray: two 4-byte ints.
     */
    public static final int size=8;

    public ForceNode(int force, int raw ){
        mForce = force;
        mRaw = raw;
    }

    public double getForce(){
        return mForce/16.0;
    }

    public double getRaw(){
        return mRaw/16.0;
    }

    /**
     * Big-endian (the ByteBuffer default), force first and raw second; 8 bytes in total.
     */
    public byte[] getAsByteArray(){
        ByteBuffer bb = ByteBuffer.allocate(8);
        bb.putInt(mForce);
        bb.putInt(mRaw);
        return bb.array();
    }
}
