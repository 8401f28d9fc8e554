/*
 * Force of infection as the exponential of a constant plus yearly and half-yearly sine and cosine
 * terms, giving five parameters.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

/**
 * annual and half-yearly sinusoidal FOI without yearly trend
 */
public class LambdaFunctionExperimental3 extends UpdateFunction
{
	protected int nrParams = 5;

	@Override
	protected double function(double[] params, HostInterface host)
	{
		double omega = 2 * Math.PI / Center.getLengthOfYear();
		double time  = host.getTime();

		// The 2 * omega terms complete two cycles a year; at time 0 every sine is 0, so the result
		// is exp(params[0] + params[2] + params[4]).
		return Math.exp(params[0] + params[1] * Math.sin(omega * time) + params[2] * Math.cos(omega * time) + params[3] * Math.sin(2 * omega * time) + params[4] * Math.cos(2 * omega * time));
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		// Fixed length 5 matches nrParams; the loop fills every slot with a log.
		double[] retval = {0, 0, 0, 0, 0};

		for (int i = 0; i < nrParams; i++)
		{
			retval[i] = Math.log(transformedParams[i]);
		}

		return retval;

	}
}
