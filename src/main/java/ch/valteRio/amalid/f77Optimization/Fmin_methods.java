/*
 * Callback that maps one double to one double, named as the function to minimize.
 */
package ch.valteRio.amalid.f77Optimization;

public interface Fmin_methods {
	public double f_to_minimize(double value);
}
