/*
 * Callback that maps one double to one double, named as the function to zero.
 */
package ch.valteRio.amalid.f77Optimization;

public interface Fzero_methods {
	public double f_to_zero(double x);
}
