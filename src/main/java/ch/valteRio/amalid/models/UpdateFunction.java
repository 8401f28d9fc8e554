/*
 * Base for every model function: init copies a slice of the shared transformed-parameter array
 * from Center, and the subclass's unTransform turns it into real parameters. value then applies
 * the subclass's function to those real parameters and a host, so init must run before value.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

import java.util.Arrays;

public abstract class UpdateFunction
{
	private int      offset;
	private double[] transformedParams;
	private double[] realParams;

	public void init(int offset)
	{
		this.offset = offset;
		// Arrays.copyOfRange fills positions beyond the source end with zeros and throws if offset
		// exceeds the source length.
		transformedParams = Arrays.copyOfRange(Center.getTransformedParams(), offset, offset + getNrParams());
		// Some subclasses return the same array from unTransform, so both fields can refer to one
		// array.
		realParams = unTransform(transformedParams);
	}

	public double value(HostInterface hostInterface)
	{
		return function(realParams, hostInterface);
	}

	//This function is defined in the specific function classes
	protected abstract double function(double[] params, HostInterface hostInterface);

	/**
	 * Must return at least getNrParams() entries, because each function indexes into the result
	 * directly.
	 */
	protected abstract double[] unTransform(double[] transformedParams);

	public double[] getTransformedParams()
	{
		return transformedParams;
	}

	public double[] getRealParams()
	{
		return realParams;
	}

	public abstract int getNrParams();
}
