/*
 * Shape function that evaluates the subclass's function on the real parameters, the same result as
 * UpdateFunction.value.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

public abstract class ShapeFunction extends UpdateFunction
{

	@Override
	public double value(HostInterface hostInterface)
	{
		return function(getRealParams(), hostInterface);
	}
}
