package de.syretro.pinchpilotapp.measurement.base.domain.models;

/**
 * Enum specifying the measurement mode
 */

public enum MeasurementMode {
    Single,
    Inspection
}
