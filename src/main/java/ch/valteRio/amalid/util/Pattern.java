package ch.valteRio.amalid.util;

import ch.valteRio.amalid.host.HostInterface;

import java.util.ArrayList;

/**
 * A pattern number encodes one host's survey results in binary, first survey as the most
 * significant bit; with 3 surveys, 6 is 110, positive at surveys 0 and 1.
 */
public class Pattern {

    // It basically comes down to this setting. What is the probability that
    // a ringtest shows a false marker negative?
    private static final double specificity = 0.99999;

    
    private static int nrPatterns;
    private static int[][] binaryArray;
    private static ArrayList<Integer> truePatterns;
    
    private static int[] t1;
    private static int[] t2;
    
    private static int[] powersOfTwo;

    
    public static void init() {
        
        powersOfTwo = new int[Center.getNrSurveys()];
        
        /* First we generate the binary version of all possible patterns
         * (and save in an int array */
        
        /* 2 ^ nrOfSurveys is the nr of different possible patterns of one single
         * host (eg: 000, 100, 010, 110, ...) */
        nrPatterns = (int) Math.pow(2, Center.getNrSurveys());
        
        
        binaryArray = new int[nrPatterns][Center.getNrSurveys()];
        
        // The valid marker patterns are saved into an arrayList
        // this is a true subset of all patterns
        truePatterns = new ArrayList<Integer>();
     
        // t1 is the first positive, t2 the last positive survey
        t1 = new int[nrPatterns];
        t2 = new int[nrPatterns];
        
        
        /*** Some patterns are never measured assuming a false-negative rate
               of 0, if a false-negative rate of 1 is possible (which I doubt),
               the code should be fixed. All patterns that are formed by 
               longitudinally disconnected infections are removed (sorry for
               the harsh language).
               
               This shit is faulty as soon as there can be a pattern like
               101 that comes from a true 100 via a false-negative rate of 1.
               Here it corresponds to an infection from the first dosis that
               stays positive by some random chance for three consecutive 
               surveys ***/

        
        for (int i=0; i<powersOfTwo.length; i++) {
            powersOfTwo[i] = (int) Math.pow(2, i);
        }
                
        // Stepping through all possible patterns
        
        for (int i=1; i<nrPatterns; i++) {
            
            // i starts at 1, so the all-negative pattern 0 is never processed; its binaryArray row
            // stays all zeros.
            int[] binary = new int[Center.getNrSurveys()];
            int remainder = i;
            
            // Conversion of the pattern number to binary values
            for (int j=Center.getNrSurveys()-1; j>=0; j--){
                // Example with 3 surveys and i = 5: 5 - 4 sets binary[0], 1 - 2 is negative so
                // binary[1] is 0, and 1 - 1 sets binary[2], giving 101.
                if( remainder-(int) Math.pow(2, j) >= 0)
                {
                    binary[Center.getNrSurveys()-j-1] = 1;
                    remainder -= (int) Math.pow(2, j);
                }
                else
                    binary[Center.getNrSurveys()-j-1] = 0;
            }
            
            // i is at least 1, so at least one bit is set and both values are overwritten.
            int tOne = Center.getNrSurveys();
            int tTwo = Center.getNrSurveys();
            
            boolean truePattern = true;
            
            // Stepping through all the Surveys for a specific pattern
            // save the first and the last appearance of a 1
            for (int j=0; j<Center.getNrSurveys(); j++) {
                if (binary[j] == 1)
                    if (tOne > j)    // find the first appearance of one
                        tOne = j;
                if (j>=tOne) {
                    if (binary[j] == 1)
                        tTwo = j;   // find the last appearance of one
                }
            }
            
            // The nrOf positives before must be bigger than the nrof 
            // negatives before the first positive and so on
            if (i<Math.pow(2, Center.getNrSurveys()-tOne)-1 
                    - (Math.pow(2, Center.getNrSurveys()-tTwo)-1))
            {
                // The bound 2^(n-t1) - 2^(n-t2) is the pattern with ones from t1 to t2 - 1, so
                // only patterns whose positives form one unbroken run pass. With 3 surveys, 101 is
                // below its bound 6 and fails; the kept patterns are 1, 2, 3, 4, 6 and 7.
                truePattern =  false;
            }
            
            
            // Check if that ring-test sequence stems from the same host
            // then we consider it valid
            if (truePattern ) {
              truePatterns.add(i);
              // t1 and t2 are filled only for kept patterns; other entries stay 0.
              t1[i] = tOne;
              t2[i] = tTwo;
            }
            
            // Keep the binary version of each pattern
            for (int k=0; k<Center.getNrSurveys(); k++) { 
                binaryArray[i][k] = binary[k];
            }
        }
        return;
    }
    
    
    /**
     * Product over surveys: specificity where both are negative, 1 - specificity for an observed
     * positive over a true negative, and the host's detection probability or its complement where
     * the true result is positive.
     */
    public static double probThatObsFromTrue(int obsPattern, int truePattern, HostInterface host) {
        
        double prob = 1.0;
        
        for (int i = 0; i < Center.getNrSurveys(); i++) {
            if (binaryArray[obsPattern][i] == 0) {
                if (binaryArray[truePattern][i] == 0) {
                    prob *= specificity;
                } else {
                    prob *= (1D - host.getDetect(truePattern, i));
                }
            } else if (binaryArray[truePattern][i] == 0) {
                prob *= 1D - specificity;
            } else {
                prob *= host.getDetect(truePattern, i);
            }
        }
        return prob;
    }

