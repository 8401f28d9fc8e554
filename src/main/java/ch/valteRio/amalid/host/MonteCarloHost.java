package ch.valteRio.amalid.host;

import ch.valteRio.amalid.util.Center;
import ch.valteRio.amalid.util.Pattern;
import ch.valteRio.amalid.util.Util;

import java.util.ArrayList;

import org.apache.commons.math.MathException;

/**
 * MonteCarlo Host
 * This class evaluates the survival model using Monte Carlo integration, by generating samples.
 * These samples are then weighed and the expected value is computed to obtain the integral. The variance and
 * standard error is used to determine when enough samples are generated to approximate the integral with the 
 * desired accuracy.
 */
public class MonteCarloHost extends BasicHost {

    private final double quartileTime = 40.; //the quartile time of p-f state lasting

    private final double desiredRelVar = 5.;  //the desired standard deviation over mean ratio to obtain 

    private final int maxNrSamples = 1000;  //the maximum number of samples

    /**
     * Creates a new instance of MonteCarlo Host
     */
    public MonteCarloHost(int hostNr) {
        super(hostNr);
    }

    /**
     * This method evaluates the model using Monte Carlo integration
     */
    private void evaluate() throws MathException {
        ArrayList<Integer> truePatterns = Pattern.getTruePatterns();
        for (Integer pattern : truePatterns) {
            double infectionPeriod = getTBeta(pattern) - getTAlpha(pattern);

            //exponentially distributed backwards in time --> and time is measured in years, so return in years
            double rate = Math.log(4) / quartileTime;

            // The probability mass of the exponential within the window, used to truncate sampling
            // to the window.
            double cdfInfPeriod = 1 - Math.exp(-rate * infectionPeriod);
            double [] funcVals = new double[maxNrSamples];
            double [] inversePdfs = new double[maxNrSamples];

            double stdErrSquared = Double.MAX_VALUE;
            double sumWeighedEstimates = 0;
            double sumInvDensities = 0;
            double mean = 0;
            // At least 5 samples are drawn. Sampling then continues while stdErrSquared/mean
            // exceeds desiredRelVar.
            for (int sample = 0; ((sample < 5) || ((stdErrSquared/mean) > desiredRelVar)); sample++) {
                // Failing to converge within maxNrSamples ends the whole process.
                if (sample >= maxNrSamples) {
                    System.err.println("Max Nr of samples (" + maxNrSamples + ") is not enough to calculate likelihood with the desired accuracy. "
                                       + "Increase constant maxNrSamples");
                    System.err.println("Host " + hostNumber + " pattern " + pattern + " infectionPeriod " + infectionPeriod + " sample " + sample
                                       + " mean " + mean + " stdErrSquared " + stdErrSquared);
                    System.exit(1);
                }

                double expSample = 0;

                // using transformation method
                if (infectionPeriod > 1) {
                    // determine time point of sample & pdf of sample
                    expSample = -Math.log(1 - cdfInfPeriod * Center.getRand().nextDouble()) / rate;
                    // The weight is 1/pdf of the truncated density, cdfInfPeriod / (rate *
                    // exp(-rate * x)).
                    inversePdfs[sample] = cdfInfPeriod / (rate * Math.exp(-rate * expSample)); //inverse pdf
                    // The sample is measured backwards from tBeta, so recent start times are drawn
                    // more often.
                    t = getTBeta(pattern) - expSample;
                } else {// infection period of at most 1 year: uniform sampling
                    // For a uniform density on the window, 1/pdf equals the window length.
                    inversePdfs[sample] = infectionPeriod;
                    t = getTAlpha(pattern) + Center.getRand().nextDouble() * infectionPeriod;
                }

                double prob = 0.;
                if (Pattern.getT2(pattern) == Center.getNrSurveyIntervals()){
                    // No later survey, so the infection only needs to last past t2.
                    prob = 1 - Util.getCDF(this, Pattern.getT2(pattern) - t);  //get probability to be Active at final timepoint of samples                    
                }else{
                    // Clearance time is drawn uniformly within the year after t2. prob is its
                    // density at the sampled duration.
                    double clearance = (Pattern.getT2(pattern) + Center.getRand().nextDouble());     //clearance time is uniform within the interval after t2
                    prob = Util.getPdf(this, clearance - t);
                }

                funcVals[sample] = getLambda() * prob * infectionPeriod;

                // put the samples & inverse pdf's & others together
                sumWeighedEstimates += funcVals[sample] * inversePdfs[sample] ;
                sumInvDensities += inversePdfs[sample];
                // This is a weighted mean, with each sample weighted by its inverse density.
                mean = sumWeighedEstimates / sumInvDensities;

                //compute unbiased standard error for given sample (outcomes, weights) up till now
                double sumSquaredWeights = 0;
                double unBiasedVariance = 0;
                for (int i = 0; i <= sample; i++) {
                    sumSquaredWeights += Math.pow(inversePdfs[i] / sumInvDensities, 2);
                    unBiasedVariance += inversePdfs[i] * Math.pow(funcVals[i] - mean, 2) / sumInvDensities;
                }
                unBiasedVariance /= 1 - sumSquaredWeights;
                stdErrSquared = unBiasedVariance / (sample + 1);

            }

            // The pattern index is the original one, so simPatterns must still be full length
            // here.
            simPatterns[pattern] = mean;

            // An empty window still runs the sampling loop, and the result is then discarded as
            // zero.
            if (infectionPeriod == 0) {
                simPatterns[pattern] = 0;
            }
        }
        super.finalizeTimeSteps();
    } // end Evaluate()

    private double[] toDoubleArray(ArrayList<Double> lst) {
        double[] arr = new double[lst.size()];
        for (Double i : lst) {
            arr[lst.indexOf(i)] = i.doubleValue();
        }
        return arr;
    }

    /**
     * not used
     *
     *
     * @param patternToSim
     * @return
     * @throws org.apache.commons.math.MathException
     */
    private double getProb(int patternToSim) throws MathException {
        double t2 = Pattern.getT2(patternToSim);
        double FTGamma = Util.getCDF(this, t2 - t);
        double FTDelta;
        if (t2 == Center.getNrSurveyIntervals()) {
            FTDelta = 1;
        } else {
            FTDelta = Util.getCDF(this, t2 - t + 1);
        }
        return FTDelta - FTGamma;
    }

    /**
     * Evaluates the model by integrating each pattern for this host
     * and returns the log likelihood.
     */
    @Override
    public double getLogLikelihood() {
        try {
            evaluate();
        } catch (MathException e) {
            e.printStackTrace();
            // A failed evaluation gives a NaN log likelihood instead of propagating the exception.
            return Double.NaN;
        }
        return Pattern.getLogLikelihood(this);
    }

    public double getTime() {
        return t;
    }

    /**
     * This always rereads the data, so setAgeAtBaseline has no effect on what this returns.
     */
    @Override
    public double getAgeAtBaseline() {
        return Center.getData().getAgeAtBaseline(hostNumber);
    }

    public double getAgeAtEnd() {
        return Center.getData().getAgeAtEnd(hostNumber);
    }
}
