package de.syretro.pinchpilotapp.guideline.quickmeasurement;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

import java.util.ArrayList;
import java.util.List;

public class QuickMeasurementInitializer {
    public static List<Inspection> getInspections() {
        ArrayList<Inspection> inspections = new ArrayList<>(1);
        Inspection inspection = new Inspection(QuickMeasurementStandardInspection.NoInspection, GuidelineType.UserDefined, 1);
        // The location's identifier comes from the test point, so it is "QuickNotSpecified", and
        // it takes the same enum constant as its test point type, with a NaN number passed in.
        MeasurementLocation location = new MeasurementLocation(QuickMeasurementTestPointType.NotSpecified.getIdentifier(), "-", null, QuickMeasurementTestPointType.NotSpecified, Double.NaN, false);
        inspection.addMeasurementLocation(location);
        inspections.add(inspection);
        return inspections;
    }
}
