/*
 * Concrete force measurement that adds nothing beyond the inherited result list.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models;

public class MeanMeasurement extends ForceMeasurement {

    public MeanMeasurement() {

    }

}
