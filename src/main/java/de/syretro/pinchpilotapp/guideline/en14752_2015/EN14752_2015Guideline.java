/*
 * Sets up the EN14752_2015 guideline. The constructor passes BIA600 as the only device type, timer
 * preferences with a 100.0f force threshold and the other fixed settings to AbstractGuideline,
 * then calls construct to register five ParameterRule objects. Peak force is registered with 300.0
 * for STANDARD_LOW, 400.0 for STANDARD_HIGH and MAXIMUM, and Float.NaN for indices 0 to 2; total
 * duration is registered with 1.0 for indices 0 to 2 and with Float.NaN and an empty index list.
 */
package de.syretro.pinchpilotapp.guideline.en14752_2015;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineProperties;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionType;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.PeakForce;
import de.syretro.pinchpilotapp.guideline.parameter.TotalDuration;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class EN14752_2015Guideline extends AbstractGuideline {

    private final static float MIN_RATE = 250.0f;
    private final static SE3DataRate STANDARD_RATE = SE3DataRate.ADC_EXT_RATE_500;
    private final static float STANDARD_TOTAL_DURATION = Float.NaN;
    /**
     * Twice the 50.0f used by EN14752_2005Guideline.
     */
    private final static float STANDARD_FORCE_THRESHOLD = 100.0f;
    private final static float STANDARD_START_DURATION = 0.5f;
    private final static float STANDARD_END_DURATION = 2.0f;

    public EN14752_2015Guideline() {
        // Besides the force threshold in the timer preferences, 700 here versus 350 in
        // EN14752_2005Guideline is the only numeric difference in GuidelineProperties.
        super(GuidelineType.EN14752_2015, new GuidelineProperties(EnumSet.of(DTDeviceTypes.BIA600), MIN_RATE, true, new TimerPreferences(true, STANDARD_FORCE_THRESHOLD, STANDARD_START_DURATION, STANDARD_TOTAL_DURATION, STANDARD_END_DURATION), STANDARD_RATE, 700, 10), 3);
        construct();
    }

    protected void addAvailableInspections() {
        // Add all Inspection options
        for (InspectionType inspectionType : EN14752_2015StandardInspection.values()) {
            addAvailableInspection(inspectionType);
        }
    }

    public void construct() {
        // Need to define which parameters have to be monitored
        List<TestPointType> standardOption = new ArrayList<>(1);
        standardOption.add(EN14752_2015TestPointType.STANDARD_LOW);

        List<TestPointType> otherPoints = new ArrayList<>(2);
        otherPoints.add(EN14752_2015TestPointType.STANDARD_HIGH);
        otherPoints.add(EN14752_2015TestPointType.MAXIMUM);

        // Indices 0, 1 and 2 are used only by the two rules that pass the flag false; the other
        // three rules pass an empty list and true.
        List<Integer> inspectionPoints = new ArrayList<>(3);
        inspectionPoints.add(0);
        inspectionPoints.add(1);
        inspectionPoints.add(2);

        // Peak force for the low standard points
        ParameterRule observePeakForce = new ParameterRule(new PeakForce(300.0), new ArrayList<Integer>(0), true, standardOption);
        addRule(observePeakForce);

        // Peak force for the high standard and maximum points
        ParameterRule observePeakForceOther = new ParameterRule(new PeakForce(400.0), new ArrayList<Integer>(0), true, otherPoints);
        addRule(observePeakForceOther);

        // allPoints lists STANDARD_HIGH, MAXIMUM and then STANDARD_LOW, so the last three rules
        // cover every EN14752_2015TestPointType constant.
        List<TestPointType> allPoints = new ArrayList<>();
        allPoints.addAll(otherPoints);
        allPoints.addAll(standardOption);

        // Disable Peak Force thresholds
        ParameterRule disableThreshold = new ParameterRule(new PeakForce(Float.NaN), inspectionPoints, false, allPoints);
        addRule(disableThreshold);

        // Total duration threshold
        ParameterRule observeTotalDuration = new ParameterRule(new TotalDuration(1.0, 100.0, 100.0), inspectionPoints, false, allPoints);
        addRule(observeTotalDuration);

        // Total duration without threshold
        ParameterRule disableTotalDuration = new ParameterRule((new TotalDuration(Float.NaN, 100.0, 100.0)), new ArrayList<>(), true, allPoints);
        addRule(disableTotalDuration);
    }
}
