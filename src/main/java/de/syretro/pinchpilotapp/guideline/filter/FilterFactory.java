/*
 * Maps guideline types to a preconfigured FIR filter: both EN14752 variants share one 14-tap
 * filter built for a 500 Hz sample rate, and every other type gets null.
 */
package de.syretro.pinchpilotapp.guideline.filter;

import de.syretro.pinchpilotapp.guideline.GuidelineType;

public class FilterFactory {

    public static FIRFilter getFilterForGuideline(GuidelineType type) {
        switch (type) {
            case EN14752_2015:
            case EN14752_2005:
                return getTrain100Filter();
            default:
                return null;
        }
    }

    public static FIRFilter getTrain100Filter() {
        double[] coefficients = {-0.0007538270425168341, 0.007368116196827557, 0.007232360834316642,
                -0.03934427305452383, -0.04737759275979353, 0.1494900680167573, 0.4233851478089328,
                0.4233851478089328, 0.1494900680167573, -0.04737759275979354, -0.03934427305452383,
                0.007232360834316656, 0.007368116196827554, -0.0007538270425168341};
        // A new instance per call, so each caller gets its own delay register.
        return new FIRFilter(coefficients, 500.0);
    }
}
