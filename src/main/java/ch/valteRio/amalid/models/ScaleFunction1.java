/*
 * Scale that is one constant parameter, returned unchanged after ScaleFunction's reciprocal.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

public class ScaleFunction1 extends ScaleFunction
{

	protected int nrParams = 1;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		// Returns 1 / params[0], which ScaleFunction.value inverts again, so the scale comes out
		// as params[0].
		return 1 / params[0];
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		double[] retval = {transformedParams[0]};
		return retval;
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}
}
