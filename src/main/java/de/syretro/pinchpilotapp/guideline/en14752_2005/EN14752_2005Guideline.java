/*
 * Sets up the EN14752_2005 guideline: which devices and timer settings it uses, which inspections
 * it offers and which parameter rules it checks. The constructor passes BIA600 and BIA1, the rate
 * constants and timer preferences built from the constants below to AbstractGuideline, then calls
 * construct, which registers six ParameterRule objects through addRule. Every rule names the
 * single STANDARD test point type.
 */
package de.syretro.pinchpilotapp.guideline.en14752_2005;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineProperties;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionType;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.Duration;
import de.syretro.pinchpilotapp.guideline.parameter.EffectiveForce;
import de.syretro.pinchpilotapp.guideline.parameter.ParameterType;
import de.syretro.pinchpilotapp.guideline.parameter.PeakForce;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class EN14752_2005Guideline extends AbstractGuideline {

    private final static float MIN_RATE = 250.0f;
    private final static SE3DataRate STANDARD_RATE = SE3DataRate.ADC_EXT_RATE_500;
    /**
     * Passed as the total duration to TimerPreferences; any comparison with NaN in Java is false.
     */
    private final static float STANDARD_TOTAL_DURATION = Float.NaN;
    private final static float STANDARD_FORCE_THRESHOLD = 50.0f;
    private final static float STANDARD_START_DURATION = 0.5f;
    private final static float STANDARD_END_DURATION = 2.0f;

    public EN14752_2005Guideline() {
        // construct runs only after super has returned. Unlike the 2015 guideline, BIA1 is
        // accepted alongside BIA600.
        super(GuidelineType.EN14752_2005, new GuidelineProperties(EnumSet.of(DTDeviceTypes.BIA600, DTDeviceTypes.BIA1), MIN_RATE, true, new TimerPreferences(true,  STANDARD_FORCE_THRESHOLD, STANDARD_START_DURATION, STANDARD_TOTAL_DURATION, STANDARD_END_DURATION), STANDARD_RATE, 350, 10), 3);
        construct();
    }

    protected void addAvailableInspections() {
        // Registers each EN14752_2005StandardInspection constant; that enum holds only
        // PassengerDoor.
        for(InspectionType inspectionType : EN14752_2005StandardInspection.values()) {
            addAvailableInspection(inspectionType);
        }
    }

    public void construct() {
        // Need to define which parameters have to be monitored
        // Only one test point type
        List<TestPointType> standardTestPoint = new ArrayList<>(1);
        standardTestPoint.add(EN14752_2005TestPointType.STANDARD);

        // Test points sets for forces
        List<Integer> forcePoints = new ArrayList<>(3);
        forcePoints.add(0);
        forcePoints.add(1);
        forcePoints.add(2);
        List<Integer> effectiveForcePoints = new ArrayList<>(2);
        effectiveForcePoints.add(1);
        effectiveForcePoints.add(2);
        List<Integer> initialForcePoint = new ArrayList<>(1);
        initialForcePoint.add(0);

        // Peak force
        PeakForce peakForce = new PeakForce(300.0);
        ParameterRule peakForceRule = new ParameterRule(peakForce, forcePoints, false, standardTestPoint);
        addRule(peakForceRule);

        // Initial force
        EffectiveForce initialForce = new EffectiveForce(150.0, 50.0, 50.0);
        ParameterRule initialForceRule = new ParameterRule(initialForce, initialForcePoint, false, standardTestPoint);
        addRule(initialForceRule);

        // Effective force
        EffectiveForce effectiveForce = new EffectiveForce(200.0, 50.0, 50.0);
        // This rule and the no-threshold peak force rule further down pass an empty index list
        // with the flag true, while the rules with index lists pass false.
        ParameterRule effectiveForceRule = new ParameterRule(effectiveForce, new ArrayList<Integer>(0), true, standardTestPoint);
        addRule(effectiveForceRule);

        // Effective force without threshold for the remaining points
        EffectiveForce effectiveForceIsChecked = new EffectiveForce(Float.NaN, 50.0, 50.0);
        ParameterRule effectiveForceIsCheckedRule = new ParameterRule(effectiveForceIsChecked, effectiveForcePoints, false, standardTestPoint);
        addRule(effectiveForceIsCheckedRule);

        // Peak force without threshold
        PeakForce peakForceEnabled = new PeakForce(Float.NaN);
        ParameterRule peakForceEnabledRule = new ParameterRule(peakForceEnabled, new ArrayList<Integer>(0), true, standardTestPoint);
        addRule(peakForceEnabledRule);

        // Pulse duration
        Duration durationNotIncluded = new Duration(Float.NaN, ParameterType.PulseDuration, 50.0, 50.0);
        ParameterRule durationIsNotIncluded = new ParameterRule(durationNotIncluded, forcePoints, true, standardTestPoint);
        addRule(durationIsNotIncluded);
    }
}
