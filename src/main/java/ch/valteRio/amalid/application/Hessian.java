/*
 * Estimates a numerical matrix of second partial derivatives of a population's cost at a given
 * point, inverts it and takes the square root of each diagonal entry of the inverse as a standard
 * error. The constructor runs the whole calculation, so the getters return finished results
 * afterwards. Each derivative evaluates the population cost at shifted arguments and then reads
 * the resulting real parameters from Center. Differences are therefore divided by steps in
 * real-parameter space, not by the raw delta.
 */
package ch.valteRio.amalid.application;

import cern.colt.matrix.DoubleMatrix2D;
import cern.colt.matrix.impl.DenseDoubleMatrix2D;
import cern.colt.matrix.linalg.Algebra;

import ch.valteRio.amalid.population.Population;
import ch.valteRio.amalid.util.Center;

import org.apache.commons.math.optimization.CostException;
import org.apache.commons.math.optimization.CostFunction;

/**
 * Calculates the inverse hessian matrix of a given objective function.
 * 
 */
public class Hessian {
	private final static String separator = "\n--------------------------------------------------------------";
	private static final double defaultDelta = 0.001;
	private Population pop;
	private DoubleMatrix2D hessian;
	private DoubleMatrix2D inverseHessian;
	private double[] sE;
	private double delta;

	public Hessian(Population population, double[] x) {
		this(population, x, defaultDelta);
	}

	public Hessian(Population p, double[] optimum, double delta) {
		this.delta = delta;
		pop = p;
		calculate(optimum);
	}

	private void calculate(double[] params) {
		int n = params.length;
		hessian = new DenseDoubleMatrix2D(n, n);
		for (int i = 0; i < n; i++) {
			for (int j = 0; j < n; j++) {
				if (j < i) {
					// The matrix is symmetric, so the entry for j < i is copied from (j, i), which
					// an earlier row has already computed.
					hessian.setQuick(i, j, hessian.getQuick(j, i));
				} else {

					Center.debugLn(separator, 0);
					Center.debugLn("Calculating negative derivative of objective function with respect to variables "
							+ i + " and " + j + "\n", 0);

					try {
						hessian.setQuick(i, j, secondPartialDerivative(pop, i,
								j, params, delta));
					} catch (CostException e) {
						System.err
								.println("Calculation of Hessian Matrix failed");
						e.printStackTrace();
					}

					Center.debugLn("i,j= " + i + " " + j + " -d2f/dxdy= "
							+ hessian.get(i, j), 0);
				}
			}
		}
		inverseHessian = new Algebra().inverse(hessian);

		sE = new double[hessian.columns()];
		for (int i = 0; i < hessian.columns(); i++) {

			// A negative diagonal entry in the inverse gives NaN here.
			sE[i] = Math.sqrt(inverseHessian.getQuick(i, i));

		}
	}

	private double secondPartialDerivative(CostFunction f, int i, int j,
			double[] args, double delta) throws CostException {
		// The arguments are cloned so that the caller's optimum array is never shifted.
		double[] localArg = args.clone();

		localArg[j] -= delta;
		// This cost call is made only so that Center updates its real parameters, from which the
		// shifted y1 is read.
		pop.cost(localArg);
		double y1 = Center.getRealParams()[j];
		localArg[i] -= delta;
		double f1 = .5 * pop.cost(localArg);
		double x1 = Center.getRealParams()[i];
		localArg[i] += 2.0 * delta;
		double f2 = .5 * pop.cost(localArg);
		double x2 = Center.getRealParams()[i];
		// This is a central difference in coordinate i at the lowered j. The costs are halved, so
		// with x2 - x1 = 0.002 and f2 - f1 = 0.004, deriv1 is 0.002 / 0.002 = 1.
		double deriv1 = (f2 - f1) / (x2 - x1);

		Center.debugLn("deriv1,f1,f2,x1,x2,y1: " + deriv1 + "," + f1 + ", "
				+ f2 + "," + x1 + "," + x2 + ", " + y1 + "\n", 2);

		localArg = args.clone();

		localArg[j] += delta;
		pop.cost(localArg);
		double y2 = Center.getRealParams()[j];
		localArg[i] -= delta;
		f1 = .5 * pop.cost(localArg);
		x1 = Center.getRealParams()[i];
		localArg[i] += 2.0 * delta;
		f2 = .5 * pop.cost(localArg);
		x2 = Center.getRealParams()[i];
		double deriv2 = (f2 - f1) / (x2 - x1);

		Center.debugLn("deriv2,f1,f2,x1,x2,y2: " + deriv2 + "," + f1 + ", "
				+ f2 + "," + x1 + "," + x2 + ", " + y2 + "\n", 2);

		// Dividing the change between the two first derivatives by the real-space step in j gives
		// the mixed second derivative.
		double derivative = (deriv2 - deriv1) / (y2 - y1);
		Center.debugLn("Derivative (deriv2 - deriv1)/(y2-y1) = " + derivative,
				1);

		Center.debugLn(separator, 1);

		return derivative;
	}

	public DoubleMatrix2D getHessianMatrix() {
		return hessian;
	}

	public DoubleMatrix2D getInverseHessian() {
		return inverseHessian;
	}

	public double[] getSE() {
		return sE;
	}
}
