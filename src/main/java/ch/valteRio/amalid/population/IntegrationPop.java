/*
 * Integrates each host of the shared population with one HostIntegrator, then finalizes its time
 * steps; the base class fills that array before calling evaluate.
 */
package ch.valteRio.amalid.population;

import ch.valteRio.amalid.host.HostIntegrator;
import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.host.IntHost;

public class IntegrationPop extends Population {
 
  @Override
  protected void evaluate() {
    
    HostIntegrator hi = new HostIntegrator();
    
    for (HostInterface h : hostPopulation)   {

      try {
        hi.evaluate((IntHost) h);
        h.finalizeTimeSteps();
      } catch (Exception e) {
        System.err.println("\nEncountered " + e.toString() + " during numerical integration." +
            " Lossfunction value should become max value (FIXME: that may not always be the case)." +
            " Check that we are not near the maximum\n");
        // The loop stops at the first exception, so the hosts after the failing one are not
        // integrated.
        break;
      } 
    }
  }
  
}
