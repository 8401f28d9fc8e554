/*
 * Treatment function with no parameters that returns 0 for every host.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

/**
 * always zero, no parameters
 */
public class TreatmentFunction0 extends UpdateFunction
{

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		return 0;
	}

	@Override
	public int getNrParams()
	{
		// Zero makes init take an empty slice, so the next function's offset is unchanged.
		return 0;
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		return transformedParams;
	}
}
