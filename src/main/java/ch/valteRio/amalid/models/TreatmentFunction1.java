/*
 * Treatment function that is one constant, mapped into a probability range.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

public class TreatmentFunction1 extends UpdateFunction
{

	protected int nrParams = 1;


	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{

		return params[0];
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		// A transformed value t becomes 1 - exp(-t); t = 0 gives 0 and large t approaches 1.
		double[] retval = {1 - Math.exp(-transformedParams[0])};
		return retval;
	}


}
