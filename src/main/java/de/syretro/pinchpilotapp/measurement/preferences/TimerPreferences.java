/*
 * Bundles the timer settings: an activation flag, a total threshold and three durations. All are
 * set once by the constructor and exposed only through getters, so no method in the class changes
 * them later.
 */
package de.syretro.pinchpilotapp.measurement.preferences;

/**
 * Container for TimerPreferences
 */

public class TimerPreferences {
    private boolean activated;
    private double totalThreshold;
    private double maxStartDuration;
    private double maxTotalDuration;
    private double endDuration;

    /**
     * Takes maxTotalDuration before endDuration; both are doubles, as are the two before them, so
     * a swapped pair compiles without complaint.
     */
    public TimerPreferences(final boolean activated, final double totalThreshold,
                     final double maxStartDuration, final double maxTotalDuration,
                     final double endDuration){
        this.activated = activated;
        this.totalThreshold = totalThreshold;
        this.maxStartDuration = maxStartDuration;
        this.maxTotalDuration = maxTotalDuration;
        this.endDuration = endDuration;
    }

    public boolean isActivated() {
        return activated;
    }

    public double getTotalThreshold() {
        return totalThreshold;
    }

    public double getMaxStartDuration() {
        return maxStartDuration;
    }

    public double getMaxTotalDuration() {
        return maxTotalDuration;
    }

    public double getEndDuration(){return endDuration;}
}
