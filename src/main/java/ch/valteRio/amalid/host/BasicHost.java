package ch.valteRio.amalid.host;

import ch.valteRio.amalid.models.DetFunction;
import ch.valteRio.amalid.models.UpdateFunctionFactory;
import ch.valteRio.amalid.util.Center;
import ch.valteRio.amalid.util.Pattern;

/**
 * BasicHost is the superclass of the classes IntHost, SamaHost and MonteCarloHost.
 * It holds all the common functionality.
 */
public abstract class BasicHost implements HostInterface {

    protected int hostNumber;//to know which host this is.
    /**
     * Array which stores the calculated probabilities to make each
     * pattern to which the current time exactly belongs.
     */
    protected double[] simPatterns =
            new double[(int) Math.pow(2, Center.getNrSurveys())];//preallocate the length of this array here.
    /**
     * The current time of this host.
     *
     * Note: It is changed while the model is evaluated (e.g. by deriv() when
     * called from RungeKutta), and the update functions read it through this host.
     */
    protected double t;
    /**
     * Age of this host at which the first blood sample was taken (baseline survey)
     */
    private double ageAtBaseline;
    /**
     * Static, so every constructor overwrites it and all hosts share one value.
     */
    private static double timeShift;
    /**
     * Creates a new instance of host
     */
    public BasicHost(int hostNr) {
        hostNumber = hostNr;
        // A large offset of whole season cycles, so it leaves the season in getSeason unchanged.
        timeShift = Center.getNrSeasons() * Math.pow(Center.getNrSurveys(),10);
        ageAtBaseline = Center.getData().getAgeAtBaseline(hostNumber);
    }

    /**
     * This method returns tAlpha, which is the beginning of time interval in which
     * the specified pattern is active.
     * @param patternToSim
     * @return tAlpha
     */
    public double getTAlpha(int patternToSim) {
        double t1 = Pattern.getT1(patternToSim); // patterns are defined after of time intervals
        double birthTime = - ageAtBaseline;
        double tAlpha;
        // A pattern whose first interval is 0 is open to the past, so it starts at birth or at the
        // history horizon, whichever is later. For example, baseline age 5 and horizon 10 give
        // tAlpha = -5.
        if (t1 == 0) {
            tAlpha = Math.max(birthTime, -Center.getHistoryHorizon());
        } else {
            // Otherwise the pattern can only start in the year before t1.
            tAlpha = t1 - 1;
        }
        return tAlpha;
    }

    /**
     * This method returns tBeta, which is the end of time interval in which the specified pattern
     * is active. tBeta is simply defined by t1.
     * @param patternToSim
     * @return tBeta
     */
    public double getTBeta(int patternToSim) {
        return Pattern.getT1(patternToSim);
    }

    /**
     * This method should be called only once from subclass at end of evaluate method.
     */
    public void finalizeTimeSteps() {
        // Index 0 is dropped, so after this call index i-1 holds pattern i. A second call would
        // shorten the array again.
        double[] trunc = new double[(int) Math.pow(2, Center.getNrSurveys()) - 1];
        //extract the truly interesting patterns (remove the 0 pattern, it's not used).
        for (int i = 1; i < Math.pow(2, Center.getNrSurveys()); i++) {
            trunc[i - 1] = simPatterns[i];
        }
        simPatterns = trunc;
        //reset time for next invocation of evaluate()
        t  = Center.getNrSurveyIntervals()/2;
    }

    /**
     *
     * @return pattern-independent season depending on the time.
     */
    public int getSeason() {
        return Math.floorMod(Math.round(t  - 0.5 + timeShift), Center.getNrSeasons());
    }

    /**
     * @return force of infection.
     */
    public double getLambda() {
        return UpdateFunctionFactory.getLambdaFunction().value(this);
    }

    /**
     * @return mean infectious period in years.
     */
    public double getScale() {
        return UpdateFunctionFactory.getScaleFunction().value(this);
    }

    /**
     * @return Erlang shape parameter (excluding individual effects).
     */
    public double getShape() {
        return UpdateFunctionFactory.getShapeFunction().value(this);
    }

    public double getDetect(int pattern, double time) {
        // The factory result is cast, so a detection function of any other type throws
        // ClassCastException here.
        DetFunction d = (DetFunction) UpdateFunctionFactory.getDetFunction();
        return d.value(this, pattern, time);
    }

    public double[] getObsPatterns() {
        return Center.getData().getObsPatterns(hostNumber);
    }

    public double[] getSimPatterns() {
        return simPatterns;
    }

    protected void setSimPatterns(double[] patterns) {
        simPatterns = patterns;
    }

    public abstract double getLogLikelihood();

    public int getHostNumber() {
        return hostNumber;
    }

    public double getCurrentAge() {
        double age = t  + getAgeAtBaseline();
        // A negative age ends the whole process rather than throwing.
        if (age < 0) {
            System.err.println("Negative age of a host occured");
            System.exit(1);
        }
        return age;
    }

    public double getTime(){
        return t;
    }

    public void setTime(double time){
        t = time;
    }

    public double getAgeAtBaseline() {
        return ageAtBaseline;
    }

    public void setAgeAtBaseline(double age) {
        ageAtBaseline = age;
    }
}
