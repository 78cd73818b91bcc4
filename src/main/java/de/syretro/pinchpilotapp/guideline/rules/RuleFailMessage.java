/*
 * Names the reasons a rule can fail, each with a stored message key, and offers lookups from a key
 * back to the constant and from a constant to its Android string resource.
 */
package de.syretro.pinchpilotapp.guideline.rules;

import de.syretro.pinchpilotapp.R;

public enum RuleFailMessage {
    /**
     * These keys differ from the resource names used in getStringId, e.g. "param_limit_failed"
     * maps to R.string.param_rule_limit_failed.
     */
    ParamLimitFailed("param_limit_failed"),
    ParamNotEnoughInput("param_not_long_enough"),
    FacilityRuleHigherAsBefore("fac_higher_before"),
    FacilityRuleMeanOverThreshold("fac_mean_too_high"),
    FacilityRulePeakTimeViolated("fac_peak_time_violated");

    private final String mMessage;

    RuleFailMessage(String message) {
        mMessage = message;
    }

    public String getMessage() {
        return mMessage;
    }

    /**
     * Returns null for an unknown key, so callers must handle a missing message.
     */
    public static RuleFailMessage getFailMessage(String m) {
        for (RuleFailMessage message : RuleFailMessage.values()) {
            if (message.getMessage().equals(m)) return message;
        }
        return null;
    }

    /**
     * The argument must not be null, since switching on a null enum throws NullPointerException;
     * the default branch returning 0 is only reached by constants not listed in the cases.
     */
    public static int getStringId(RuleFailMessage message) {
        switch (message) {
            case ParamLimitFailed:
                return R.string.param_rule_limit_failed;
            case ParamNotEnoughInput:
                return R.string.param_not_long_enough;
            case FacilityRuleHigherAsBefore:
                return R.string.facility_rule_peak_not_lower;
            case FacilityRuleMeanOverThreshold:
                return R.string.facility_rule_mean_too_high;
            case FacilityRulePeakTimeViolated:
                return R.string.facility_rule_peak_time;
            default:
                return 0;
        }
    }
}
