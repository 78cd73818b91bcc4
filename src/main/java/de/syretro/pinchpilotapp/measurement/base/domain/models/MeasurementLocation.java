/*
 * Holds one measurement point: name, description, database ID, test point type, opening width and
 * whether it is optional, plus a measured flag that starts false and is changed later through
 * setMeasured.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models;

import de.syretro.pinchpilotapp.guideline.TestPointType;

public class MeasurementLocation {
    private String mName;
    private String mDescription;
    private Long mDatabaseID;
    private TestPointType mType;
    private double mOpeningWidth;

    private boolean mOptional;

    /**
     * Set to false in the constructor; only setMeasured changes it afterwards.
     */
    private boolean mIsMeasured;


    public MeasurementLocation(String name, String description, Long databaseID, TestPointType type, double openingWidth, boolean optional){
        mName = name;
        mDescription = description;
        mDatabaseID = databaseID;
        mType = type;
        mOpeningWidth = openingWidth;
        mOptional = optional;

        mIsMeasured = false;
    }

    public String getName() {
        return mName;
    }

    public void setName(String name) {
        this.mName = name;
    }

    public String getDescription() {
        return mDescription;
    }

    public void setDescription(String description) {
        this.mDescription = description;
    }

    public TestPointType getType() {
        return mType;
    }

    public void setType(TestPointType type) {
        this.mType = type;
    }

    public double getOpeningWidth() {
        return mOpeningWidth;
    }

    public Long getDatabaseID(){return mDatabaseID;}

    public boolean isOptional(){
        return mOptional;
    }

    public boolean isMeasured(){
        return mIsMeasured;
    }

    public void setMeasured(boolean measured){
        mIsMeasured = measured;
    }


    @Override
    public String toString(){
        // Example: name X with opening width 12.5 gives "X 12.5".
        return mName + " " + mOpeningWidth;
    }

    @Override
    public boolean equals(Object obj) {
        // Equality rests on the database ID alone; the other location's ID must be non-null, or
        // this throws NullPointerException.
        return obj instanceof MeasurementLocation && ((MeasurementLocation) obj).getDatabaseID().equals(getDatabaseID());
    }
}
