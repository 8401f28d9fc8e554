/*
 * Shape with one parameter per age group, chosen from the host's current age by the shared
 * boundary array.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

/**
 * age group dependence of shape
 */
public class ShapeFunction3 extends ShapeFunction
{
	private int nrParams = Center.getAgeGroupBoundaries().length - 1;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		int lowerIndex = nrParams;

		// Finds the highest boundary not above the age; with {0, 5, 15, 100} and age 20 it stops
		// at 2. An age below the first boundary drives the index negative and throws.
		while (hostInterface.getCurrentAge() < Center.getAgeGroupBoundaries()[lowerIndex])
		{
			lowerIndex--;
		}

		return params[lowerIndex];
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		return transformedParams.clone();
	}
}
