/*
 * Describes one inspection as an inspection type, a guideline, a version and an active flag, plus
 * the measurement locations that belong to it. Each added location goes into the full list and, if
 * it is not optional, into the required list as well. toPreference and fromPreference turn the
 * type name, guideline name and version into one delimited string and back. Equality and hashing
 * use only the type name and the guideline, so version, active flag and locations do not affect
 * them.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionFactory;
import de.syretro.pinchpilotapp.guideline.InspectionType;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

/**
 * Container Class for preparing an Inspection
 */
public class Inspection {
    /**
     * Field separator in the preference string; split reads it as a regex, but none of its
     * characters are special there.
     */
    private static final String SPLIT = "_;_";

    private boolean mActive;
    private InspectionType mInspectionType;
    private GuidelineType mMeasurementGuideline;
    private int mVersion;

    private List<MeasurementLocation> mRequiredMeasurementLocations;
    /**
     * Holds every added location; the required list holds the non-optional subset in the same
     * order.
     */
    private List<MeasurementLocation> mAllMeasurementLocations;

    public Inspection(InspectionType inspectionType, GuidelineType guideline, int version, boolean active) {
        init(inspectionType, guideline, version, active);
    }

    public Inspection(InspectionType inspectionType, GuidelineType guideline, int version) {
        init(inspectionType, guideline, version, true);
    }

    private void init(InspectionType type, GuidelineType guideline, int version, boolean active) {
        mInspectionType = type;
        mActive = active;
        mVersion = version;
        mMeasurementGuideline = guideline;
        mRequiredMeasurementLocations = new ArrayList<>();
        mAllMeasurementLocations = new ArrayList<>();
    }

    public String getName(){return mInspectionType.getName();}

    public String getNameResource(){return mInspectionType.getNameResource();}

    public int getVersion(){return mVersion;}

    public boolean getActive(){return mActive;}

    public GuidelineType getMeasurementGuideline() {
        return mMeasurementGuideline;
    }

    public List<MeasurementLocation> getRequiredMeasurementLocations(){
        return mRequiredMeasurementLocations;
    }
    public List<MeasurementLocation> getAllMeasurementLocations(){
        return mAllMeasurementLocations;
    }

    /**
     * Compares counts only: every location enters the full list and only non-optional ones the
     * required list, so any size difference means at least one optional location was added.
     */
    public boolean hasOptionalLocations() {
        return mAllMeasurementLocations.size() != mRequiredMeasurementLocations.size();
    }

    public void addMeasurementLocation(MeasurementLocation location){
        if (!location.isOptional()) {
            mRequiredMeasurementLocations.add(location);
        }
        mAllMeasurementLocations.add(location);
    }

    public String toPreference(){
        // Example: type name A, guideline name B and version 2 give "A_;_B_;_2"; the active flag
        // and locations are not written.
        return mInspectionType.getName() + SPLIT + mMeasurementGuideline.getName()+ SPLIT + mVersion;
    }

    /**
     * Rebuilds an inspection from a preference string; every path uses the three-argument
     * constructor, so the result is active and starts with no locations.
     */
    public static Inspection fromPreference(String preference){
        String[] strings = preference.split(SPLIT);
        InspectionType type;
        GuidelineType guideline;
        int version;
        // A two-field string carries no version, so it defaults to 1; three fields match
        // toPreference output; any other count, including a string without the separator, keeps
        // only the first field and uses the user-defined guideline with version 1.
        switch (strings.length){
            case 2:
                version = 1;
                type = InspectionFactory.getInspectionByName(strings[0]);
                guideline = GuidelineType.getGuidelineByName(strings[1]);
                break;
            case 3:
                type = InspectionFactory.getInspectionByName(strings[0]);
                guideline = GuidelineType.getGuidelineByName(strings[1]);
                // Throws NumberFormatException if the third field is not an integer.
                version = Integer.valueOf(strings[2]);
                break;
            default:
                type = InspectionFactory.getInspectionByName(strings[0]);
                guideline = GuidelineType.UserDefined;
                version = 1;
        }
        return new Inspection(type,guideline,version);
    }

    @Override
    public String toString() {
        return mInspectionType.getName() + " (" + mMeasurementGuideline.getName() + ")";
    }

    @Override
    public int hashCode() {

        // Hashes exactly the two values equals compares, so equal inspections get equal hash
        // codes.
        return Objects.hash(getName(), mMeasurementGuideline);
    }

    @Override
    public boolean equals(Object o) {
        // Matches when type names and guidelines are equal; null or objects of other types give
        // false.
        boolean result = false;
        if (o instanceof Inspection) {
            if (((Inspection) o).getName().equals(this.getName()) && ((Inspection) o).getMeasurementGuideline().equals(getMeasurementGuideline())) {
                result = true;
            }
        }
        return result;
    }
}
