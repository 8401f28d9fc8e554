/*
 * Force of infection per season reduced by an age-dependent protection share that follows a
 * logistic curve in centred age.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;

public class LambdaFunctionExperimental4 extends UpdateFunction
{
	protected int nrParams = 8;

	@Override
	protected double function(double[] params, HostInterface hostInterface)
	{
		// params[6] and params[7] drive the logistic curve; params[0..5] are the six season
		// values.
		double logit = params[6] + (hostInterface.getCurrentAge() - Center.getData().getMiddleAge()) * params[7];
		double protection = Math.exp(logit) / (1 + Math.exp(logit));

		// With the age at the middle age and params[6] = 0, protection is 0.5 and half the season
		// value remains.
		return params[hostInterface.getSeason()] * (1 - protection);
	}

	@Override
	protected double[] unTransform(double[] transformedParams)
	{
		double[] retval = transformedParams.clone();
		// Only the two protection parameters are logs; the season values are copied as they are.
		retval[6] = Math.log(transformedParams[6]);
		retval[7] = Math.log(transformedParams[7]);
		return retval;
	}

	@Override
	public int getNrParams()
	{
		return nrParams;
	}
}
