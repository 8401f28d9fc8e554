/*
 * Detection probability as a logistic function of the host's age centred on the data's middle age,
 * with two log-transformed parameters.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

/**
 * prob = 1/(1+Exp(-(beta_0+(age-middleAge)*beta_1)))
 */
public class DetFunction2 extends DetFunction
{
	protected int nrParams = 2;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		// When the host's age equals the middle age the logit is just params[0]; with params[0] =
		// 0 the probability is 0.5.
		double logit = params[0] + (hostInterface.getCurrentAge() - Center.getData().getMiddleAge()) * params[1];
		return Math.exp(logit) / (1 + Math.exp(logit));
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		double[] retval = new double[2];
		// Real parameters are logs of the transformed ones, so transformed values must be positive
		// or the logs become NaN or -Infinity.
		retval[0] = Math.log(transformedParams[0]);
		retval[1] = Math.log(transformedParams[1]);
		return retval;
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}
}
