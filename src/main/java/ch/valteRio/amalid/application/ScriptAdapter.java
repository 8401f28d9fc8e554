package ch.valteRio.amalid.application;

import ch.valteRio.amalid.data.Data;
import ch.valteRio.amalid.data.DataKndComplete;
import ch.valteRio.amalid.data.DataReader;
import ch.valteRio.amalid.population.Population;
import ch.valteRio.amalid.population.PopulationFactory;
import ch.valteRio.amalid.util.Center;

/**
 * With this class BeanShell scripts have an interface to execute fitting 
 * routines to AMALID models. 
 * 
 */


public class ScriptAdapter {
    private String data = null;
    Population population;

    /**
     * Define path to Data file
     * @param dataString path to data file
     */
    public void setData(String dataString) {
        data = dataString;
    }

    /**
     * Configure population
     * @param configVector
     */
    public void configure(int[] configVector) {
        Center.configure(configVector);
        Center.setData(getData());
        population = PopulationFactory.getPopulation(configVector, getData());
    }

    /**
     * Return the number of parameters of this configuration
     * @return number of parameters
     */
    public int getNrParameters() {
        // initialize to sensible values
        double[] dummy = new double[30];
        for (int k=0; k<dummy.length; k++) {
        dummy[k] = 0.5;
        }

    	// force parameter counting
        population.getAic(dummy, true);  
        return Center.getNrParameters();
    }

    /**
     * AIC value of the given parameter vector
     * @param startVector
     * @return AIC
     */
    public double value(double[] startVector) {
        return population.getAic(startVector, true);
    }

    /**
     * Retrives the real parameter vector
     * @return real parameters
     */
    public double[] getRealParams() {
        return Center.getRealParams();
    }

    private Data getData() {
        if (data == null) {
            return new DataKndComplete();
        } else {
            return new DataReader(data).getData();
        }
    }


}
