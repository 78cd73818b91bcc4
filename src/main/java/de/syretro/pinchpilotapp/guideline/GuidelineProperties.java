/*
 * Holder of one guideline's measurement settings, with every field final. It records which device
 * types may be used, a minimum and a standard data rate, whether filtering is needed, timer
 * preferences and plot axis limits. Values are set once in the constructor and only read through
 * getters, several of which AbstractGuideline forwards.
 */
package de.syretro.pinchpilotapp.guideline;

import de.syretro.pinchpilotapp.device.domain.models.DTDeviceTypes;
import de.syretro.pinchpilotapp.measurement.preferences.TimerPreferences;
import de.syretro.pinchpilotapp.services.connection.se3protocol.enums.SE3DataRate;

import java.util.EnumSet;

public class GuidelineProperties {
    /**
     * The set is stored and returned as passed in, so modifying it anywhere changes it for every
     * holder of this object.
     */
    private final EnumSet<DTDeviceTypes> usableDevices;
    private final float minimumDataRate;
    private final boolean needsFilter;
    private final SE3DataRate standardDataRate;
    private final TimerPreferences mTimerPreferences;
    /**
     * Boxed Integer, so null can be passed in and is returned unchanged to callers such as
     * AbstractGuideline.getPlotMaxTime.
     */
    private final Integer mPlotMaxForce;
    private final Integer mPlotMaxTime;

    public GuidelineProperties(final EnumSet<DTDeviceTypes> usableDevices,
                               final float minimumDataRate, boolean needsFilter,
                               TimerPreferences timerPreferences, final SE3DataRate standardDataRate,
                               Integer plotMaxForce, Integer plotMaxTime) {
        this.usableDevices = usableDevices;
        this.minimumDataRate = minimumDataRate;
        this.needsFilter = needsFilter;
        this.standardDataRate = standardDataRate;
        mTimerPreferences = timerPreferences;
        mPlotMaxForce = plotMaxForce;
        mPlotMaxTime = plotMaxTime;
    }

    public EnumSet<DTDeviceTypes> getUsableDevices() {
        return usableDevices;
    }

    public float getMinimumDataRate() {
        return minimumDataRate;
    }

    public TimerPreferences getTimerPreferences() {
        return mTimerPreferences;
    }

    public boolean needsFilter() {
        return needsFilter;
    }

    public Integer getPlotMaxForce() {
        return mPlotMaxForce;
    }

    public Integer getPlotMaxTime() {
        return mPlotMaxTime;
    }

    public SE3DataRate getStandardDataRate() {
        return standardDataRate;
    }
}
