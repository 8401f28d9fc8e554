/*
 * Detection probability as a logistic function of centred age plus a term for the expected time
 * since infection. That term uses the pattern and time stored by DetFunction's three-argument
 * value, together with the host's alpha and beta times for that pattern.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;
import ch.valteRio.amalid.util.Util;

public class DetFunctionExperimental2 extends DetFunction
{

	private int nrParams = 3;

	@Override
	protected double function(double[] params, HostInterface h)
	{
		// super.pattern and super.time hold whatever the last three-argument value call set, so a
		// call through value(host) alone reuses older values.
		double logit = params[0] + (h.getCurrentAge() - Center.getData().getMiddleAge()) * params[1] + params[2] * expAgeOfInfection(h, super.pattern, super.time);

		return Math.exp(logit) / (1 + Math.exp(logit));
	}

	private static double expAgeOfInfection(HostInterface h, int pattern, double detectionTime)
	{
		// mu is a rate, the inverse of the mean that Util.getMean gives for this host at its
		// current time.
		double mu = 1.0 / (Util.getMean(h, h.getTime()));
		double l = (detectionTime - h.getTBeta(pattern));
		double m = h.getTBeta(pattern) - h.getTAlpha(pattern);

		double res;

		// For m > 0 the result simplifies to l + 1/mu - m / (exp(m * mu) - 1): the time from tBeta
		// to detection plus the mean of an exponential with rate mu truncated to [0, m]; for m <=
		// 0 it is 0.
		if (m > 0)
		{
			res = (-1 - l * mu - mu * m + (1 + l * mu) * Math.exp(m * mu)) / (mu * (Math.exp(m * mu) - 1));
		}
		else
		{
			res = 0;
		}


		// Prints host and intermediate values whenever the result is negative, unless mu is
		// exactly 1.
		if (!(mu == 1 || res >= 0))
		{
			System.out.println("-------------------------------------------------------------------------------");
			System.out.println("host age" + h.getCurrentAge() + " scale: " + h.getScale() + " shape: " + h.getShape());
			System.out.println("Pattern: " + pattern + " mu: " + mu + " m: " + m + " l: " + l + " ageOfInf: " + res);
		}

		return res;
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
		retval[0] = Math.log(transformedParams[0]);
		retval[1] = Math.log(transformedParams[1]);
		retval[2] = Math.log(transformedParams[2]);
		return retval;
	}
}
