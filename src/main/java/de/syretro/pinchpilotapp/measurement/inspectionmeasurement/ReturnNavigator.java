/*
 * Callbacks for returning from a screen either with a database id or without one.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement;

import androidx.annotation.NonNull;

public interface ReturnNavigator {
    void returnWithoutID();
    void returnWithID(@NonNull Long id);
}
