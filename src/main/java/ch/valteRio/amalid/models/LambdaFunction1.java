/*
 * Force of infection that is one constant parameter, the same for every host.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

/**
 * constant lambda
 */
public class LambdaFunction1 extends UpdateFunction
{
	protected final int nrParams = 1;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		return params[0];
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		// Returns the same array object, so the real and transformed parameter arrays are one
		// array.
		return transformedParams;
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}
}
