/*
 * Shape that is one constant parameter with no transformation.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

public class ShapeFunction1 extends ShapeFunction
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
		// Copies only the first value into a new array, leaving the source array untouched.
		double[] retval = {transformedParams[0]};
		return retval;
	}


}
