/*
 * Detection function that stores the pattern and time of each call in fields before evaluating
 * through value(host), so subclasses such as DetFunctionExperimental2 can read them; the
 * three-argument value must be the entry point for them to be current.
 */
package ch.valteRio.amalid.models;

import ch.valteRio.amalid.host.HostInterface;

public abstract class DetFunction extends UpdateFunction
{
	protected int pattern;
	protected double time;

	public double value(HostInterface host, int pattern, double time)
	{
		this.pattern = pattern;
		this.time = time;
		return value(host);
	}


}
