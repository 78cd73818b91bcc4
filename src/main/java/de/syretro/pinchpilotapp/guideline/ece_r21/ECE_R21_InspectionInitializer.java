/*
 * Builds the ECE R21 inspections by walking every ECE_R21_StandardInspection constant and creating
 * an Inspection for each one the switch handles. The only case, AutomotiveWindow, gets two
 * measurement locations.
 */
package de.syretro.pinchpilotapp.guideline.ece_r21;

import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.InspectionPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;

import java.util.ArrayList;
import java.util.List;

public class ECE_R21_InspectionInitializer {

    /**
     * Version number passed to every Inspection this class creates.
     */
    private static final int ECE_R21_INSPECTION_VERISON = 1;

    public static List<Inspection> getInspections(){
        List<Inspection> inspections = new ArrayList<>();
        for(ECE_R21_StandardInspection standardInspection : ECE_R21_StandardInspection.values()){
            // Stays null for any constant without a case below, and the null check then leaves
            // that constant out of the returned list.
            Inspection inspectionToAdd = null;
            switch (standardInspection){
                case AutomotiveWindow:
                    inspectionToAdd = new Inspection(ECE_R21_StandardInspection.AutomotiveWindow, GuidelineType.ECE_R21,
                            ECE_R21_INSPECTION_VERISON,true);
                    // create locations
                    inspectionToAdd.addMeasurementLocation(new MeasurementLocation(InspectionPointType.ECE_R21_OPENING_WIDTH_BETWEEN_200MM_4MM.getName(),
                            InspectionPointType.ECE_R21_OPENING_WIDTH_BETWEEN_200MM_4MM.getDescription(),
                            null, ECE_R21_TestPointType.STANDARD,4,false));
                    // Uses the same inspection point and STANDARD test point as the previous
                    // location and differs only in value and flag: 200 with true instead of 4 with
                    // false.
                    inspectionToAdd.addMeasurementLocation(new MeasurementLocation(InspectionPointType.ECE_R21_OPENING_WIDTH_BETWEEN_200MM_4MM.getName(),
                            InspectionPointType.ECE_R21_OPENING_WIDTH_BETWEEN_200MM_4MM.getDescription(),
                            null, ECE_R21_TestPointType.STANDARD,200,true));
                    break;
            }
            if(inspectionToAdd != null){
                inspections.add(inspectionToAdd);
            }
        }
        return inspections;
    }

}
