/*
 * Force of infection as a product of a base factor, a season factor and an age-group factor, each
 * the exponential of a parameter.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

/**
 * season AND age group: lambda = exp(base) * exp(season) * exp(age group)
 */
public class LambdaFunction3 extends UpdateFunction
{

	/**
	 * One base, six season and one age-group parameter per boundary except the last; with 4
	 * boundaries that is 10.
	 */
	protected int nrParams = 7 + Center.getAgeGroupBoundaries().length - 1;

	@Override
	protected double function(double[] params, HostInterface h)
	{
		int lowerIndex = Center.getAgeGroupBoundaries().length - 1;
		while (h.getCurrentAge() < Center.getAgeGroupBoundaries()[lowerIndex])
		{
			lowerIndex--;
		}

		// Layout is params[0] base, params[1..6] seasons 0 to 5, params[7 + k] age group k; the
		// product equals exp of the sum of the three.
		return Math.exp(params[0]) * Math.exp(params[h.getSeason() + 1]) * Math.exp(params[7 + lowerIndex]);
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		double[] retVal = transformedParams.clone();
		for (int i = 0; i < nrParams; i++)
		{
			// Every parameter is a log of its transformed value, so all transformed values must be
			// positive.
			retVal[i] = Math.log(retVal[i]);
		}
		return retVal;
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}
}
