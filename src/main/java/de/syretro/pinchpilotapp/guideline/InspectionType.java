/*
 * Inspection kind with a lookup name and a resource name.
 */
package de.syretro.pinchpilotapp.guideline;

public interface InspectionType {
    String getName();

    String getNameResource();
}
