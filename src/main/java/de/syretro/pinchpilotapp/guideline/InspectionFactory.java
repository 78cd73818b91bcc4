package de.syretro.pinchpilotapp.guideline;

import de.syretro.pinchpilotapp.guideline.R_2000_4_EG.R_2000_4_EG_InspectionInitializer;
import de.syretro.pinchpilotapp.guideline.R_2000_4_EG.R_2000_4_EG_StandardInspection;
import de.syretro.pinchpilotapp.guideline.R_2001_85_EG.R_2001_85_EG_InspectionInitializer;
import de.syretro.pinchpilotapp.guideline.R_2001_85_EG.R_2001_85_EG_StandardInspection;
import de.syretro.pinchpilotapp.guideline.asr_a_1_7.asr_narrow.ASR1_7NarrowStandardInspection;
import de.syretro.pinchpilotapp.guideline.asr_a_1_7.asr_narrow.Facility4InspectionInitializer;
import de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016.DHF_TS_011_2016InspectionInitializer;
import de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016.DHF_TS_011_2016StandardInspection;
import de.syretro.pinchpilotapp.guideline.ece_r21.ECE_R21_InspectionInitializer;
import de.syretro.pinchpilotapp.guideline.ece_r21.ECE_R21_StandardInspection;
import de.syretro.pinchpilotapp.guideline.en12453.EN12453InspectionInitializer;
import de.syretro.pinchpilotapp.guideline.en12453.EN12453StandardInspection;
import de.syretro.pinchpilotapp.guideline.en14752_2005.EN14752_2005InspectionInitializer;
import de.syretro.pinchpilotapp.guideline.en14752_2005.EN14752_2005StandardInspection;
import de.syretro.pinchpilotapp.guideline.en14752_2015.EN14752_2015InspectionInitializer;
import de.syretro.pinchpilotapp.guideline.en14752_2015.EN14752_2015StandardInspection;
import de.syretro.pinchpilotapp.guideline.en16005.EN16005InspectionInitializer;
import de.syretro.pinchpilotapp.guideline.en16005.EN16005StandardInspection;
import de.syretro.pinchpilotapp.guideline.en81_20.EN81_20_InspectionInitializer;
import de.syretro.pinchpilotapp.guideline.en81_20.EN81_20_StandardInspection;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.QuickMeasurementInitializer;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.QuickMeasurementStandardInspection;
import de.syretro.pinchpilotapp.measurement.base.domain.models.Inspection;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public abstract class InspectionFactory {
    public static InspectionType getInspectionByName(String searchedInspection) {
        // Rebuilt on every call, so each lookup costs one pass over all ten enums; nothing is
        // cached.
        Map<String, InspectionType> inspType = new HashMap<>();
        // Order matters: put overwrites, so if two enums share a name, the one registered later
        // wins, and ECE_R21 entries take precedence over all earlier ones.
        for (ASR1_7NarrowStandardInspection insp : ASR1_7NarrowStandardInspection.values())
            inspType.put(insp.getName(), insp);
        for (DHF_TS_011_2016StandardInspection insp : DHF_TS_011_2016StandardInspection.values())
            inspType.put(insp.getName(), insp);
        for (EN12453StandardInspection insp : EN12453StandardInspection.values())
            inspType.put(insp.getName(), insp);
        for (EN14752_2005StandardInspection insp : EN14752_2005StandardInspection.values())
            inspType.put(insp.getName(), insp);
        for (EN14752_2015StandardInspection insp : EN14752_2015StandardInspection.values())
            inspType.put(insp.getName(), insp);
        for (EN16005StandardInspection insp : EN16005StandardInspection.values())
            inspType.put(insp.getName(), insp);
        for (R_2001_85_EG_StandardInspection insp : R_2001_85_EG_StandardInspection.values())
            inspType.put(insp.getName(), insp);
        for (R_2000_4_EG_StandardInspection insp : R_2000_4_EG_StandardInspection.values())
            inspType.put(insp.getName(), insp);
        for (EN81_20_StandardInspection insp : EN81_20_StandardInspection.values())
            inspType.put(insp.getName(), insp);
        for (ECE_R21_StandardInspection insp : ECE_R21_StandardInspection.values())
            inspType.put(insp.getName(), insp);
        InspectionType foundInspType = inspType.get(searchedInspection);
        return foundInspType == null ? QuickMeasurementStandardInspection.NoInspection : foundInspType;
    }

    public static List<Inspection> getInspections(GuidelineType guideline) {
        // No null check: a null guideline throws NullPointerException at the switch. Each case
        // delegates to that guideline's initializer, which decides whether the returned list is
        // new or shared.
        switch (guideline) {
            case EN12453:
                return EN12453InspectionInitializer.getInspections();
            case DHF_TS_011:
                return DHF_TS_011_2016InspectionInitializer.getInspections();
            case Facility4:
                // Facility4 is the only initializer that is handed the guideline type itself.
                return Facility4InspectionInitializer.getInspections(guideline);
            case EN16005:
                return EN16005InspectionInitializer.getInspections();
            case EN14752_2005:
                return EN14752_2005InspectionInitializer.getInspections();
            case EN14752_2015:
                return EN14752_2015InspectionInitializer.getInspections();
            case R_2001_85_EG:
                return R_2001_85_EG_InspectionInitializer.getInspections();
            case R_2000_4_EG:
                return R_2000_4_EG_InspectionInitializer.getInspections();
            case EN81_20:
                return EN81_20_InspectionInitializer.getInspections();
            case ECE_R21:
                return ECE_R21_InspectionInitializer.getInspections();
            case UserDefined:
                return QuickMeasurementInitializer.getInspections();
            default:
                // Reached only for a constant without a case. It returns a new, empty, modifiable
                // list rather than null, so callers can iterate without a check.
                return new ArrayList<>();
        }
    }
}
