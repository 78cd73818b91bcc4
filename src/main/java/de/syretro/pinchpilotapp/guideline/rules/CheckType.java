/*
 * Enumerates the kinds of rule checks, each tied to the parameter type it evaluates, and resolves
 * a check from a parameter type or from its constant name, falling back to UnknownCheck.
 */
package de.syretro.pinchpilotapp.guideline.rules;

import de.syretro.pinchpilotapp.guideline.parameter.ParameterType;

public enum CheckType {

    PeakCheck(ParameterType.PeakForce),
    EffectiveCheck(ParameterType.EffectiveForce),
    DynamicTimeCheck(ParameterType.DynamicTime),
    FacilityDynamicTimeCheck(ParameterType.FacilityDynamicTime),
    TotalTimeCheck(ParameterType.TotalDuration),
    ResidualCheck(ParameterType.ResidualForce),
    StaticCheck(ParameterType.StaticForce),
    StaticMeanCheck(ParameterType.StaticMeanForce),
    /**
     * Shares ParameterType.Unknown with UnknownCheck; since this constant comes first, looking up
     * Unknown returns FacilityCheck.
     */
    FacilityCheck(ParameterType.Unknown),
    PulseDurationCheck(ParameterType.PulseDuration),
    EnergyCheck(ParameterType.Energy),
    StaticMeanForceWithSlopeCheck(ParameterType.StaticMeanForceWithSlope),
    UnknownCheck(ParameterType.Unknown);

    private final ParameterType mParam;

    CheckType(ParameterType param) {
        mParam = param;
    }

    public ParameterType getParam() {
        return mParam;
    }


    /**
     * Returns the first constant in declaration order whose parameter equals the argument, e.g.
     * PeakForce gives PeakCheck; UnknownCheck only when none match.
     */
    public static CheckType getCheckTypeForParameter(ParameterType paramType) {
        for (CheckType t : CheckType.values()) {
            if (t.getParam().equals(paramType)) return t;
        }
        return UnknownCheck;
    }

    /**
     * Exact, case-sensitive match on the enum constant name; a null or unmatched name yields
     * UnknownCheck rather than an exception.
     */
    public static CheckType getCheckTypeFromName(String name) {
        for (CheckType type : CheckType.values()) {
            if (type.name().equals(name)) return type;
        }
        return UnknownCheck;
    }
}
