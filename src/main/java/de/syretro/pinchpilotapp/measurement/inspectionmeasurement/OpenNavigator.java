/*
 * Navigation callbacks for opening the unit-under-test editor, optionally with a unit, or the
 * scanner.
 */
package de.syretro.pinchpilotapp.measurement.inspectionmeasurement;

import androidx.annotation.Nullable;

import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;

public interface OpenNavigator {
    void openEditUUT(@Nullable UnitUnderTest unitUnderTest);
    void openScan();
}
