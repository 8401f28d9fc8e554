/*
 * Extends optimization.Uncmin_methods with a vector objective, and a gradient and Hessian written
 * into caller-supplied arrays.
 */
package ch.valteRio.amalid.f77Optimization;

public interface Uncmin_methods extends optimization.Uncmin_methods {
	public double f_to_minimize(double[] x);
	public void gradient(double[] x, double[] gradient);
	public void hessian(double[] x, double[][] hessian);
}
