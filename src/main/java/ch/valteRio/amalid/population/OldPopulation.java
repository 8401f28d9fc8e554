/*
 * evaluate does nothing, so the AIC comes from the freshly reset hosts.
 */
package ch.valteRio.amalid.population;

public class OldPopulation extends Population {

  @Override
  protected void evaluate() {
  }
}
