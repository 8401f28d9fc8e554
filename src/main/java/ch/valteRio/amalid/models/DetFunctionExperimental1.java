/*
 * Detection probability that interpolates linearly between one parameter per age-group boundary,
 * picking the two boundaries around the host's current age.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

public class DetFunctionExperimental1 extends DetFunction
{
	/**
	 * One parameter per boundary, fixed when the object is built from the boundary array in
	 * Center.
	 */
	private int nrParams = Center.getAgeGroupBoundaries().length;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		// Walks down from the last boundary to the highest one not above the age; with boundaries
		// {0, 5, 15, 100} and age 10 it stops at index 1, giving p1 + (p2 - p1) / 10 * 5, the
		// midpoint of p1 and p2.
		int lowerIndex = nrParams - 1;
		while (hostInterface.getCurrentAge() < Center.getAgeGroupBoundaries()[lowerIndex])
		{
			lowerIndex--;
		}

		// linear interpolation: p=p_low+(p_high-p_low)/(age_high-age_low)*(age-age_low)
		return params[lowerIndex] + (params[lowerIndex + 1] - params[lowerIndex]) / (Center.getAgeGroupBoundaries()[lowerIndex + 1] - Center.getAgeGroupBoundaries()[lowerIndex]) * (hostInterface.getCurrentAge() - Center.getAgeGroupBoundaries()[lowerIndex]);
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		double[] retval = new double[nrParams];
		for (int i = 0; i < nrParams; i++)
		{
			// Each transformed value t becomes 1 - exp(-t), keeping non-negative inputs in [0, 1).
			retval[i] = 1 - Math.exp(-transformedParams[i]);
		}
		return retval;
	}


}
