/*
 * Plain JUnit tests of ParameterRule.check and isApplicable. sequenceWithPeaks builds an
 * ActiveSequence at a small-gap EN 12453 point, with one five-sample pulse per peak sampled at 100
 * Hz. The rule computes its parameter on each listed repetition and compares it with the
 * parameter's limit. It yields one result per listed index, plus a mean result where one is
 * requested.
 */
package de.syretro.pinchpilotapp.guideline.rules;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.syretro.pinchpilotapp.guideline.TestPointType;
import de.syretro.pinchpilotapp.guideline.en12453.EN12453TestPointType;
import de.syretro.pinchpilotapp.guideline.parameter.PeakForce;
import de.syretro.pinchpilotapp.guideline.parameter.ResidualClampingForce;
import de.syretro.pinchpilotapp.guideline.quickmeasurement.UserDefinedMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;
import de.syretro.pinchpilotapp.measurement.base.domain.models.sequences.ActiveSequence;

import org.junit.Test;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** A parameter rule judges each listed repetition, and their mean, against the parameter's limit. */
public class ParameterRuleTest {

    private static final List<TestPointType> SMALL_GAP =
            Collections.singletonList(EN12453TestPointType.OPENING_WIDTH_50_500);

    private static ActiveSequence sequenceWithPeaks(double... peaks) {
        ActiveSequence sequence = new ActiveSequence(null, new MeasurementLocation("point", "-", 1L,
                EN12453TestPointType.OPENING_WIDTH_50_500, Double.NaN, false), null, 0, null,
                new UserDefinedMeasurement());
        for (double peak : peaks) {
            SingleMeasurement measurement = new SingleMeasurement(0, 100f);
            for (double value : new double[]{0, peak / 2, peak, peak / 2, 0}) {
                measurement.addData(value);
            }
            sequence.addSingleMeasurement(measurement);
        }
        return sequence;
    }

    @Test
    public void passesOnlyBelowTheLimitAndFailsMissingRepetitions() {
        // Three repetitions are listed but only two are measured. The three indexed results and
        // the mean make four.
        ParameterRule rule = new ParameterRule(new PeakForce(300), Arrays.asList(0, 1, 2), true, SMALL_GAP);
        List<MeasurementResult> results = rule.check(sequenceWithPeaks(299.9, 300));

        assertEquals(4, results.size());
        assertTrue(results.get(0).isPassed());
        assertEquals(CheckType.PeakCheck, results.get(0).getType());
        // At the limit is a failure.
        assertFalse(results.get(1).isPassed());
        assertEquals(300, results.get(1).getValue(), 0);
        assertEquals(RuleFailMessage.ParamLimitFailed, results.get(1).getFailMessage());
        // The third repetition was not measured: no value, failed.
        assertEquals(2, results.get(2).getMeasurementIndex());
        assertTrue(Double.isNaN(results.get(2).getValue()));
        assertFalse(results.get(2).isPassed());
        // The mean of the measured repetitions comes last, under index -1.
        assertEquals(-1, results.get(3).getMeasurementIndex());
        // The mean covers only the measured repetitions: (299.9 + 300) / 2 = 299.95, below 300, so
        // it passes although one repetition failed.
        assertEquals(299.95, results.get(3).getValue(), 1e-9);
        assertTrue(results.get(3).isPassed());
    }

    @Test
    public void missingValueFailsAndMissingLimitPasses() {
        // Five samples at 100 Hz span 0.05 s, far shorter than the residual force's 1 s wait, so
        // that parameter has no value.
        ActiveSequence sequence = sequenceWithPeaks(5000);
        // The recording ends before the residual force's waiting time: no value to judge.
        MeasurementResult residual = new ParameterRule(new ResidualClampingForce(100, 25, 25, 1),
                Collections.singletonList(0), false, SMALL_GAP).check(sequence).get(0);
        assertFalse(residual.isPassed());
        assertEquals(RuleFailMessage.ParamNotEnoughInput, residual.getFailMessage());
        // A parameter without a limit is only recorded.
        MeasurementResult recorded = new ParameterRule(new PeakForce(Double.NaN),
                Collections.singletonList(0), false, SMALL_GAP).check(sequence).get(0);
        assertTrue(recorded.isPassed());
        assertEquals(5000, recorded.getValue(), 0);
        assertNull(recorded.getFailMessage());
    }

    @Test
    public void appliesOnlyToItsMeasuringPoints() {
        // isApplicable is true only for point types in the rule's list; null is not applicable.
        Rule rule = new ParameterRule(new PeakForce(400), Collections.singletonList(0), false, SMALL_GAP);
        assertTrue(rule.isApplicable(EN12453TestPointType.OPENING_WIDTH_50_500));
        assertFalse(rule.isApplicable(EN12453TestPointType.HORIZONTAL_MOVED_DOOR_BIGGER_500));
        assertFalse(rule.isApplicable(null));
    }
}
