/*
 * Plain JUnit tests of FIRFilter, covering sample-by-sample and array filtering and the history
 * between calls, and of which guidelines FilterFactory assigns a filter.
 */
package de.syretro.pinchpilotapp.guideline.filter;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import de.syretro.pinchpilotapp.guideline.GuidelineType;

import org.junit.Test;

public class FIRFilterTest {

    @Test
    public void impulseResponseRunsThroughAllCoefficientsAndWrapsAround() {
        FIRFilter filter = FilterFactory.getTrain100Filter();
        double[] coefficients = filter.getCoefficients();
        // A unit impulse twice the coefficient count long must return every coefficient in order,
        // then only zeros once the impulse has left the filter.
        double[] impulse = new double[coefficients.length * 2];
        impulse[0] = 1;
        double[] response = filter.filter(impulse);
        for (int i = 0; i < coefficients.length; i++) {
            assertEquals(coefficients[i], response[i], 1e-12);
            assertEquals(0, response[coefficients.length + i], 1e-12);
        }
    }

    @Test
    public void resetForgetsHistory() {
        // Trace with two taps of 0.5: after reset, 4 gives 0.5·4 + 0.5·0 = 2. The array {4, 8}
        // then gives 0.5·4 + 0.5·4 = 4 and 0.5·8 + 0.5·4 = 6, so array filtering continues the
        // history of single-sample calls.
        FIRFilter filter = new FIRFilter(new double[]{0.5, 0.5}, 100);
        filter.filter(10);
        filter.reset();
        assertEquals(2, filter.filter(4), 1e-12);
        assertArrayEquals(new double[]{4, 6}, filter.filter(new double[]{4, 8}), 1e-12);
    }

    @Test
    public void onlyTrainGuidelinesHaveAFilter() {
        // assertEquals compares with equals, so both train guidelines must get a filter equal to
        // the train filter, while EN 12453 gets null.
        assertEquals(FilterFactory.getTrain100Filter(),
                FilterFactory.getFilterForGuideline(GuidelineType.EN14752_2015));
        assertEquals(FilterFactory.getTrain100Filter(),
                FilterFactory.getFilterForGuideline(GuidelineType.EN14752_2005));
        assertNull(FilterFactory.getFilterForGuideline(GuidelineType.EN12453));
    }
}
