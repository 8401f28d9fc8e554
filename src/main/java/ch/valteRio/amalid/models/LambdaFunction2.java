/*
 * Force of infection with one parameter per season, picked by the host's season index.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

/**
 * season dependent: one parameter per season
 */
public class LambdaFunction2 extends UpdateFunction
{
	protected int nrParams = 6;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		// Six parameters, so getSeason must return 0 to 5; any other value throws
		// ArrayIndexOutOfBoundsException.
		return params[hostInterface.getSeason()];
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		return transformedParams.clone();
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}
}
