/*
 * Holds a chart's axis limits, centre point and x/y scale in mutable public fields, and implements
 * Parcelable so the state can be written to and rebuilt from a Parcel.
 */
package de.syretro.pinchpilotapp.result.base.view;

import android.os.Parcel;
import android.os.Parcelable;

public class PlotZoom implements Parcelable {
    public float minX;
    public float maxX;
    public float minY;
    public float maxY;
    public float centerX;
    public float centerY;
    public float xScale;
    public float yScale;


    /**
     * Arguments come in the order limits, centre, then scales; the order of the assignments inside
     * does not matter.
     */
    public PlotZoom(float minX, float maxX, float minY, float maxY, float centerX, float centerY, float xScale, float yScale) {
        this.minX = minX;
        this.centerX = centerX;
        this.centerY = centerY;
        this.yScale = yScale;
        this.xScale = xScale;
        this.maxY = maxY;
        this.minY = minY;
        this.maxX = maxX;
    }

    /**
     * Reads the fields in exactly the order writeToParcel writes them: limits, then scales, then
     * centre. This differs from the constructor's argument order, and the two methods must change
     * together.
     */
    public PlotZoom(Parcel in){
        minX = in.readFloat();
        maxX = in.readFloat();
        minY = in.readFloat();
        maxY = in.readFloat();
        xScale = in.readFloat();
        yScale = in.readFloat();
        centerX = in.readFloat();
        centerY = in.readFloat();
    }


    @Override
    public int describeContents() {
        // 0 means the parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeFloat(minX);
        dest.writeFloat(maxX);
        dest.writeFloat(minY);
        dest.writeFloat(maxY);
        dest.writeFloat(xScale);
        dest.writeFloat(yScale);
        dest.writeFloat(centerX);
        dest.writeFloat(centerY);
    }

    /**
     * Android finds this field by the name CREATOR to rebuild instances from a Parcel.
     */
    public static final Parcelable.Creator<PlotZoom> CREATOR = new Parcelable.Creator<PlotZoom>(){

        @Override
        public PlotZoom createFromParcel(Parcel source) {
            return new PlotZoom(source);
        }

        @Override
        public PlotZoom[] newArray(int size) {
            return new PlotZoom[size];
        }

    };
}
