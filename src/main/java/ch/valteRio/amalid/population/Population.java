package ch.valteRio.amalid.population;

import ch.valteRio.amalid.f77Optimization.Uncmin_methods;
import ch.valteRio.amalid.host.HostFactory;
import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

import java.util.Arrays;

import org.apache.commons.math.optimization.CostException;
import org.apache.commons.math.optimization.CostFunction;

/**
 * hostPopulation is static, so every instance shares one host array; a getAic() call on one
 * instance replaces the hosts seen by all others.
 */
public abstract class Population implements CostFunction, Uncmin_methods {
    
    // we want only one host[] array for all Populations. Therefor it is static
    protected static HostInterface[] hostPopulation;

    private static boolean verbose = true;
    
    
    public Population() {
        super();
    }

    protected void resetPopulation() {
        hostPopulation = HostFactory.getHostPopulation();
    }
    
    /**
     * Adds the hosts' log-likelihoods and returns -2*l + 2k. Example: hosts at -100 and -50 with k
     * = 4 give 300 + 8 = 308.
     */
    protected double calculateAic() {
        double l = 0;
        double lloghost = 0.0;
        double maxVal = 1e98;

        for (int i = 0; i < hostPopulation.length; i++) {
            lloghost = hostPopulation[i].getLogLikelihood();

            if (lloghost < 0 && lloghost != Double.POSITIVE_INFINITY) {
                l = l + lloghost;
            } else {
                // A host at zero, above zero or NaN ends the sum; l = 1e98 makes the AIC negative,
                // which getAic() then turns into maxVal.
                l = maxVal;
                break;
            }

        }

        return -2 * l + 2 * Center.getNrParameters();
    }
    
    protected abstract void evaluate();
    
    // The cost method of the CostFunction interface. Calls the more general getAIC()
    @Override
    public double cost(double[] params) throws CostException {
        return getAic(params);
    }
    

    // We want to be able to call the this class from other places without having
    // to invoke evaluate() and calculateAIC() all the time, so we provide a method
    // that sets the parameters, runs the model and calculates the AIC in one wrap
    
    public double getAic(double[] params) {
        return getAic(params, true);
    }    
    
    /**
     * Non-positive parameters, failed runs and non-finite or non-positive AIC values all come back
     * as 1e98, so the optimizer sees a poor but finite cost.
     */
    public double getAic(double[] params, boolean verbose) {
        double res = 0;
        double maxVal = 1e98;
        
        if (verbose)
            Center.debugLn("\nInput vector (transformed): "+Arrays.toString(params),2);

        // If any input param is 0 or negative, do not try to do any model
        // calculations but set the result to maximal value instead. This is
        // done to catch ML searches that proceed in obviously non-meaningful
        // (negative) directions. While any negative value could be perfecly
        // valid in this model, it is probably best to protect oneself against
        // this. Note that if this is a problem, one may simply implement and
        // use Center.setParametrInput() directly.
        
        for (int i=0; i<params.length; i++) {
                // Zero is rejected as well as negative values.
                if (params[i] <= 0) {
                    res = maxVal;
                    if (verbose)
                        Center.debugLn("Negative or 0 parameter input encountered. Ignoring result.",2);
                    break;
            }
        }
        
        
        // res is still 0 only when no parameter was rejected.
        if (res == 0) {
            // Everything seems ok with the parameters, go on with running the model
            Center.setParameterInput(params);
            if (verbose)
                Center.debugLn("Input vector (real): "+
                        Arrays.toString(Center.getRealParams()),0);
            resetPopulation();
            evaluate();
            res = calculateAic();
        }
        
        // The negated test also catches NaN, zero and negative results. This message prints at
        // level 0 even when verbose is false.
        if (!(res > 0) || res == Double.POSITIVE_INFINITY ) {
            res = maxVal;
            Center.debugLn("NaN or Positive Infinity encountered. Ignoring result.",0);
        }
        if (verbose)
            Center.debugLn("Value: "+res,0);
    
        return res;
    }
    
    
 
    
    // Some test functions
    
        private double testFunction1(final double[] x){
            double absolute = 0;
            for (int i = 0; i < x.length; i++){
              absolute += x[i]*x[i];
            }
            return absolute;
          }
        
        private double testFunction2(final double[] x){
          double absolute = 1;
          for (int i = 0; i < x.length; i++) {
            absolute += x[i] * x[i];
          }
          return -Math.pow(Math.sin(Math.sqrt(absolute)),2)/absolute;
        }
    
        private double testFunction3MVNormal(final double[] x) {
            Center.setParameterInput(x);
            // These are scaled versions of Gaussian bell curves
            double l1 =
                    Math.exp(-Math.pow(x[0] - 10, 2) / 2) / (2*Math.PI);
            double l2 =
                    Math.exp(-Math.pow(x[1] - 10, 2) / 2) / (2*Math.PI);
            double x3untrans = Math.exp(Math.exp(x[2]) / (1 - Math.exp(x[2])));
            double l3 = Math.exp(-Math.pow(x3untrans - 0.5, 2) / 2)/ (2*Math.PI);

            return -2 * (Math.log(l1) + Math.log(l2) + Math.log(l3)) + 6; 
          }

    
    // Implementing Uncmin_methods
    public double f_to_minimize(final double[] x) {
        // Index 0 of x is skipped. Taking exp keeps parameters positive, e.g. x = {_, 0, ln 2}
        // gives {1, 2}; very negative entries underflow to 0 and getAic() rejects them.
        final double[] vec = new double[x.length - 1];

        for (int i = 0; i < vec.length; i++) {
            vec[i] = Math.exp(x[i + 1]);
        }
        return getAic(vec);
    }

    // compute gradient, 1st partial derivatives
    public void gradient(final double[] x, final double[] g) {}
    

    // compute hessian, 2nd partial derivatives
    public void hessian(final double[] x, final double[][] h) {}
}
