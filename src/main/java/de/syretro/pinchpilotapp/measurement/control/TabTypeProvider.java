/*
 * Lets a component report which CurrentTabNavigator tab type it belongs to.
 */
package de.syretro.pinchpilotapp.measurement.control;

import de.syretro.pinchpilotapp.measurement.control.view.CurrentTabNavigator;

public interface TabTypeProvider {
    CurrentTabNavigator.TabType getType();
}
