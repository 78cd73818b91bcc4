/*
 * Derives an energy value from the peak force and a deflection rate: peak squared over twice the
 * rate scaled by 1000.
 */
package de.syretro.pinchpilotapp.guideline.parameter;

public class Energy extends ForceParameter {

    private double mDeflectionRate = 0;

    public Energy(double limit, double deflectionRate) {
        super(ParameterType.Energy, limit,0, 0);
        this.mDeflectionRate = deflectionRate;
    }

    @Override
    public double calculate(Double[] force, double sampleRate) {
        double peak = new PeakForce(getLimit()).calculate(force, sampleRate);
        // Example: peak 300, rate 10 gives 45000/10000 = 4.5; a rate of 0 yields 0.
        return mDeflectionRate != 0 ? (0.5 * peak * peak) / (mDeflectionRate * 1000) : 0;
    }
}
