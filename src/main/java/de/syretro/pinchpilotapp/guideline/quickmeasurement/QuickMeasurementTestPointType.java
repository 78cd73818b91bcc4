/*
 * Gives the quick-measurement test point, whose identifier is the constant's name prefixed with
 * "Quick".
 */
package de.syretro.pinchpilotapp.guideline.quickmeasurement;

import de.syretro.pinchpilotapp.guideline.TestPointType;

public enum  QuickMeasurementTestPointType implements TestPointType {
    NotSpecified;

    private static final String PREFIX = "Quick";

    @Override
    public String getIdentifier() {
        // For NotSpecified this yields "QuickNotSpecified".
        return PREFIX + this.name();
    }

    @Override
    public boolean equalsIdentifier(String identifier) {
        // Matching is exact and case-sensitive.
        return getIdentifier().equals(identifier);
    }
}
