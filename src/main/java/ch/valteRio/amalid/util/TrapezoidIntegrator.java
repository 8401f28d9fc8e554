package ch.valteRio.amalid.util;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.analysis.UnivariateRealFunction;

/**
 * The trapezoid rule refined stage by stage, as RombergIntegrator needs it. Stages must be asked
 * for in order 0, 1, 2, ... over the same interval, since each one refines the previous estimate.
 */
public class TrapezoidIntegrator {

    private UnivariateRealFunction f;

    /** estimate of the last stage */
    private double s;

    public TrapezoidIntegrator(UnivariateRealFunction f) {
        this.f = f;
    }

    /**
     * Stage 0 is the plain trapezoid over [min, max]; stage n >= 1 adds the 2^(n-1) midpoints of
     * the previous stage and returns the refined estimate.
     */
    public double stage(double min, double max, int n) throws FunctionEvaluationException {
        if (n == 0) {
            s = 0.5 * (max - min) * (f.value(min) + f.value(max));
        } else {
            long np = 1L << (n - 1);
            double spacing = (max - min) / np;
            double sum = 0;
            for (long i = 0; i < np; i++) {
                sum += f.value(min + (i + 0.5) * spacing);
            }
            s = 0.5 * (s + sum * spacing);
        }
        return s;
    }
}
