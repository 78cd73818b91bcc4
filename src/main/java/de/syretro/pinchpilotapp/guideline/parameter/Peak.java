/*
 * Immutable record of one peak found by FacilityDynamicDuration: the indices where it opened and
 * closed and its highest sample.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

class Peak {
    private final int startIndex;
    private final int stopIndex;
    private final double maxVal;

    public Peak(int startIndex, int stopIndex, double maxVal) {
        this.startIndex = startIndex;
        this.stopIndex = stopIndex;
        this.maxVal = maxVal;
    }

    public int getStartIndex() {
        return startIndex;
    }

    public int getStopIndex() {
        return stopIndex;
    }

    public double getMaxVal() {
        return maxVal;
    }
}
