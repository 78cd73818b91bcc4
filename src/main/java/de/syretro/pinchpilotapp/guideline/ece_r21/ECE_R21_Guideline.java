/*
 * Defines the ECE R21 guideline. The constructor gives the base class its type, the accepted FM200
 * and FM205 devices, the timer and data-rate settings and one repetition, then calls construct to
 * register its only rule. addAvailableInspections registers every ECE_R21_StandardInspection
 * constant with the base class.
 */
package de.syretro.pinchpilotapp.guideline.ece_r21;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.AbstractGuideline;
import de.syretro.pinchpilotapp.guideline.GuidelineProperties;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.PeakForce;
import de.syretro.pinchpilotapp.guideline.rules.ParameterRule;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

public class ECE_R21_Guideline extends AbstractGuideline {

    private static final float STANDARD_START_DURATION = 0.5f;
    private static final float STANDARD_END_DURATION = 2f;
    /**
     * NaN here, where EN12453Guideline uses an 8-second total; it is passed unchanged as the
     * fourth TimerPreferences argument.
     */
    private static final float STANDARD_TOTAL_DURATION = Float.NaN;
    private static final float MEASUREMENT_START_TRIGGER = 10f;
    private static final float PEAK_FORCE_LIMIT = 100f;
    private static final SE3DataRate STANDARD_RATE = SE3DataRate.ADC_EXT_RATE_500;
    private static final float MIN_RATE = 500f;
    private static final int REPETITIONS = 1;

    public ECE_R21_Guideline(){

        super(GuidelineType.ECE_R21, new GuidelineProperties(EnumSet.of(DTDeviceTypes.FM200, DTDeviceTypes.FM205), MIN_RATE,
                false, new TimerPreferences(true, MEASUREMENT_START_TRIGGER, STANDARD_START_DURATION, STANDARD_TOTAL_DURATION,
                STANDARD_END_DURATION), STANDARD_RATE,250,10), REPETITIONS);

        // Java allows no statement before super, so construct runs only after the base constructor
        // has finished, and the rule list fills from then on.
        construct();
    }

    @Override
    protected void addAvailableInspections() {
        for(ECE_R21_StandardInspection inspection : ECE_R21_StandardInspection.values()){
            addAvailableInspection(inspection);
        }
    }

    @Override
    public void construct() {
        // Builds one ParameterRule: peak force capped at 100, applied to facility index 0 only and
        // to the STANDARD test point only.
        List<TestPointType> testPoints = new ArrayList<>(1);
        testPoints.add(ECE_R21_TestPointType.STANDARD);
        List<Integer> facilityIndexes = new ArrayList<>(1);
        facilityIndexes.add(0);
        addRule(new ParameterRule(new PeakForce(PEAK_FORCE_LIMIT), facilityIndexes, false, testPoints));
    }

}
