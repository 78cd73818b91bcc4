/*
 * Enumerates the measured quantities. Each constant has a lookup name and a metric unit symbol.
 * getType resolves a name to a constant. Two static helpers map a constant to a short string
 * resource for on-screen views and a longer one for reports, both read through an Android Context.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

import android.content.Context;

import de.syretro.pinchpilotapp.R;

public enum ParameterType {
    PeakForce("Peakforce", "N"),
    EffectiveForce("Effective_Force", "N"),
    TotalDuration("Total_Time", "s"),
    DynamicTime("Dynamic_Time", "s"),
    FacilityDynamicTime("Facility_Dynamic_Time", "s"),
    ResidualForce("Residual_Clamping_Force", "N"),
    StaticForce("Static_Peak_Force", "N"),
    StaticMeanForceWithSlope("Static_Mean_Force_Slope", "N"),
    StaticMeanForce("Static_Mean_Force", "N"),
    PulseDuration("Pulse_Duration", "s"),
    Energy("Energy", "J"),
    Unknown("Unknown check", "-");

    /**
     * Lookup key used by getType; it differs from the constant's Java name, so for example
     * PeakForce is found by "Peakforce".
     */
    private final String mName;
    private final String mMetricUnit;

    private ParameterType(String name, String unit) {
        mName = name;
        mMetricUnit = unit;
    }

    private String getName() {
        return mName;
    }

    public String getMetricUnit() {
        return mMetricUnit;
    }

    /**
     * Matching is exact and case-sensitive on mName; any unmatched or null name falls through to
     * Unknown rather than throwing.
     */
    public static ParameterType getType(String name) {
        for (ParameterType type : values()) {
            if (type.getName().equals(name)) {
                return type;
            }
        }
        return Unknown;
    }

    /**
     * Returns the short view string resource for the type; Unknown and any type without a case get
     * "?".
     */
    public static String getUnitForView(ParameterType type, Context context) {
        switch (type) {
            case DynamicTime:
                return context.getString(R.string.dynamic_time_short);
            case EffectiveForce:
                return context.getString(R.string.effective_force_short);
            case PeakForce:
                return context.getString(R.string.peak_force_short);
            case ResidualForce:
                return context.getString(R.string.residual_force_short);
            case TotalDuration:
                return context.getString(R.string.total_time_short);
            case StaticForce:
                return context.getString(R.string.static_force_short);
            // Shares the static_force resource with StaticForce, so both slope and plain static
            // force show the same label.
            case StaticMeanForceWithSlope:
                return context.getString(R.string.static_force_short);
            case StaticMeanForce:
                return context.getString(R.string.static_mean_force_short);
            // Facility dynamic time reuses the dynamic time label.
            case FacilityDynamicTime:
                return context.getString(R.string.dynamic_time_short);
            case PulseDuration:
                return context.getString(R.string.pulse_duration_short);
            case Energy:
                return context.getString(R.string.energy_short);
            default:
                return "?";
        }
    }

    /**
     * Report counterpart of getUnitForView with the same mapping and sharing, using the report
     * string resources and "?" as fallback.
     */
    public static String getUnitForReport(ParameterType type, Context context) {
        switch (type) {
            case DynamicTime:
                return context.getString(R.string.dynamic_time_report);
            case EffectiveForce:
                return context.getString(R.string.effective_force_report);
            case PeakForce:
                return context.getString(R.string.peak_force_report);
            case ResidualForce:
                return context.getString(R.string.residual_force_report);
            case TotalDuration:
                return context.getString(R.string.total_time_report);
            case StaticForce:
                return context.getString(R.string.static_force_report);
            // Shares the static_force report resource with StaticForce.
            case StaticMeanForceWithSlope:
                return context.getString(R.string.static_force_report);
            case StaticMeanForce:
                return context.getString(R.string.static_mean_force_report);
            // Reuses the dynamic time report label.
            case FacilityDynamicTime:
                return context.getString(R.string.dynamic_time_report);
            case PulseDuration:
                return context.getString(R.string.pulse_duration_report);
            case Energy:
                return context.getString(R.string.energy_report);
            default:
                return "?";
        }
    }
}
