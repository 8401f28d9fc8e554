package ch.valteRio.amalid.host;

import ch.valteRio.amalid.models.UpdateFunctionFactory;
import ch.valteRio.amalid.util.Center;
import ch.valteRio.amalid.util.Pattern;

import flanagan.integration.DerivFunction;
import flanagan.integration.RungeKutta;

/**
 * SAMA host
 * This class uses the functionality and data structures in BasicHost 
 * as well as systematic method for generation of the log-likelihood
 * of the corresponding model.
 */
public class SamaHost extends BasicHost implements DerivFunction {

    private double[] treatments;
    private double tEfficacy = UpdateFunctionFactory.getTreatmentFunction().value(this);

    /**
     * Creates a new instance of host
     */
    public SamaHost(int hostNr) {
        super(hostNr);
        treatments = Center.getData().getTreatmentTimes(hostNumber);
    }

    @Override
    public double getLogLikelihood() {
        evaluate();
        return Pattern.getLogLikelihood(this);
    }

    /**
     * Evaluates the model
     */
    protected void evaluate() {
        if (Center.isDoTreatments() && treatments != null) {
            // fourth order Runge Kutta
            double n = RungeKutta.fourthOrder(this, -Center.getData().getAgeAtBaseline(hostNumber), 0, 0, 0.01);
            //apply treatment efficacy once if any treatment happened before baseline
            for (int i = 0; i < treatments.length; i++) {
                // Efficacy is applied at most once, however many treatments fall before time 0.
                if (treatments[i] < 0) {
                    n *= 1 - tEfficacy;
                    break;
                }
            }
            // populate the structure used to find the patterns
            this.generateTrueTreatedPatterns(n);
        } else {
            // fourth order Runge Kutta from birth to baseline, starting value 0, step 0.01
            double n = RungeKutta.fourthOrder(this, -Center.getData().getAgeAtBaseline(hostNumber), 0, 0, 0.01);
            // populate the structure used to find the patterns
            this.generateTruePatterns(n);
        }
        // Must come after the patterns are written, because it shifts them down by one index.
        finalizeTimeSteps();
    }

    /**
     * The method that does the actual simulation and writes the data to the
     * structure used for later processing
     * @param n is the frequency at time 0 (= moment of the first bloodsample).
     */
    private void generateTrueTreatedPatterns(double n) {
        // loop through all possible patterns eg 1000, 1001, 1010, ...
        for (int firstPos = 0; firstPos <= Center.getNrSurveyIntervals(); firstPos++) {
            for (int lastPos = firstPos; lastPos <= Center.getNrSurveyIntervals(); lastPos++) {
                // loop through time period
                double freq = 0;
                for (int currentTime = firstPos; currentTime <= lastPos; currentTime++) {
                    //subtract 0.5 as the frequency is assumed to hold at the midpoint of the interval
                    t = currentTime - 0.5;
                    double mu = 1.0 / getScale();
                    double lambda = this.getLambda();
                    // r is the probability to clear an infection after one
                    // year
                    double r = 1 - Math.exp(-mu);
                    //m is the probability to get an infection after one year
                    double m = (lambda/mu) * (1 - Math.exp(-mu));
                    if(currentTime == 0 && currentTime == firstPos){//first sampling time point
                        freq = n;
                    } else {
                        if (currentTime == firstPos) {
                            if (hasTreatment(currentTime - 1, currentTime)) { //if treatment occurs in the preceding interval
                                freq = (lambda/mu)*(1-Math.exp(-0.5*mu))*(1-tEfficacy)*(1-(1-Math.exp(-0.5*mu))) + (lambda/mu)*(1-Math.exp(-0.5*mu));
                            } else {
                                freq = m;
                            }
                        }
                    }
                    if (currentTime > firstPos && currentTime <= lastPos) { //inside the pattern
                        freq *= (1-r);
                    }
                    if (currentTime == lastPos && lastPos < Center.getNrSurveyIntervals()) { //after the active pattern has 1 but ends with 0
                        if (hasTreatment(currentTime, currentTime + 1)) { //if treatment occurs in the following interval
                            freq = freq * (1 - Math.exp(-0.5 * mu)) + freq * (1 - (1 - Math.exp(-0.5 * mu))) * tEfficacy +
                                    freq * (1 - (1 - Math.exp(-0.5 * mu))) * (1 - tEfficacy) * (1 - Math.exp(-0.5 * mu));
                        }else{
                            freq *= r;
                        }
                    }
                }// end for currentTime
                int patternNumber = (int) Math.round(Math.pow(2, Center.getNrSurveyIntervals() - firstPos + 1) - Math.pow(2, Center.getNrSurveyIntervals() - lastPos));
                simPatterns[patternNumber] = freq;
            }// end for lastPos
        }// end for firstPos
    }

