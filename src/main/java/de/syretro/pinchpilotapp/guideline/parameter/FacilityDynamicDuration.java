/*
 * Measures the dynamic time of a force curve that may oscillate. getPeaks splits the samples after
 * the start into peaks: a peak opens above the start threshold and closes below the end threshold.
 * getStopIndex then picks the end of the last peak that either did not fall below the previous
 * peak's maximum or lasted longer than the oscillation time. The result is the span from the start
 * index to that end, in seconds.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

import java.util.ArrayList;
import java.util.List;

public class FacilityDynamicDuration extends ForceParameter {

    private double mOscillation;

    public FacilityDynamicDuration(double limit, double thresholdStart, double thresholdEnd, double oscillation) {
        super(ParameterType.FacilityDynamicTime, limit, thresholdStart, thresholdEnd);
        mOscillation = oscillation;
    }

    @Override
    public double calculate(Double[] force, double sampleRate) {
        int startIndex = getStartIndex(force);
        int stopIndex = getStopIndex(force, startIndex, sampleRate);
        return (stopIndex - startIndex) / sampleRate;
    }

    public int getStopIndex(Double[] force, int startIndex, double fS) {
        List<Peak> peaks = getPeaks(force, startIndex);
        if (peaks.size() == 0) {
            return force.length - 1;
        }
        // The oscillation time is in seconds; it is converted to samples and truncated, for
        // example 0.1 s at 500 Hz gives 50.
        int oscillationSamples = (int) (mOscillation * fS);
        int stop = peaks.get(0).getStopIndex();
        double oldPeak = peaks.get(0).getMaxVal();
        // The first peak is compared with itself, so it always sets stop. Example: A (100–400, max
        // 300), B (420–440, max 200), C (450–460, max 250) with a 50-sample limit: A sets 400, B
        // changes nothing, C rises over B and gives 460.
        for (Peak peak : peaks) {
            if (peak.getMaxVal() >= oldPeak) {
                stop = peak.getStopIndex();
            }
            if (peak.getStopIndex() - peak.getStartIndex() > oscillationSamples) {
                stop = peak.getStopIndex();
            }
            oldPeak = peak.getMaxVal();

        }
        return stop;
    }

    private List<Peak> getPeaks(Double[] data, int start) {
        List<Peak> peaks = new ArrayList<>();
        int startIndex = 0, index = start > 0 ? start - 1 : 0; // scanning begins one sample before start
        byte peakVal = 0; // 0 = valley; 1 = peak
        // Running maximum of the open peak; it is reset when a peak opens, and the opening sample
        // itself is not compared against it.
        double peakMax = mThresholdStart;
        for (; index < data.length; index++) {
            if (peakVal == 0) { // valley
                if (data[index] > mThresholdStart) {
                    startIndex = index;
                    peakMax = mThresholdStart;
                    // valley -> peak
                    peakVal = 1;
                }
            } else { // peak
                if (data[index] > peakMax) {
                    peakMax = data[index];
                }
                // Checked after the maximum update, so the closing sample counts toward the
                // maximum and is stored as the peak's stop index.
                if (data[index] < mThresholdEnd) {
                    // peak -> valley
                    peakVal = 0;
                    peaks.add(new Peak(startIndex, index, peakMax));
                }
            }
        }
        // Add last value as an end to the last peak
        if (peakVal != 0) {
            peaks.add(new Peak(startIndex, data.length - 1, peakMax));
        }
        return peaks;
    }
}
