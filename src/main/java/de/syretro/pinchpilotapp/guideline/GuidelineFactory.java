/*
 * Static lookups that turn a GuidelineType, or its display name, into guideline objects and test
 * point types. getEnum maps a name string to a type, getGuideline builds a new guideline for a
 * type, and getTestPointForGuideline searches that type's own test point enum for an identifier.
 * The only shared state is a sensor stiffness. It is stored by setSensorStiffness and read only
 * when an EN81_20 guideline is built, so it has to be set before that call. Unknown names fall
 * back to UserDefined, while a missing type or an unknown identifier yields null.
 */
package de.syretro.pinchpilotapp.guideline;

import de.syretro.pinchpilotapp.guideline.R_2000_4_EG.R_2000_4_EG_Guideline;
import de.syretro.pinchpilotapp.guideline.R_2000_4_EG.R_2000_4_EG_TestPointType;
import de.syretro.pinchpilotapp.guideline.R_2001_85_EG.R_2001_85_EG_Guideline;
import de.syretro.pinchpilotapp.guideline.R_2001_85_EG.R_2001_85_EG_TestPointType;
import de.syretro.pinchpilotapp.guideline.asr_a_1_7.asr_narrow.ASR1_7NarrowGuideline;
import de.syretro.pinchpilotapp.guideline.asr_a_1_7.asr_narrow.ASR1_7NarrowTestPointType;
import de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016.DHF_TS_011_2016Guideline;
import de.syretro.pinchpilotapp.guideline.dhf_ts_011_2016.DHF_TS_011_2016TestPointType;
import de.syretro.pinchpilotapp.guideline.ece_r21.ECE_R21_Guideline;
import de.syretro.pinchpilotapp.guideline.ece_r21.ECE_R21_TestPointType;
import de.syretro.pinchpilotapp.guideline.en12453.EN12453Guideline;
import de.syretro.pinchpilotapp.guideline.en12453.EN12453TestPointType;
import de.syretro.pinchpilotapp.guideline.en14752_2005.EN14752_2005Guideline;
import de.syretro.pinchpilotapp.guideline.en14752_2005.EN14752_2005TestPointType;
import de.syretro.pinchpilotapp.guideline.en14752_2015.EN14752_2015Guideline;
import de.syretro.pinchpilotapp.guideline.en14752_2015.EN14752_2015TestPointType;
import de.syretro.pinchpilotapp.guideline.en16005.EN16005Guideline;
import de.syretro.pinchpilotapp.guideline.en16005.EN16005TestPointTypes;
import de.syretro.pinchpilotapp.guideline.en81_20.EN81_20_Guideline;
import de.syretro.pinchpilotapp.guideline.en81_20.EN81_20_TestPointType;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.QuickMeasurementTestPointType;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.UserDefinedMeasurement;

public abstract class GuidelineFactory {
    /**
     * Static and shared by all callers. It stays 0.0f until setSensorStiffness runs, and whatever
     * value is current at construction time is passed into each EN81_20 guideline.
     */
    private static float sSensorStiffness;

    /**
     * Linear search over all types, comparing display names exactly and case-sensitively. For
     * example, "EN16005" returns EN16005, while "en16005", an unknown name or null falls through
     * to UserDefined, because equals on a constant's non-null name returns false for a null
     * argument.
     */
    public static GuidelineType getEnum(String searchedAsrType) {
        for (GuidelineType asrtype : GuidelineType.values())
            if (asrtype.getName().equals(searchedAsrType))
                return asrtype;
        return GuidelineType.UserDefined;
    }

    public static void setSensorStiffness(float sensorStiffness) {
        sSensorStiffness = sensorStiffness;
    }

    public static AbstractGuideline getGuideline(GuidelineType guidelineType) {
        // A null type returns null before the switch, which would otherwise throw
        // NullPointerException on a null enum.
        if (guidelineType == null) {
            return null;
        }

        // Each call builds a new instance, so callers never share guideline state such as added
        // rules.
        switch (guidelineType) {
            case EN12453:
                return new EN12453Guideline();
            case DHF_TS_011:
                return new DHF_TS_011_2016Guideline();
            case Facility4:
                return new ASR1_7NarrowGuideline();
            case EN16005:
                return new EN16005Guideline();
            case EN14752_2005:
                return new EN14752_2005Guideline();
            case EN14752_2015:
                return new EN14752_2015Guideline();
            case R_2001_85_EG:
                return new R_2001_85_EG_Guideline();
            case R_2000_4_EG:
                return new R_2000_4_EG_Guideline();
            case EN81_20:
                // The only guideline given extra input: the stiffness last passed to
                // setSensorStiffness.
                return new EN81_20_Guideline(sSensorStiffness);
            case ECE_R21:
                return new ECE_R21_Guideline();
            case UserDefined:
                return new UserDefinedMeasurement();
            // Reached only for a type constant without a case above; every constant currently
            // declared has one.
            default:
                return null;
        }
    }

    /**
     * Unlike getGuideline there is no null check, so a null type throws NullPointerException at
     * the switch. Each case walks that guideline's test point enum in declaration order and
     * returns the first constant whose equalsIdentifier accepts text. If none does, break leaves
     * the switch.
     */
    public static TestPointType getTestPointForGuideline(GuidelineType guidelineType, String text) {
        switch (guidelineType) {
            case EN12453:
                for (EN12453TestPointType tpType : EN12453TestPointType.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
            case DHF_TS_011:
                for (DHF_TS_011_2016TestPointType tpType : DHF_TS_011_2016TestPointType.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
            case Facility4:
                for (ASR1_7NarrowTestPointType tpType : ASR1_7NarrowTestPointType.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
            case EN16005:
                for (EN16005TestPointTypes tpType : EN16005TestPointTypes.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
            case EN14752_2005:
                for (EN14752_2005TestPointType tpType : EN14752_2005TestPointType.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
            case EN14752_2015:
                for (EN14752_2015TestPointType tpType : EN14752_2015TestPointType.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
            case R_2001_85_EG:
                for (R_2001_85_EG_TestPointType tpType : R_2001_85_EG_TestPointType.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
            case R_2000_4_EG:
                for (R_2000_4_EG_TestPointType tpType : R_2000_4_EG_TestPointType.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
            case EN81_20:
                for (EN81_20_TestPointType tpType : EN81_20_TestPointType.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
            case ECE_R21:
                for (ECE_R21_TestPointType tpType : ECE_R21_TestPointType.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
            case UserDefined:
                for (QuickMeasurementTestPointType tpType : QuickMeasurementTestPointType.values())
                    if (tpType.equalsIdentifier(text))
                        return tpType;
                break;
        }

        // Shared result for any case whose loop found no match, and for a type without a case.
        return null;
    }
}