    private boolean hasTreatment(int start, int stop) {
        boolean ret = false;

        //@todo: unlike IntHost.hasTreatment(), there is no check that start <= stop
        for (int i = 0; i < treatments.length; i++) { //if treatment occurs in this interval
            if ((treatments[i] >= start) && (treatments[i] < stop)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    /**
     * The method that does the actual simulation and writes the data to the
     * structure used for later processing
     * @param n is the frequency at time 0 (= moment of the first bloodsample).
     */
    protected void generateTruePatterns(double n) {
        // loop through all possible patterns eg 1000, 1001, 1010, ...
        for (int firstPos = 0; firstPos <= Center.getNrSurveyIntervals(); firstPos++) {
            for (int lastPos = firstPos; lastPos <= Center.getNrSurveyIntervals(); lastPos++) {
                // loop through time period
                double freq = 0;
                // Each run of positive surveys from firstPos to lastPos gets one frequency. The
                // loop multiplies one factor per survey.
                for (int currentTime = firstPos; currentTime <= lastPos; currentTime++) {
                    //subtract 0.5 as the frequency is assumed to hold at the midpoint of the interval
                    t = currentTime - 0.5;
                    double mu = 1.0 / getScale();
                    double lambda = this.getLambda();
                    // r is the probability to clear an infection after one
                    // year
                    double r = 1 - Math.exp(-mu);
                    //m is the probability to get an infection after one year
                    double m = (lambda/mu) * (1 - Math.exp(-mu));
                    
                    // A run starting at the first survey uses the equilibrium frequency from the
                    // ODE, not a new infection.
                    if(currentTime == 0 && currentTime == firstPos){//first sampling time point
                        freq = n;
                    } else {
                        if (currentTime == firstPos) {
                            // A run starting later begins with an infection acquired during the
                            // preceding year.
                            freq = m;
                        }
                    }

                    if (currentTime > firstPos && currentTime <= lastPos) { //inside the pattern
                        // Each further positive survey requires surviving another year, a factor
                        // of e^-mu.
                        freq *= (1-r);
                    }
                    if (currentTime == lastPos && lastPos < Center.getNrSurveyIntervals()) { //after the active pattern has 1 but ends with 0
                        // A run ending before the last survey must clear in the following year. A
                        // run reaching the last survey needs no such factor.
                        freq *= r;
                    }

                }// end for currentTime
                // Sets the bits from position firstPos to lastPos, counted from the top. With N =
                // 3, first 1 and last 2 give 8 - 2 = 6, binary 0110. Indices reach 2^(N+1) - 1, so
                // simPatterns must be at least that long.
                int patternNumber = (int) Math.round(Math.pow(2, Center.getNrSurveyIntervals() - firstPos + 1) - Math.pow(2, Center.getNrSurveyIntervals() - lastPos));
                simPatterns[patternNumber] = freq;
            }// end for lastPos
        }// end for firstPos
    }

    /**
     * ODE integration function (derivative function)
     */
    public double deriv(double time, double n) {
        //derivative of the freqs: rate of incoming parasites - clearance
        t = time;
        // Inflow lambda minus clearance at rate 1/scale. With constant rates n levels off at
        // lambda * scale.
        return this.getLambda() - n * (1.0 / getScale());
    }
}