    // Do the statistics I think it might be good to do all calculation within
    // getLogLikelihood and do NOT use these objects for anything but iterating
    // over them effectively and READING values.
    public static double getLogLikelihood(HostInterface host) {
        
        // obsPatterns and the simulated arrays hold pattern p at index p - 1, since pattern 0 has
        // no slot.
        double[] obsPatterns = host.getObsPatterns();
        
        double [] simPatterns;
        
        if (Center.getData().getReinfectionProb() > 0 && Center.isDoMarkerPatterns() ) {
            // If we run markerPattern mode, generate the simulated marker patterns
            simPatterns = getSimMarkerPatterns(host.getSimPatterns());
        }
        else {
            simPatterns = host.getSimPatterns();
        }
        
        // This is the simulated pattern we obtain from the model
        // After convolution with the error matrix. They are expected
        // to correspond to obsPatterns, but the real implementation would
        // be computationally more expensive than the approximation done below
        double[] simObsPatterns = new double[nrPatterns];
                
        // In marker mode every nonzero pattern can be a true pattern, not only the unbroken runs
        // in truePatterns.
        if (Center.getData().getReinfectionProb() > 0 && Center.isDoMarkerPatterns() ) {
            // We need to step over all patterns again to make sure we have
            // simObsPatterns properly set.
            for (int obsPattern = 1; obsPattern < nrPatterns; obsPattern++) {
                for (int truePattern = 1; truePattern < nrPatterns; truePattern++) {
                    simObsPatterns[obsPattern] +=
                        simPatterns[truePattern - 1]
                                * probThatObsFromTrue(obsPattern, truePattern,
                                        host);
                }
            }
        }
        else {
            for (int obsPattern = 1; obsPattern < nrPatterns; obsPattern++) {

                for (int truePattern : truePatterns) {
                    simObsPatterns[obsPattern] +=
                        simPatterns[truePattern - 1]
                                    * probThatObsFromTrue(obsPattern, truePattern,
                                            host);
                }
            }
        }
        
        
        
        
        
        // We calculate the logLikelihood and then we can return it

        double res = 0.0D;
        
        
        
        // Poisson log-likelihood without the log(k!) term. A zero expectation with a nonzero count
        // gives negative infinity, and a positive sum is possible when expectations exceed 1;
        // getAic() turns both into 1e98.
        for (int o=1; o<nrPatterns; o++) {
            // FIXME!!! Strange, there are surely slots in the arrays that
            // we really do not want to compute, as they have very low probability.
            // However, some do, and this causes the exceptions in the log calc
            // This is a not too good hack to check that no such problems occur
            
            
            if (simObsPatterns[o] == 0 && obsPatterns[o-1] == 0) {
                ;
            }
            else {
                // Reached unless both values are zero; skipping that case avoids 0 * log(0), which
                // is NaN.
                res = res - simObsPatterns[o] + obsPatterns[o-1]* Math.log(simObsPatterns[o]);
            }
        }
        
        return res;
        
    }
    
