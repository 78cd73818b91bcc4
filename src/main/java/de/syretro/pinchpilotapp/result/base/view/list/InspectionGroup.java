/*
 * A mutable holder for one inspection's header data: block number, object name and description,
 * guideline name and start time. It also carries the list of measurement points taken under that
 * inspection. The list adapter reads these fields to build a group row and uses the block number
 * as the group id.
 */
package de.syretro.pinchpilotapp.result.base.view.list;

import de.syretro.pinchpilotapp.utilities.DateFormatter;

import java.util.List;

public class InspectionGroup {

    /**
     * The adapter uses this value as the group id and as the key into its own point map, so groups
     * with the same number get the same child list.
     */
    private long mBlockNumber;
    private String mObjectName;
    private String mObjectDescription;
    private String mGuideline;
    /**
     * This is in epoch milliseconds: the adapter reads it with Instant.ofEpochMilli, and toString
     * formats it through DateFormatter.
     */
    private long mStartDate;
    /**
     * The list is stored by reference. The adapter searches this list in
     * getGroupPositionForMeasurementPointId, but it builds child rows from its separate map.
     */
    private List<MeasurementPoint> mPoints;

    public InspectionGroup(long blockNumber, String objectName, String objectDescription, String guideline,
                           long startDate, List<MeasurementPoint> points) {
        mBlockNumber = blockNumber;
        mObjectName = objectName;
        mObjectDescription = objectDescription;
        mGuideline = guideline;
        mStartDate = startDate;
        mPoints = points;
    }

    public long getBlockNumber() {
        return mBlockNumber;
    }

    public void setBlockNumber(long blockNumber) {
        mBlockNumber = blockNumber;
    }

    public String getObjectName() {
        return mObjectName;
    }

    public void setObjectName(String objectName) {
        mObjectName = objectName;
    }

    public String getObjectDescription() {
        return mObjectDescription;
    }

    public void setObjectDescription(String objectDescription) {
        mObjectDescription = objectDescription;
    }

    public String getGuideline() {
        return mGuideline;
    }

    public void setGuideline(String guideline) {
        mGuideline = guideline;
    }

    public long getStartDate() {
        return mStartDate;
    }

    public void setStartDate(long startDate) {
        mStartDate = startDate;
    }

    public List<MeasurementPoint> getPoints() {
        return mPoints;
    }

    public void setPoints(List<MeasurementPoint> points) {
        mPoints = points;
    }

    @Override
    public String toString() {
        return "InspectionGroup{" +
                "mBlockNumber=" + mBlockNumber +
                ", mObjectName='" + mObjectName + '\'' +
                ", mObjectDescription='" + mObjectDescription + '\'' +
                ", mGuideline='" + mGuideline + '\'' +
                ", mStartDate=" + DateFormatter.formatToFileTimestamp(mStartDate) +
                ", mPoints=" + mPoints +
                '}';
    }
}
