package ch.valteRio.amalid.population;

import ch.valteRio.amalid.data.Data;
import ch.valteRio.amalid.util.Center;

public class PopulationFactory {


  /**
   * Reconfigures the global Center state, including a fresh random seed, before choosing the type.
   */
  public static Population getPopulation(int[] config, Data data) {
    Center.configure(config,data);
    return getPopulation();
    
  }

  public static Population getPopulation() {
    // Survival 0 selects OldPopulation; every other value selects IntegrationPop.
    if (Center.getSurvival() == 0) {
      return new OldPopulation();
    }
    return new IntegrationPop();
}
  
  

  // obtain nrParameters (i.e. the number of free parameters for one
  // particular configuration
  public static int getNrParameters(final int[] config, final Data data) {
    Population population = getPopulation(config,data);

    // Evaluating once with dummy parameters sets the number of
    // parameters for the given configuration, which we capture below
    double[] dummy = new double[30];
    // All ones are positive, so getAic() runs the model rather than returning 1e98 early.
    for (int k = 0; k < dummy.length; k++)
      dummy[k] = 1.0;
    population.getAic(dummy, false);
    return Center.getNrParameters();
  }

}
