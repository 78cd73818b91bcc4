/*
 * Base type for guideline rules: each rule holds the measurement indices it evaluates and the test
 * points it applies to, and subclasses turn a sequence into results.
 */
package de.syretro.pinchpilotapp.guideline.rules;

import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;

import java.util.List;

public abstract class Rule {

    /**
     * Both lists are stored as passed in, not copied, so changes by the caller show up in the
     * rule.
     */
    protected List<Integer> mApplicableMeasurements;
    protected List<TestPointType> mApplicableTestPoints;

    public  Rule(List<Integer> measurementIndices, List<TestPointType> testPoints) {
        mApplicableMeasurements = measurementIndices;
        mApplicableTestPoints = testPoints;
    }

    /**
     * Matches by identifier string, not by enum identity, so two test point types with equal
     * identifiers count as the same; null never applies.
     */
    public boolean isApplicable(TestPointType type) {
        if (type == null) return false;
        for (TestPointType t : mApplicableTestPoints) {
            if (t.getIdentifier().equals(type.getIdentifier()))
                return true;
        }
        return false;
    }

    public List<TestPointType> getTestPoints() {
        return mApplicableTestPoints;
    }
    /**
     * Implementations produce results for the indices in mApplicableMeasurements and decide
     * themselves how out-of-range indices are handled.
     */
    public abstract List<MeasurementResult> check(ActiveSequence sequence);
}
