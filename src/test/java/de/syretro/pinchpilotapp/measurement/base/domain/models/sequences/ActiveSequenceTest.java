/*
 * Builds an EN 12453 sequence for a point of type OPENING_WIDTH_50_500 through GuidelineFactory
 * and feeds it synthetic force pulses one repetition at a time, calling checkAccordingToGuideline
 * after each. Until three repetitions are present, the sequence has no mean measurement and
 * reports NOT_TESTED. Once there are three, the PeakCheck result of the mean measurement decides
 * the outcome. Discarding the last repetition returns the sequence to NOT_TESTED until a new one
 * is added and checked.
 */
package de.syretro.pinchpilotapp.measurement.base.domain.models.sequences;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.syretro.pinchpilotapp.guideline.GuidelineFactory;
import de.syretro.pinchpilotapp.guideline.GuidelineType;
import de.syretro.pinchpilotapp.guideline.en12453.EN12453TestPointType;
import de.syretro.pinchpilotapp.guideline.rules.CheckType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementLocation;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResult;
import de.syretro.pinchpilotapp.measurement.base.domain.models.MeasurementResultType;
import de.syretro.pinchpilotapp.measurement.base.domain.models.SingleMeasurement;

import org.junit.Test;

/**
 * An EN 12453 measuring point at a small gap needs three repetitions; it is judged only then, on
 * the mean of their peak forces against 400 N.
 */
public class ActiveSequenceTest {

    /**
     * Builds a seven-sample pulse at 100 Hz from time 0, rising through half the peak to the peak
     * and back; pulse(300) gives 0, 0, 150, 300, 150, 0, 0, whose peak force is 300 N.
     */
    private static SingleMeasurement pulse(double peak) {
        SingleMeasurement measurement = new SingleMeasurement(0, 100f);
        for (double value : new double[]{0, 0, peak / 2, peak, peak / 2, 0, 0}) {
            measurement.addData(value);
        }
        return measurement;
    }

    /**
     * Searches the mean measurement's results for the peak check and fails the test with an
     * AssertionError if there is none.
     */
    private static MeasurementResult meanPeak(ActiveSequence sequence) {
        for (MeasurementResult result : sequence.getMeanMeasurement().getResults()) {
            if (result.getType() == CheckType.PeakCheck) {
                return result;
            }
        }
        throw new AssertionError("no mean peak force");
    }

    @Test
    public void judgedOnTheMeanOfThreeRepetitions() {
        // Only the measuring point is given; the other arguments are null or 0 because the
        // guideline's rules need only the point type and gap.
        ActiveSequence sequence = GuidelineFactory.getGuideline(GuidelineType.EN12453).constructSequence(
                null, new MeasurementLocation("point", "-", 1L, EN12453TestPointType.OPENING_WIDTH_50_500,
                        50, false), null, 0, null);
        assertEquals(3, sequence.getNoOfRequiredMeasurements());
        assertEquals(400, sequence.getPeakLimitValue(), 0);

        sequence.addSingleMeasurement(pulse(300));
        sequence.checkAccordingToGuideline();
        sequence.addSingleMeasurement(pulse(300));
        sequence.checkAccordingToGuideline();
        // After two repetitions the point is not judged yet: no mean exists and the state stays
        // NOT_TESTED.
        assertFalse(sequence.hasEnoughMeasurements());
        assertNull(sequence.getMeanMeasurement());
        assertEquals(MeasurementResultType.NOT_TESTED, sequence.isPassed());

        // One repetition above 400 N: the mean (350 N) decides.
        sequence.addSingleMeasurement(pulse(450));
        // The mean of 300, 300 and 450 N is 1050 / 3 = 350 N, below 400 N, so the point passes
        // even though one repetition is above the limit.
        sequence.checkAccordingToGuideline();
        assertNotNull(sequence.getMeanMeasurement());
        assertEquals(350, meanPeak(sequence).getValue(), 1e-9);
        assertEquals(MeasurementResultType.OK, sequence.isPassed());

        // Replacing the last repetition: a mean of exactly 400 N fails.
        sequence.discardLastMeasurement();
        // Removing a repetition drops the judgement back to NOT_TESTED.
        assertEquals(MeasurementResultType.NOT_TESTED, sequence.isPassed());
        sequence.addSingleMeasurement(pulse(600));
        sequence.checkAccordingToGuideline();
        // The mean of 300, 300 and 600 N is 1200 / 3 = 400 N; reaching the limit exactly counts as
        // a failure.
        assertEquals(400, meanPeak(sequence).getValue(), 1e-9);
        assertEquals(MeasurementResultType.NOT_OK, sequence.isPassed());
        // Checking again replaces the results instead of adding to them.
        int results = sequence.getLastMeasurement().getResults().size();
        // Checking again must not add duplicate results: the count before and after must match and
        // be above zero.
        sequence.checkAccordingToGuideline();
        assertEquals(results, sequence.getLastMeasurement().getResults().size());
        assertTrue(results > 0);
    }
}
