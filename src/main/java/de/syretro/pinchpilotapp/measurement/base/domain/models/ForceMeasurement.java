/*
 * Abstract base that keeps an ordered list of rule results; addResult appends to it and getResults
 * returns the live list itself, so changes made through it show up here.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models;

import java.util.ArrayList;
import java.util.List;

public abstract class ForceMeasurement {

    private List<MeasurementResult> mResults;

    ForceMeasurement() {
        mResults = new ArrayList<>();
    }

    public void addResult(MeasurementResult result) {
        mResults.add(result);
    }

    public List<MeasurementResult> getResults() {
        return mResults;
    }

    @Override
    public String toString() {
        return "ForceMeasurement{" +
                "mResults=" + mResults +
                '}';
    }
}
