/*
 * Checks that a facility's force settles after its dynamic phase: for each applicable measurement
 * it finds where the dynamic phase ends, averages the following static stretch and fails if that
 * mean exceeds the start threshold.
 */
package de.syretro.pinchpilotapp.guideline.rules;

import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.FacilityDynamicDuration;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;

import java.util.ArrayList;
import java.util.List;

public class FacilityDoorRule extends Rule {

    /**
     * The start threshold both bounds the dynamic phase and serves as the mean limit; the stop
     * threshold only marks where the static stretch ends.
     */
    private final double mStartThreshold, mStopThreshold, mOscillation;

    public FacilityDoorRule(List<Integer> measurementIndices, List<TestPointType> testPoints, double start, double stop, double oscillation) {
        super(measurementIndices, testPoints);

        mStartThreshold = start;
        mStopThreshold = stop;
        mOscillation = oscillation;
    }

    @Override
    public List<MeasurementResult> check(ActiveSequence sequence) {
        List<MeasurementResult> results = new ArrayList<>();
        // Indices beyond the sequence's measurement count are skipped without a result.
        for (Integer i : mApplicableMeasurements) {
            if (i < sequence.getSingleMeasurements().size()) {
                results.add(checkSingle(sequence.getSingleMeasurements().get(i).getDataAsArray(), sequence.getSingleMeasurements().get(i).getSampleRate(), i));
            }
        }
        return results;
    }


    /**
     * The dynamic phase is found with the start threshold as both start and stop value and the
     * stored oscillation; its stop index opens the averaging window. Example: window from 2, data
     * [100, 90, 40, 60, 50, 10], stop threshold 30, so the end is index 4, the mean of 40 and 60
     * is 50, and a start threshold of 45 fails.
     */
    private MeasurementResult checkSingle(final Double[] data, double sampleRate, int measurementIndex) {
        FacilityDynamicDuration time = new FacilityDynamicDuration(0, mStartThreshold, mStartThreshold, mOscillation);
        int startIndex = time.getStopIndex(data, time.getStartIndex(data), sampleRate);
        int stopIndex = getEndOfStatic(data, startIndex, mStopThreshold);

        double sum = 0;
        for (int i = startIndex; i < stopIndex; i++) {
            sum += data[i];
        }

        double v = sum / (stopIndex - startIndex);

        if (v > mStartThreshold) {
            // The reported value is always 0; pass or fail is what matters for this check.
            return new MeasurementResult(CheckType.FacilityCheck, 0, false, measurementIndex, RuleFailMessage.FacilityRuleMeanOverThreshold);
        } else {
            return new MeasurementResult(CheckType.FacilityCheck, 0, true, measurementIndex);
        }
    }

    /**
     * Scans backwards from the last sample for one above the threshold; that index is exclusive
     * for the averaging loop, and start is returned when no later sample exceeds it.
     */
    private int getEndOfStatic(Double[] data, int start, double threshold) {
        for (int i = data.length - 1; i > start; i--) {
            if (data[i] > threshold) return i;
        }
        return start;
    }
}
