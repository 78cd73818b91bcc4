/*
 * Three result states, each with a fixed display text: a dash for not tested, PASSED and FAILED.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models;

public enum MeasurementResultType {
    NOT_TESTED("-"),
    OK("PASSED"),
    @SuppressWarnings("unused")
    NOT_OK("FAILED");

    String resultString;
    MeasurementResultType(String resultString){
        this.resultString = resultString;
    }

    public String getResultString(){
        return resultString;
    }
}
