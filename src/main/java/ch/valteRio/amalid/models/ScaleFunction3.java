/*
 * Scale with one parameter per age group, chosen from the host's current age by the shared
 * boundary array.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

/**
 * age group dependence of scale
 */
public class ScaleFunction3 extends ScaleFunction
{
	/**
	 * One parameter per boundary except the last; with 4 boundaries there are 3.
	 */
	private int nrParams = Center.getAgeGroupBoundaries().length - 1;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		int lowerIndex = nrParams;

		// Walks down to the highest boundary not above the age; with {0, 5, 15, 100} and age 7 it
		// stops at 1. An age below the first boundary drives the index negative and throws.
		while (hostInterface.getCurrentAge() < Center.getAgeGroupBoundaries()[lowerIndex])
		{
			lowerIndex--;
		}

		// Returns the reciprocal, which ScaleFunction.value inverts, so the scale equals
		// params[lowerIndex].
		return 1 / params[lowerIndex];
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
