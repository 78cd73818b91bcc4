package de.syretro.pinchpilotapp.guideline.parameter;

public class Duration extends ForceParameter {

    public Duration(double limit, ParameterType type, double thresholdStart, double thresholdEnd) {
        super(type, limit, thresholdStart, thresholdEnd);
    }

    /**
     * Calculates the time between the start and the stop index
     * @param force the sampled and clean force
     * @param sampleRate the sampleRate
     * @return the duration in seconds, or 0 if no valid range was found
     */
    @Override
    public double calculate(Double[] force, double sampleRate) {
        int startIndex = getStartIndex(force);
        int stopIndex = getStopIndex(force, startIndex);
        // A start at the last index means no sample rose above the start threshold. A stop at or
        // before the start means there is no range. Both give 0.
        if (startIndex == force.length - 1 || stopIndex <= startIndex) {
            return 0;
        }
        // Example: start 100, stop 350 at 500 Hz gives 0.5 s.
        return (stopIndex - startIndex) / sampleRate;
    }
}
