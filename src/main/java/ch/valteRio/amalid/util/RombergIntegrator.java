package ch.valteRio.amalid.util;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.MaxIterationsExceededException;
import org.apache.commons.math.analysis.UnivariateRealFunction;
import org.apache.commons.math.analysis.UnivariateRealIntegratorImpl;

/**
 * Implements Romberg integration of real functions.
 */
public class RombergIntegrator extends UnivariateRealIntegratorImpl {

    private static final long serialVersionUID = -1058849527738180243L;
    
    /**
     * Taken from Center when the integrator is built, 0.0001 unless setAbsoluteAccuracy() changes
     * it.
     */
    private  double absoluteAccuracy = Center.getAbsPrecision();

    
    /** maximal number of iterations */
    private static int maxIterations=24;

    /** 
     * Creates a new instance of this class.
     * @param f the integrand function.
     */
    public RombergIntegrator (UnivariateRealFunction f) {
    	super(f,maxIterations);
    }
    
    /**
    * Computes the integral of the function over [min, max] and stores
    * it as the result.
    */
    public double integrate(double min, double max)
        throws MaxIterationsExceededException, FunctionEvaluationException,
        IllegalArgumentException {

    	int i=1;
    
    	// Rows run from 0 to maximalIterationCount, hence one more than the count.
    	int m = (maximalIterationCount)+1;
        double[][] t=new double[m][m];
        
        clearResult();

        verifyInterval(min, max);
        verifyIterationCount();
        
        TrapezoidIntegrator qtrap = new TrapezoidIntegrator(f);
        t[0][0] = qtrap.stage(min, max, 0);
        double olds = t[0][0];
        
        while (i <= maximalIterationCount){
        	
        	t[i][0] = qtrap.stage(min, max, i);
        	for (int j=1; j <= i; j++)
        	{
        		// Richardson factor 4^j - 1: 3 for j = 1, 15 for j = 2.
        		double r = (1L << (2*j))-1;
            	t[i][j]=t[i][j-1]+(t[i][j-1]-t[i-1][j-1])/r;
        	}
        	double s=t[i][i];
        	if (i >= minimalIterationCount) {
                // Only the absolute change between successive diagonal estimates is tested; no
                // relative criterion applies.
                if (Math.abs(s - olds) <= Math.abs(absoluteAccuracy)   ) {
                	setResult(s, i);
                	
                	return result;
                }
            }
            olds=s;
            i++;
        }
        // Reached when no estimate converged within maximalIterationCount stages.
        throw new MaxIterationsExceededException(maximalIterationCount);
    }
    /**
     * Method to verify the given iteration count is valid
     * @throws IllegalArgumentException if iteration count is not valid
     */
    protected void verifyIterationCount() throws IllegalArgumentException {
        super.verifyIterationCount();
        // Caps the count at 24, so the tableau holds at most 25 by 25 entries.
        if (maximalIterationCount > RombergIntegrator.maxIterations) {
            throw new IllegalArgumentException("Iteration upper limit out of [0," + RombergIntegrator.maxIterations + 
                    "] range: " + maximalIterationCount);        
        }
    }
    
    public void setAbsoluteAccuracy(double accuracy) {
        absoluteAccuracy = accuracy;
    }
}
