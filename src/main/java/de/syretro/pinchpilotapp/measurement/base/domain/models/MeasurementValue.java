/*
 * Pairs one sample value with its index, both changeable after creation. The static helper
 * converts a raw reading by dividing by 16, so raw 160 gives 10.0.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models;

/**
 * Data class for storing an measurement datapoint
 */
public class MeasurementValue {
    private static final int RAW_CONVERSION_FACTOR = 16;

    private double mValue;
    private int mIndexNumber;

    public MeasurementValue(double value, int index) {
        mValue = value;
        mIndexNumber = index;
    }

    public double getValue() {
        return mValue;
    }

    public int getIndexNumber() {
        return mIndexNumber;
    }

    public void setValue(double value){
        mValue = value;
    }

    public void setIndex(int index){
        mIndexNumber = index;
    }

    @Override
    public String toString() {
        // Example: value 2.5 at index 7 gives "2.5@", a tab, then "7".
        return "" + mValue + "@\t" + mIndexNumber;
    }

    public static double convertFromRawToNewton(double raw) {
        return raw / RAW_CONVERSION_FACTOR;
    }
}
