/*
 * Scale function whose value is the reciprocal of what a subclass's function returns for the real
 * parameters.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

public abstract class ScaleFunction extends UpdateFunction
{

	@Override
	public double value(HostInterface hostInterface)
	{
		return scale(hostInterface);
	}

	private double scale(HostInterface hostInterface)
	{
		// Reads real parameters through getRealParams; a function value of 0 gives Infinity under
		// double division.
		return 1 / function(getRealParams(), hostInterface);
	}
}
