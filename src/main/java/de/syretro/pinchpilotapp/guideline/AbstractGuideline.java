/*
 * Base for a guideline. It holds a type, a GuidelineProperties bundle and a maximum repetition
 * count, all fixed at construction, plus two growing lists of rules and available inspections that
 * subclasses fill through addRule and addAvailableInspection. The property getters (timer
 * preferences, usable devices, plot time, standard data rate) forward straight to the properties
 * object, and getName forwards to the type. constructSequence hands the guideline itself to a new
 * ActiveSequence, which ties that sequence to this instance's rules and settings.
 */
package de.syretro.pinchpilotapp.guideline;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceConfig;
import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.guideline.rules.Rule;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;
import de.syretro.pinchpilotapp.settings.domain.User;

import java.util.ArrayList;
import java.util.EnumSet;

public abstract class AbstractGuideline {
    /**
     * Rules kept in insertion order; addRule appends without checking for duplicates.
     */
    private final ArrayList<Rule> mRules = new ArrayList<>();
    private final ArrayList<InspectionType> mAvailableInspections = new ArrayList<>();
    private final GuidelineProperties mProperties;
    private final GuidelineType mType;
    private final int mRepetitions;

    public AbstractGuideline(GuidelineType type, GuidelineProperties properties, int repetitions) {
        mProperties = properties;
        mType = type;
        mRepetitions = repetitions;
    }

    protected void addAvailableInspection(InspectionType inspection) {
        mAvailableInspections.add(inspection);
    }

    public String getName() {
        return mType.getName();
    }

    public void addRule(Rule rule) {
        this.mRules.add(rule);
    }

    public Rule[] getRules() {
        // Copies into a fresh array, so a caller cannot add or remove rules through the result.
        return this.mRules.toArray(new Rule[0]);
    }

    public int getMaxRepetitions() {
        return this.mRepetitions;
    }

    public ActiveSequence constructSequence(UnitUnderTest uut, MeasurementLocation location,
                                            DTDeviceConfig currentDevice, int interval,
                                            User currentUser) {
        // Passes this guideline as the last argument, so the sequence is bound to this instance
        // and its current rules and properties.
        return new ActiveSequence(uut, location, currentDevice, interval, currentUser, this);
    }

    public GuidelineType getType() {
        return mType;
    }

    public TimerPreferences getTimerPreferences() {
        return mProperties.getTimerPreferences();
    }

    public EnumSet<DTDeviceTypes> getUsableDevices() {
        return mProperties.getUsableDevices();
    }

    public Integer getPlotMaxTime() {
        return mProperties.getPlotMaxTime();
    }

    public SE3DataRate getStandardDataRate() {
        return mProperties.getStandardDataRate();
    }

    public ArrayList<InspectionType> getAvailableInspections() {
        // Hands out the internal list itself, not a copy, so anything a caller adds or removes
        // changes this guideline's inspections.
        return mAvailableInspections;
    }

    protected abstract void addAvailableInspections();

    protected abstract void construct();
}
