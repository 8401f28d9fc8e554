package ch.valteRio.amalid.util;

import cern.jet.random.Exponential;
import cern.jet.random.engine.DRand;

import ch.valteRio.amalid.data.Data;
import ch.valteRio.amalid.data.DataKndComplete;
import ch.valteRio.amalid.models.UpdateFunctionFactory;

import flanagan.math.PsRandom;

import java.util.Date;

/**
 * Holds configuration, data and random generators as static state shared by the whole program;
 * configure() sets it and initializes Pattern, whose arrays stay null until then.
 */
public class Center {
    
    // Messages with a level up to debugLevel are printed
    private static int debugLevel = 3;

    private static final int historyHorizon = 30;
    
    // What is the maximum number of fitting iterations that we may ever need?
    private static final int maxFittingIter = 5;
    
    // What is the precision of the stochastic fitting algorithm
    // TODO: Make a check that we reached that precision, and if not, increase popsize,
    // or invoke a mechanism that asks the prevalence data more careful questions
    private static final double absPrecision = 0.0001;
    
    // The data the model is fitted to
    private static Data data = new DataKndComplete();
    
    private static int nrOfSurveys;

    private static int nrSeasons;
    
    private static double lengthOfYear;
    
    /**
     * Must stay consistent with ageSteps: the running sums of the steps 30, 30, 60, 120, 120, 360
     * give these boundaries up to 720.
     */
    private static int[] ageGroupBoundaries = {0, 30, 60, 120, 240, 360, 720};
    
    private static double[] ageSteps = {30.0, 30.0, 60.0, 120.0, 120.0, 360.0};
    
    private static int[] config;
    
    // Number of configuration parameters expected by configure()
    private static final int nrConfigParams = 6;
    
    // Are we fitting age-groups individually?
    private static boolean doByGroups = false;
    
    // Are we doing with-treatment or without-treatment configurations?
    private static boolean doTreatments = false;
    
    // Are we doing with-marker-negative or without-marker-negative?
    private static boolean doMarkerPatterns = false;
    
    // Are we using the stochastic implementation?
    private static boolean isStochastic = false;
    
    // TODO: What is this replications thing? Wild bootstrap? Change name?
    private static int replications = 1;
    
    private static int survival;
    
    private static int lambdaFunction;

    private static int scaleFunction;
    
    private static int shapeFunction;
    
    private static int sensitivityFunction;
    
    private static int treatmentFunction;
    
    private static double[] transformedParams;
    
    // The seed that is set in configure() and used to initialize
    // the random number generators
    private static int seed;
    
    // The random number generator we use for almost everything
    public static DRand twister;
    
    // The object of drawing exponentially distributed random numbers
    public static Exponential exponential;
    
    private static RandWrapper psRandom;

    public Center() {
        super();
    }

    
    

    public static void configure(int[] configParams, Data data) {
        setData(data);
        configure(configParams);
    }

    
    /**
     * Expects exactly six values in the order survival, lambda, scale, shape, sensitivity,
     * treatment function; any other length ends the JVM with status 1.
     */
    public static void configure(int args[]) {

        if (args.length != nrConfigParams) {
            System.err
                    .println("ERROR: Wrong number of configuration parameters.");
            System.exit(1);
        }

        // The array is kept by reference, so later changes by the caller show through
        // getConfigVector().
        config = args;  // Making sure we save a copy of the config
        
        //initialize random number generator twister
        seed = new Date().hashCode();
        
        // The random generators needed in the code are initialized here
        // to protect against the different call sequences (one modality
        // calling before the other one, without receiving an initialized
        // random generator!)
        twister = new DRand(seed);
        //TODO: Discuss placement of these here, and if this is the appropriate way to seed
        // the generator
        exponential = new Exponential(0,twister);
        psRandom = new RandWrapper(seed);
        
        //TODO: give these a look, perhaps some conditions
        Center.setLengthOfYear(data.getLengthOfYear());
        Center.setNrOfSurveys(data.getNrSurveys());
        if (data.getNrSurveys() == data.getLengthOfYear()) {
            // nrSeasons changes only when the survey count equals the year length; otherwise it
            // keeps its previous value, 0 at start.
            Center.nrSeasons = data.getNrSurveys();
        }
        
        Center.setSurvival(args[0]);
        Center.setLambdaFunction(args[1]);
        Center.setScaleFunction(args[2]);
        Center.setShapeFunction(args[3]);
        Center.setSensitivityFunction(args[4]);
        Center.setTreatmentFunction(args[5]);
        // Pattern.init() sizes its tables from getNrSurveys(), so it must follow setNrOfSurveys().
        Pattern.init();
        Util.init();
    }
    
    
    // Prints a line at debug level 0
    public static void debug(String in) {
        debugLn(in,0);
    }
    
    // Prints the line if verbosityLevel does not exceed debugLevel
    public static void debugLn(String in, int verbosityLevel) {
        // Lower levels are more important: with the default debugLevel 3, levels 0 to 3 print.
        if (debugLevel >= verbosityLevel) {
            System.out.println(in);
        }
    }
    
    /**
     * Same filter as debugLn() but prints without a line break.
     */
    public static void debug(String in, int verbosityLevel) {
        if (debugLevel >= verbosityLevel) {
            System.out.print(in);
        }
    }
    
