package de.syretro.pinchpilotapp.result.base.view;

import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.MeasurementSequenceBase;
import de.syretro.pinchpilotapp.measurement.inspectionmeasurement.domain.UnitUnderTest;
import de.syretro.pinchpilotapp.utilities.ResourceProvider;

/**
 * View object which contains all the information which should be displayed
 * when the info button at the result fragment is hit which contains details about the current measurement configuration.
 */
public class ResultInfo{

    private final String operator;
    private final String object;
    private final String objectDescription;
    private final String location;
    private final String guideline;
    private final String sensor;
    private final String openingWidth;
    private final Long databaseId;

    /**
     * Operator, object and opening width fall back to empty strings. Location, directive and
     * sensor are dereferenced without a null check, so the sequence must carry them.
     */
    ResultInfo(MeasurementSequenceBase storedSequence, ResourceProvider resourceProvider){
        if(storedSequence.getOperator() != null){
            this.operator = storedSequence.getOperator().getName();
        } else{
            //no operator data in the sequence, show nothing
            this.operator = "";
        }

        // The default object is compared with equals and treated like no object at all, so both
        // its label and its description stay empty.
        if(storedSequence.getUnitUnderTest() != null && !storedSequence.getUnitUnderTest().equals(UnitUnderTest.getDefaultObject())){
            this.object = storedSequence.getUnitUnderTest().getLabel();
            this.objectDescription = storedSequence.getUnitUnderTest().getDescription();
        } else {
            //no object or only the default object, so we dont show anything here in that case
            this.object = "";
            this.objectDescription = "";
        }
        // The label is the localized name of the InspectionPointType matching the stored location
        // name, not the stored name itself.
        this.location = resourceProvider.getString(InspectionPointType.getByName(storedSequence.getLocation().getName()).getNameResource());
        // NaN marks a missing opening width. Without this check Double.toString would show the
        // text "NaN". Any other value is shown as Java prints it, so 12.5 becomes "12.5".
        if(!Double.isNaN(storedSequence.getLocation().getOpeningWidth())) {
            this.openingWidth = Double.toString(storedSequence.getLocation().getOpeningWidth());
        } else {
            //no opening width available, so we dont show anything here in that case
            this.openingWidth = "";
        }
        this.guideline = resourceProvider.getString(storedSequence.getDirective().getType().getLocalisationResourceName());
        this.sensor = storedSequence.getSensor().getDeviceInfo().getSensorGroup();
        this.databaseId = storedSequence.getDatabaseId();
    }
    public String getObject(){
        return object;
    }

    public String getLocation(){
        return location;
    }

    public String getGuideline() {
        return guideline;
    }

    public String getSensor() {
        return sensor;
    }

    public String getOperator(){
        return operator;
    }
    String getObjectDescription(){
        return this.objectDescription;
    }

    public String getOpeningWidth() {
        return openingWidth;
    }

    public Long getDatabaseId() {
        return this.databaseId;
    }

}
