/*
 * Force of infection that grows or shrinks exponentially with the host's current age.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

/**
 * formula lambda=a1*exp(a2*age)
 */
public class LambdaFunctionExperimental1 extends UpdateFunction
{
	protected int nrParams = 2;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		// At age 0 the result is params[0]; each unit of age multiplies it by exp(params[1]).
		return params[0] * Math.exp(params[1] * hostInterface.getCurrentAge());
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		// Only the second parameter is log-transformed; the first passes through unchanged.
		double[] retval = {transformedParams[0], Math.log(transformedParams[1])};
		return retval;
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}
}
