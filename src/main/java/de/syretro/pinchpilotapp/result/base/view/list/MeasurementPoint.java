/*
 * A row model for one measurement point: its id, stored point name, opening width and result.
 * Display name and description resource keys are looked up anew on each call by finding the stored
 * point name in InspectionPointType.
 */
package de.syretro.pinchpilotapp.result.base.view.list;

import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;

public class MeasurementPoint {

    /**
     * The id is a boxed Long, so it is compared with equals, as the adapter does against its
     * selected id.
     */
    private Long mId;
    private String mPointName;
    /**
     * NaN means there is no width, and the adapter then leaves it out of the row label.
     */
    private double mOpeningWidth;
    private MeasurementResultType mResult;

    public MeasurementPoint(long id, String pointName, double openingWidth, MeasurementResultType result) {
        mId = id;
        mPointName = pointName;
        mOpeningWidth = openingWidth;
        mResult = result;
    }

    public String getNameResource() {
        return InspectionPointType.getByName(mPointName).getNameResource();
    }

    public String getDescriptionResource() {
        return InspectionPointType.getByName(mPointName).getDescriptionResource();
    }

    public Long getId() {
        return mId;
    }

    public void setId(long id) {
        mId = id;
    }

    public String getPointName() {
        return mPointName;
    }

    public void setPointName(String pointName) {
        mPointName = pointName;
    }

    public double getOpeningWidth() {
        return mOpeningWidth;
    }

    public MeasurementResultType getResult() {
        return mResult;
    }

    public void setResult(MeasurementResultType result) {
        mResult = result;
    }
}
