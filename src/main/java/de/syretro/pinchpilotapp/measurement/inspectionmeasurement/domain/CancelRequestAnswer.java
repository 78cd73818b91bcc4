/*
 * Outcomes a cancel request can report for an inspection measurement.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain;

public enum CancelRequestAnswer {
    PermitDataLoss,
    LiveNotCancelable,
    Canceled,
    finished,
}
