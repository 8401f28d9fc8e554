/*
 * Scale as the reciprocal of an exponential function of the host's current age.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

public class ScaleFunction2 extends ScaleFunction
{

	protected int nrParams = 2;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		// The scale becomes 1 / (params[0] * exp(params[1] * age)).
		double inverseScale = params[0] * Math.exp(params[1] * hostInterface.getCurrentAge());
		return inverseScale;
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		double[] retval = new double[getNrParams()];
		retval[0] = transformedParams[0];
		// Multiplying by 0 makes the second real parameter 0 for any positive finite input, so
		// exp(0) = 1 and the scale is 1 / params[0].
		retval[1] = 0 * Math.log(transformedParams[1]);
		return retval;
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}
}
