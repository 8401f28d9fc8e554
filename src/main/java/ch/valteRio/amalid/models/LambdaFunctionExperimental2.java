/*
 * Force of infection as the exponential of a constant plus one sine and one cosine with a period
 * of one year.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

/**
 * annual sinusoidal FOI without yearly trend
 */
public class LambdaFunctionExperimental2 extends UpdateFunction
{
	protected int nrParams = 3;

	@Override
	protected double function(double[] params, HostInterface host)
	{
		// omega makes one full cycle per Center.getLengthOfYear() time units.
		double omega = 2 * Math.PI / Center.getLengthOfYear();
		double time  = host.getTime();

		// At a quarter of a year sin is 1 and cos is 0, so the result is exp(params[0] +
		// params[1]); the exponential keeps it positive.
		return Math.exp(params[0] + params[1] * Math.sin(omega * time) + params[2] * Math.cos(omega * time));
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		double[] retval = {0, 0, 0};

		for (int i = 0; i < nrParams; i++)
		{
			// All three real parameters are logs, so each transformed value must be positive.
			retval[i] = Math.log(transformedParams[i]);
		}

		return retval;

	}
}
