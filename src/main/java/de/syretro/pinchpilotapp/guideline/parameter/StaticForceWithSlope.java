package de.syretro.pinchpilotapp.guideline.parameter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Finds the highest mean force over flat plateaus of the curve. Start and stop come from a
 * TotalDuration with the same thresholds. Samples in between are grouped into ranges whose running
 * mean slope stays within mMaxSlope, and only ranges at least mPlateauTimeThreshold long are kept.
 * Each kept range is averaged, and the largest average is returned, or 0 if none qualifies.
 */
public class StaticForceWithSlope extends ForceParameter {
    private static final ParameterType mType = ParameterType.StaticMeanForceWithSlope;
    private double mMaxSlope;
    private double mPlateauTimeThreshold;

    public StaticForceWithSlope(double limit, double thresholdStart, double thresholdEnd, double maxSlope, double plateauTimeThreshold) {
        super(mType, limit, thresholdStart, thresholdEnd);
        mMaxSlope = maxSlope;
        mPlateauTimeThreshold = plateauTimeThreshold;
    }

    @Override
    public int getStartIndex(Double[] force) {
        return getStartIndex(force, 0);
    }


    @Override
    public int getStopIndex(Double[] force, int start) {
        // Only the thresholds of the helper matter here; TotalDuration's index searches do not
        // read the limit, and its stop may be force.length.
        return new TotalDuration(6, mThresholdStart, mThresholdEnd).getStopIndex(force, start);
    }

    @Override
    public int getStartIndex(Double[] force, int start) {
        return new TotalDuration(6, mThresholdStart, mThresholdEnd).getStartIndex(force, start);
    }

    @Override
    public double calculate(Double[] force, double sampleRate) {
        int startIndex = getStartIndex(force, 0);
        int stopIndex = getStopIndex(force, startIndex);
        // The two scalings cancel, giving seconds times sample rate truncated to samples; for
        // example 500 Hz and 0.2 s give 100.
        int plateauThreshold = (int) ((sampleRate / 1000) * (mPlateauTimeThreshold * 1000));
        List<Integer> startPlateauRangeIndex = new ArrayList<>();
        List<Integer> endPlateauRangeIndex = new ArrayList<>();

        //set default values
        int plateauRangeCount = 1;
        double sumSlopeValue = 0;
        int startRange = startIndex;
        int endRange = 0;

        Double[] slope = this.calcSlopeValues(force, sampleRate);

        // Stops plateauThreshold samples before the stop index, so the trailing part of the curve
        // never opens a range.
        for (int i = startIndex; i < stopIndex - plateauThreshold; i++) {
            sumSlopeValue += slope[i];
            // While the mean slope of the current range stays within the limit, the range grows.
            // The first failing sample closes it, and the next range starts after that sample.
            if (Math.abs(sumSlopeValue / plateauRangeCount) <= mMaxSlope) {
                plateauRangeCount++;
                endRange = i;
            } else {
                //add the startindex of plateau range to list if plateauRangeCount >= (static) plateauThreshold
                if (plateauRangeCount >= plateauThreshold) {
                    startPlateauRangeIndex.add(startRange);
                    endPlateauRangeIndex.add(endRange);
                }
                startRange = i + 1;
                endRange = startRange;

                //reset default values
                plateauRangeCount = 1;
                sumSlopeValue = 0;
            }
        }
        // Closes the range still open when the loop ends, under the same length rule.
        if (plateauRangeCount >= plateauThreshold){
            startPlateauRangeIndex.add(startRange);
            endPlateauRangeIndex.add(endRange);
        }

        List<Double> plateauValues = new ArrayList<>();
        for(int i = 0; i < startPlateauRangeIndex.size(); i++){
            double plateauSum = 0;
            // The end index is exclusive here, and the mean divides by the same count.
            for(int i2 = startPlateauRangeIndex.get(i); i2 < endPlateauRangeIndex.get(i); i2++){
                plateauSum += force[i2];
            }
            plateauValues.add(plateauSum / (double)(endPlateauRangeIndex.get(i) - startPlateauRangeIndex.get(i)) );
        }

        double maxValue = plateauValues.size() != 0 ? Collections.max(plateauValues) : 0;
        return maxValue;
    }

    private Double[] calcSlopeValues(Double[] force, double sampleRate) {
        Double[] slope = new Double[force.length];
        Double[] deltaList = this.calcDeltaValues(force);
        //set default values
        slope[0] = force[0];
        for (int i = 0; i < deltaList.length; i++) {
            slope[i] = this.calcGradientPerStep(deltaList[i], sampleRate);
        }
        return slope;
    }

    private Double[] calcDeltaValues(Double[] force) {
        Double[] deltaList = new Double[force.length];
        //set default values
        deltaList[0] = force[0];

        for (int i = 1; i < force.length; i++) {
            deltaList[i] = force[i] - force[i - 1];
        }
        return deltaList;
    }

    private Double calcGradientPerStep(double value, double samplingRate) {
        // Dividing by the sample period equals multiplying by the rate, so a step of 1 at 500 Hz
        // gives 500 per second.
        return value / (1.0 / samplingRate);
    }
}
