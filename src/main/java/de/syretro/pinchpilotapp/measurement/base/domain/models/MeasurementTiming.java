/*
 * Immutable timing result holding a start and a stop index into the sample data and a start time;
 * MeasurementTimer fills it with the preview start index, the stop index and a zero or negative
 * preview offset.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models;

/**
 * Model class to store the timing results of a measurement
 */

public class MeasurementTiming {
    private final double startTime;
    private final int startIndex;
    private final int stopIndex;

    public MeasurementTiming(int startIndex, int stopIndex, double startTime){
        this.startIndex = startIndex;
        this.stopIndex = stopIndex;
        this.startTime = startTime;
    }

    public double getStartTime() {
        return startTime;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getStopIndex() {
        return stopIndex;
    }

}
