/*
 * Shape as an exponential function of the host's current age with two parameters.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

public class ShapeFunction2 extends ShapeFunction
{

	protected int nrParams = 2;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		// At age 0 the shape is params[0]; each unit of age multiplies it by exp(params[1]).
		double shape = params[0] * Math.exp(params[1] * hostInterface.getCurrentAge());
		return shape;
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		double[] retval = new double[getNrParams()];
		retval[0] = transformedParams[0];
		// Multiplying by 0 makes the second real parameter 0 for any positive finite input, so the
		// shape reduces to params[0].
		retval[1] = 0 * Math.log(transformedParams[1]);
		return retval;
	}
}
