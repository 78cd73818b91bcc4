/*
 * Mutable holder that pairs one SingleMeasurement with its index and a total count, all three set
 * through the constructor.
 */
package de.syretro.pinchpilotapp.result.base;

import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;

public class MeasurementUpdate {


    public int currentIndex;
    public int count;
    public SingleMeasurement currentMeasurement;

    public MeasurementUpdate(int count, int index,
                             SingleMeasurement measurement) {
        this.count = count;
        this.currentIndex = index;
        this.currentMeasurement = measurement;
    }
}
