package ch.valteRio.amalid.host;

import ch.valteRio.amalid.models.UpdateFunctionFactory;
import ch.valteRio.amalid.util.Center;
import ch.valteRio.amalid.util.Pattern;
import ch.valteRio.amalid.util.Util;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.MathException;
import org.apache.commons.math.analysis.UnivariateRealFunction;

/**
 * IntegrationHost
 *
 * Host whose pattern probabilities are obtained by integrating value() over time.
 */
public class IntHost extends BasicHost implements UnivariateRealFunction {
    int patternToSim;
    private double[] treatments;
    /**
     * Field initialisers run after the superclass constructor but before the body below, so the
     * treatment function sees this host before treatments and t are set.
     */
    private double tEfficacy = UpdateFunctionFactory.getTreatmentFunction().value(this);

    /**
     * Creates a new instance of IntegrationHost
     */
    public IntHost(int hostNr) {
        super(hostNr);
        // @TODO: Need to check for treatments out of domain of integration?
        treatments = Center.getData().getTreatmentTimes(hostNumber);
        t = getAgeAtBaseline(); //initializes time
    }

    public void setPatternToSim(int pattern) {
        patternToSim = pattern;
    }

    /**
     * Probability that an infection acquired at the current time ends in the
     * last interval of the pattern, corrected for treatments when enabled.
     * @return probability
     * @throws MathException
     */
    public double getProb() throws MathException {
        double t2 = Pattern.getT2(patternToSim);
        // FTGamma is the chance the infection has already ended by the start of interval t2, and
        // FTDelta the chance it has ended by interval t2 + 1. With t = 1.3 and t2 = 3, the
        // probability is CDF(2.7) - CDF(1.7).
        double FTGamma = Util.getCDF(this, t2 - t);
        double FTDelta;
        if (t2 == Center.getNrSurveyIntervals()) {
            // In the last interval there is no later survey, so all durations reaching t2 count.
            FTDelta = 1;
        } else {
            FTDelta = Util.getCDF(this, t2 - t + 1);
        }
        double prob = FTDelta - FTGamma;
        //if there were treatments between two surveys
        //that intersect the current time integration interval
        if (Center.isDoTreatments() && treatments != null) {
            // A treatment between acquisition and t2 removes a fraction tEfficacy of these
            // infections.
            if (hasTreatment(t, t2)) {
                prob *= 1 - tEfficacy;
            } else if (hasTreatment(t2, t2 + 1)) {
                // A treatment in the interval after t2 also ends infections that would otherwise
                // last beyond t2 + 1.
                prob += (1 - Util.getCDF(this, t2 + 1 - t)) * tEfficacy;
            }
        }
        return prob;
    }

    private boolean hasTreatment(double start, double stop) {
        boolean ret = false;
        if (start > stop) {
            System.err.println("invalid treatment interval specified in Inthost");
            System.exit(1);
        }
        for (int i = 0; i < treatments.length; i++) {
            // The interval is half-open: a treatment exactly at stop does not count.
            if ((treatments[i] >= start) && (treatments[i] < stop)) {
                ret = true;
                break;
            }
        }
        return ret;
    }

    public double value(double time) throws FunctionEvaluationException{
        // getLambda and getProb both read t, so it is set before either is called.
        t = time;
        try {
            return getLambda() * getProb();
        } catch (MathException e) {
            throw new FunctionEvaluationException(time);
        }
    }

    /**
     * Gets the log likelihood for a host.
     * @return The log likelihood.
     */
    @Override
    public double getLogLikelihood() {
        return Pattern.getLogLikelihood(this);
    }
}
