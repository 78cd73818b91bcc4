package de.syretro.pinchpilotapp.guideline.parameter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import java.util.Arrays;

/**
 * The parameters the guidelines check, computed from one closing-force curve sampled at 100 Hz:
 * a dynamic peak (200 N, 300 N at its top) from 0.1 s to 0.2 s, a static phase of 100 N up to
 * 0.6 s, then 10 N of residual force up to 0.8 s.
 */
public class ForceParametersTest {

    private static final double RATE = 100;

    private static Double[] closingCurve() {
        Double[] force = new Double[80];
        for (int i = 0; i < force.length; i++) {
            force[i] = i < 10 ? 0.0 : i < 20 ? 200.0 : i < 60 ? 100.0 : 10.0;
        }
        force[15] = 300.0;
        return force;
    }

    @Test
    public void durationsRunBetweenTheThresholdCrossings() {
        Double[] force = closingCurve();
        assertEquals(0.1, new DynamicDuration(0.75, 150, 150).calculate(force, RATE), 1e-9);
        assertEquals(0.5, new TotalDuration(5, 25, 25).calculate(force, RATE), 1e-9);
        assertEquals(0.1, new FacilityDynamicDuration(0.75, 150, 150, 0.05).calculate(force, RATE), 1e-9);

        // A short, lower rebound (0.03 s, within the 0.05 s oscillation) does not lengthen the
        // dynamic phase; a rebound lasting longer than the oscillation does.
        Double[] rebound = closingCurve();
        Arrays.fill(rebound, 25, 28, 180.0);
        assertEquals(0.1, new FacilityDynamicDuration(0.75, 150, 150, 0.05).calculate(rebound, RATE), 1e-9);
        Arrays.fill(rebound, 25, 33, 180.0);
        assertEquals(0.23, new FacilityDynamicDuration(0.75, 150, 150, 0.05).calculate(rebound, RATE), 1e-9);

        // A door that never lets go: the total duration has no end.
        Double[] clamped = Arrays.copyOf(force, 60);
        assertEquals(Double.POSITIVE_INFINITY, new TotalDuration(5, 25, 25).calculate(clamped, RATE), 0);
        // No force at all: no duration.
        Double[] none = new Double[50];
        Arrays.fill(none, 0.0);
        assertEquals(0, new Duration(1, ParameterType.PulseDuration, 50, 50).calculate(none, RATE), 0);
    }

    @Test
    public void forcesAreTakenFromTheirPhases() {
        Double[] force = closingCurve();
        assertEquals(300, new PeakForce(400).calculate(force, RATE), 0);
        // The static phase starts where the dynamic phase ends and lasts while the force is at
        // least 25 N: the dynamic peak is not part of it.
        assertEquals(100, new StaticPeakForce(150, 150, 25, 150, 1).calculate(force, RATE), 1e-9);
        assertEquals(100, new StaticMeanForce(150, 150, 25, 150, 1).calculate(force, RATE), 1e-9);
        // The residual force is the highest force 0.1 s after the force fell below 25 N.
        assertEquals(10, new ResidualClampingForce(50, 25, 25, 0.1).calculate(force, RATE), 0);
        // A recording that ends before the waiting time is over has no residual force.
        assertTrue(Double.isNaN(new ResidualClampingForce(50, 25, 25, 0.5).calculate(force, RATE)));
        // 300 N on a gauge deflecting 20 N/mm: 0.5 * 300^2 / 20000 = 2.25 J.
        assertEquals(2.25, new Energy(10, 20).calculate(force, RATE), 1e-9);

        // The effective force of a pulse is its mean above the threshold.
        Double[] pulse = {0.0, 0.0, 100.0, 200.0, 300.0, 200.0, 100.0, 0.0, 0.0};
        assertEquals(180, new EffectiveForce(150, 50, 50).calculate(pulse, RATE), 1e-9);
    }
}