    // The idea of the getSimMarkerPatterns algorithm is based on the 
    // assumption that for example 010 uniquely represents the infection
    // profile of a host. Now there is a problem, a similar profile or
    // a person that was infected between the first and second survey, namely
    // 100 might come from that same host.
    
    // If we notice specific patterns like 100 after an a priori
    // suspicious pattern like 010, we cannot decide for sure if the '1' is 
    // in the same pattern or in a similar pattern (001) which in terms of 
    // the optimizing violates the assumption of independent sequences.
    // Hence we have to mitigate the problem to the best of our knowledge.
    private static double[] getSimMarkerPatterns(double[] simPatterns) {
        
        // Each pair of kept patterns takes simPatterns[i] * simPatterns[j] * prob from both
        // sources and adds it once to the union slot, so the total falls by that amount per pair.
        // Changes are added at the end, so every pair reads the unmodified input and pair order
        // does not matter.
        double markerPatterns[] = new double[simPatterns.length];
        
        // This problem arises also for the expected value of the TRUE DISTRIBUTION
        // Notably this is a different thing, however with similar characteristics.
        
        // We will therefor take source sink and list: In analogy to the way
        // With which we explained our urn-model to detect people.
        
        double prob = Center.getData().getReinfectionProb(); 

        
        /*
         * s o u r c e   s i n k
         */
        
        
        // The idea: Not every pattern can be both a sink and a source.
        // Hence at the end of all the shit, it could be that one pattern has
        // to refill people into multiple sources to which it is a sink as well.
        
        // We make a list of possible sinks (where is no assumption that 
        // the number of sinks are aligned for different sources.
                
        for (int x = 0; x < truePatterns.size(); x++) {
            for (int y = x+1; y < truePatterns.size(); y++) {
                
                
                // the indices of the sources
                int i = truePatterns.get(x) - 1;
                int j = truePatterns.get(y) - 1;
                
                // union pattern index results from boolean OR operation of the two sources
                int c = getUnionPatternNr(i + 1, j + 1) - 1;
    
                double lossGain = simPatterns[i] * simPatterns[j] * prob;
                
                // we lose the same mass from each source we have added to the 
                // composite. We do not want to loose mass (unless there are zeros)
                
                markerPatterns[i] -= lossGain;
                markerPatterns[j] -= lossGain;
                markerPatterns[c] += lossGain;
                
            }
        }

        
        /*
         * apply the accumulated changes to the simulated patterns
         */


        for (int i=0; i<markerPatterns.length; i++) {
            markerPatterns[i] = simPatterns[i] + markerPatterns[i];
        }

        return markerPatterns;
    }
    
    
    
    /**
     * Returns the number whose bits are the OR of patterns a and b; with 3 surveys, 4 (100) and 1
     * (001) give 5 (101).
     */
    private static int getUnionPatternNr(int a, int b) {
        double patternIndex = 0;
        
        for (int i=0; i<Center.getNrSurveys(); i++) {
            if (binaryArray[a][i] == 1 || binaryArray[b][i] == 1) {
                patternIndex += powersOfTwo[Center.getNrSurveys()-1-i];
            }
        }
        return (int)patternIndex;
    }
    
    
    
    /*
     * Accessors
     */

    public static double getT1(int i)
    {
        return t1[i];
    }
    
    public static double getT2(int i)
    {
        return t2[i];
    }
    
    
    /*
     * Getters
     */
    
    public static ArrayList<Integer> getTruePatterns() {
        return truePatterns;
    }
    
}