    // Returns the midpoint of the age step containing t
    public static double discreteAge(final double t) {
        // Example: t = 45 passes the first step's sum 30 and stops at 60, giving 60 - 15 = 45; t =
        // 0 gives 15. Ages above 360, and NaN, end at the last step's midpoint 540.
        double res = Double.NaN;
        double sum = 0;
    
                
        if (t < 0){
            System.err.println("Center.discreteAge() called with negative argument ("+t+"). Exiting.");
            System.exit(1);
        }
        
        for (int i=0; i<ageSteps.length; i++){
            sum += ageSteps[i];
            if (t <= sum){
                res = sum - ageSteps[i]/2;
                break;
            }
        }
        // above for loop. This if clause sets to the latest age band to true
        // latest configured age if age was higher than latest defined agestep
        if (res > 0)
            ;
        else 
            res = (sum - ageSteps[ageSteps.length-1]/2);
        return res;
    }
    
    public static Exponential getExponential() {
        return exponential;
    }
    
    public static int getNrParameters() {
        return UpdateFunctionFactory.getNrParameters();
    }


    /**
     * The array is kept by reference. A failure in UpdateFunctionFactory.init() is thrown on, so
     * no model runs with the parameters of an earlier call.
     */
    public static void setParameterInput(final double[] x) {

        //Keep a hold of this for some debugging
        transformedParams = x;

        try {
            UpdateFunctionFactory.init();
        }
        catch(Exception e) {             
            throw new IllegalStateException("model functions could not be set up", e);
        }
    }
    
    public static double[] getTransformedParams() {
        return transformedParams;
    }
    
    public static double[] getRealParams () {
        return UpdateFunctionFactory.getRealParams();
    }
    
    public static Data getData() {
        return data;
    }
    
    public static int getReplications() {
        return replications;
    }
    
    public static void setReplications(final int rep) {
        replications = rep;
    }
    
    public static int getSurvival() {
        return survival;
    }
    
    public static void setSurvival(final int svl) {
        survival = svl;
    }
    
    public static int getLambdaFunction() {
        return lambdaFunction;
    }
    
    public static void setLambdaFunction(final int lfunction) {
        lambdaFunction = lfunction;
    }
    
    public static int getScaleFunction() {
        return scaleFunction;
    }

    public static void setScaleFunction(final int scaleFunction) {
        Center.scaleFunction = scaleFunction;
    }
    
    public static int getSensitivityFunction() {
        return sensitivityFunction;
    }
    
    public static void setSensitivityFunction(final int sFunction) {
        sensitivityFunction = sFunction;
    }
    
    public static DRand getRand() {
        return twister;
    }
    
    public static void setRand(DRand x) {
        // exponential was built on the generator present at configure() and keeps drawing from it.
        twister = x;
    }
    
    public static String getConfigString() {
        StringBuffer sb = new StringBuffer();
        
        sb.append("\nSettings@\n");
        sb.append("survival: "+survival+"\n");
        sb.append("lambdaFunction: "+lambdaFunction+"\n");
        sb.append("scaleFunction: "+scaleFunction+"\n");
        sb.append("shapeFunction: "+shapeFunction+"\n");
        sb.append("sensitivityFunction: "+sensitivityFunction+"\n");
        sb.append("treatmentFunction: "+treatmentFunction+"\n");
        
        return sb.toString();
    }
    
    public static int getNrSurveyIntervals() {
        return nrOfSurveys-1;
    }
    
    public static void setNrOfSurveys(int nrOfSurveys) {
        Center.nrOfSurveys = nrOfSurveys;
    }

    public static PsRandom getPsRandom() {
        // Same object as getRandWrapper() returns.
        return psRandom;
    }
    
    public static RandWrapper getRandWrapper() {
        return psRandom;
    }

    public static void setRandWrapper(final RandWrapper psRandom) {
        Center.psRandom = psRandom;
    }

    public static int getNrConfigParams() {
        return nrConfigParams;
    }

    public static int getShapeFunction() {
        return shapeFunction;
    }

    public static void setShapeFunction(final int shapeFunction) {
        Center.shapeFunction = shapeFunction;
    }
    
    public static void setData (Data data) {
        Center.data = data;
    }
    
    public static int[] getAgeGroupBoundaries() {
        return ageGroupBoundaries;
    }
    
    public static int getMaxFittingIter() {
        return maxFittingIter;
    }
    
    // Number of surveys, i.e. the number of survey intervals plus one
    public static int getNrSurveys() {
        // Adds back the 1 removed by getNrSurveyIntervals(), so this equals nrOfSurveys.
        return (getNrSurveyIntervals() + 1);
    }
    
    public static int[] getConfigVector() {
        return config;
    }

    public static int getHistoryHorizon() {
        return historyHorizon;
    }

    public static boolean isDoByGroups() {
        return doByGroups;
    }

    public static void setDoByGroups(boolean b) {
        doByGroups = b;
    }

    public static double getLengthOfYear() {
        return lengthOfYear;
    }

    protected static void setLengthOfYear(double lengthOfYear) {
        Center.lengthOfYear = lengthOfYear;
    }

    public static int getNrSeasons() {
        return nrSeasons;
    }

    public static boolean isDoTreatments() {
        return doTreatments;
    }

    public static void setDoTreatments(boolean b) {
        doTreatments = b;

    }
    
    private static void setTreatmentFunction(int i) {
        treatmentFunction = i;
    }
    
    public static int getTreatmentFunction() {
        return treatmentFunction;
    }

    public static boolean isDoMarkerPatterns() {
        return doMarkerPatterns;
    }

    public static void setDoMarkerPatterns(boolean b) {
        doMarkerPatterns = b;
    }

    public static void setDebugLevel(int dbLevel) {
        debugLevel = dbLevel;
    }

    public static double getAbsPrecision() {
        return absPrecision;
    }
    
    public static boolean isStoc () {
        return isStochastic;
    }
    
    public static void setStochastic(boolean b) {
        isStochastic = b;
    }

    public static int getDebugLevel() {
        return debugLevel;
    }
}
