package ch.valteRio.amalid.host;

/**
 * Interface for the host classes
 */
public interface HostInterface {

    public int getSeason();

    public double getCurrentAge();

    public double getAgeAtBaseline();
    
    public void setAgeAtBaseline(double age);

    public double getLambda();

    public double getScale();

    public double getShape();

    public double getDetect(int patternToSim, double detectionTime);

    public double getLogLikelihood();
    
    /**
     * Implementations shorten simPatterns, so call this only once per evaluation.
     */
    public void finalizeTimeSteps();

    /**
     * Getter for property simPatterns.
     * @return Simulated pattern frequencies.
     */
    public double[] getSimPatterns();

    /**
     * Getter for property obsPatterns.
     * @return Observed pattern frequencies.
     */
    public double[] getObsPatterns();

    /**
     * Getter for current time
     * @return The current time in years
     */
    public double getTime();

    /**
     * Setter for current time 
     * @param time
     */
    public void setTime(double time);

    /**
     * Bounds of the window in which an infection can start the pattern. A window with tAlpha >=
     * tBeta gets probability zero.
     */
    public double getTAlpha(int patternToSim);

    public double getTBeta(int patternToSim);
}
