package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

/**
 * season AND age group: one age group has no age-correcting parameter
 */
public class LambdaFunction4 extends UpdateFunction
{
	/**
	 * Six season parameters plus one per age group, minus the group at index length - 2, which has
	 * none.
	 */
	protected int nrParams = 6 + Center.getAgeGroupBoundaries().length - 1 - 1;

	@Override
	protected double function(double[] params, HostInterface h)
	{
		int lowerIndex = Center.getAgeGroupBoundaries().length - 1;
		while (h.getCurrentAge() < Center.getAgeGroupBoundaries()[lowerIndex])
		{
			lowerIndex--;
		}
		double retVal;
		// E.g. with 4 boundaries there are 3 groups and 8 params; params[6] and params[7] serve
		// groups 0 and 1, group 2 uses season only.
		if (lowerIndex == Center.getAgeGroupBoundaries().length - 2)
		{ // exception for this age group: without age dependence
			retVal = Math.exp(params[h.getSeason()]);
		}
		else
		{ // all other age groups: age-dependent
			retVal = Math.exp(params[h.getSeason()]) * Math.exp(params[6 + lowerIndex]);
		}
		return retVal;
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		double[] retVal = transformedParams.clone();
		for (int i = 0; i < nrParams; i++)
		{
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
