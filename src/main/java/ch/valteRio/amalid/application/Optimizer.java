package ch.valteRio.amalid.application;

import ch.valteRio.amalid.data.CompressedData;
import ch.valteRio.amalid.data.Data;
import ch.valteRio.amalid.population.Population;
import ch.valteRio.amalid.population.PopulationFactory;
import ch.valteRio.amalid.util.Center;

import java.util.Arrays;
import java.util.Date;

import optimization.Uncmin_f77;

import org.apache.commons.math.optimization.ConvergenceChecker;
import org.apache.commons.math.optimization.PointCostPair;
import org.apache.commons.math.stat.StatUtils;

public class Optimizer {

	private PointCostPair optimum = new PointCostPair(defaultInits(), 1E98);
	private OutFile outFile;
	private String outFilePrefix = "";
	private String accurateComment = "\nFitting to dataset\n";

	/**
	 * @param arg
	 *            the prefix for all outputfiles
	 */
	public Optimizer(String arg) {
		outFilePrefix = arg;
	}

	/**
	 * @param config
	 *            the configuration vector for the objective function of the
	 *            parameter
	 * @param data
	 *            the input data
	 * @param startVector
	 *            the initial parameter values
	 */
	public void minimize(int[] config, Data data, double[] startVector) {
		if (startVector == null) {
			startVector = defaultInits();
		}
		Population population = PopulationFactory.getPopulation(config, data);

		optimum = new PointCostPair(startVector, population.getAic(
				startVector, false));

		optimum = repeatedFit(config, data, optimum.getPoint(), .1, false,
				accurateComment, Center.getMaxFittingIter());
	}

	/**
	 * This method minimizes the negative Log-Likelihood first on a compressed
	 * Dataset and than on the full Dataset
	 * 
	 * @param config
	 *            configuration vector for the objective function of the
	 *            parameter
	 * @param data
	 *            the input data
	 * @param startVector
	 *            the initial parameter values
	 */
	public void twoStepMinimize(int[] config, Data data, double[] startVector) {
		if (startVector == null) {
			startVector = defaultInits();
		}

		// optimize on a compressed dataset
		optimum = fit(config, new CompressedData(data), startVector, .01,
				false, "\nFitting to compressed dataset\n");

		// optimize on the full dataset
		optimum = repeatedFit(config, data, optimum.getPoint(), .1, false,
				accurateComment, Center.getMaxFittingIter());
	}

	/**
	 * Fits a given objective function to data repeatedly, each time restarting
	 * from the best point found so far, until the cost no longer changes or
	 * the maximal number of iterations is reached.
	 * 
	 * @param config
	 *            the configuration vector of the objective function
	 * @param data
	 *            the dataset to which the objective function should be fitted
	 * @param inits
	 *            initial parameter vector
	 * @param simplexSpread
	 *            passed on to the fitting routine
	 * @param nelderMead
	 *            ignored; the UncMin optimizer is always used
	 * @param comment
	 *            comment that describes the used dataset
	 * @param maxIter
	 *            number of maximal iterations
	 * @return the found optimum (which is not necessarily the global one)
	 */
	public PointCostPair repeatedFit(int[] config, Data data, double[] inits,
			double simplexSpread, boolean nelderMead, String comment,
			int maxIter) {
		PointCostPair retOpt = new PointCostPair(inits, 1E98);
		for (int i = 0; i < maxIter; i++) {
			PointCostPair tempOpt;
			if (retOpt == null) {
				tempOpt = fit(config, data, inits, simplexSpread, false,
						comment);
			} else {
				tempOpt = fit(config, data, retOpt.getPoint(), simplexSpread,
						false, comment);
			}
			if (Math.abs(tempOpt.getCost() - retOpt.getCost()) < .001) {
				outFile.append("\nEncountered Known Maximum. Success!\n");
				retOpt = new PointCostPair(tempOpt.getPoint(), tempOpt
						.getCost());

				break;
			} else if (!(tempOpt.getCost() >= retOpt.getCost())) {
				retOpt = new PointCostPair(tempOpt.getPoint(), tempOpt
						.getCost());

				outFile
						.append("\nMaximum different from last one. Restart recommended.");
			}
		}
		return retOpt;
	}

	/**
	 * Fits given data to a given Objective function using the UncMin
	 * optimizer.
	 * 
	 * @param config
	 *            the configuration vector of the objective function
	 * @param data
	 *            the dataset to which the objective function should be fitted
	 * @param inits
	 *            initial parameter vector
	 * @param simplexSpread
	 *            unused
	 * @param nelderMead
	 *            unused
	 * @param comment
	 *            comment that describes the used dataset
	 * @return the found optimum (which is not necessarily the global one)
	 */
	private PointCostPair fit(int[] config, Data data, double[] inits,
			double simplexSpread, boolean nelderMead, String comment) {
		return uncminFit(config, data, inits, comment);
	}

	private PointCostPair uncminFit(int[] config, Data data, double[] inits,
			String comment) {
		PointCostPair localOptimum = null;
		Population population = PopulationFactory.getPopulation(config, data);

		population.getAic(inits, false);

		outFile = new OutFile(outFilePrefix + "Fitting"
				+ Arrays.toString(config));
		outFile.append("\n" + new Date().toString() + "\n"
				+ Center.getConfigString());
		outFile.append(comment + "using UncMin-Algorithm\n");

		// the optimizer uses 1-based arrays and log-transformed parameters
		double[] vertex = new double[Center.getNrParameters() + 1];
		for (int i = 1; i <= Center.getNrParameters(); i++) {
			vertex[i] = Math.log(inits[i - 1]);
		}

		new Uncmin_f77();

		double[] xpls = new double[vertex.length];
		double[] fpls = new double[vertex.length];
		double[] gpls = new double[vertex.length];
		int[] itrmcd = new int[vertex.length];
		double[][] a = new double[vertex.length][vertex.length];
		double[] udiag = new double[vertex.length];

		Uncmin_f77.optif0_f77(Center.getNrParameters(), vertex, population,
				xpls, fpls, gpls, itrmcd, a, udiag);

		double[] tmp = new double[Center.getNrParameters()];
		for (int i = 1; i <= Center.getNrParameters(); i++) {
			tmp[i - 1] = Math.exp(xpls[i]);
		}
		localOptimum = new PointCostPair(tmp, fpls[1]);
		population.getAic(localOptimum.getPoint(), false);

		outFile.append("\nConfiguration: " + Arrays.toString(config));
		outFile.append("\nTransformed parameters: "
				+ Arrays.toString(Center.getTransformedParams()));
		outFile.append("\nReal parameters: "
				+ Arrays.toString(Center.getRealParams()));
		outFile.append("\nValue: " + localOptimum.getCost());
		outFile.append("\n" + new Date().toString());
		outFile.close();

		return localOptimum;
	}

	/**
	 * A convergence Checker class. A set of points is regarded as converged if
	 * the variance of the cost values around the first one is smaller than
	 * .06 and the difference between the second and the first cost value is
	 * smaller than .001.
	 */
	private class Checker implements ConvergenceChecker {
		public Checker() {

		}

		public boolean converged(PointCostPair[] arg0) {
			double[] costs = new double[arg0.length];
			for (int i = 0; i < arg0.length; i++) {
				costs[i] = arg0[i].getCost();
			}
			if (StatUtils.variance(costs, costs[0]) < 0.06
					&& (costs[1] - costs[0]) < 0.001) {
				return true;
			}
			return false;
		}

	}

	private double[] defaultInits() {
		double[] inits = new double[100];
		for (int i = 0; i < inits.length; i++) {
			inits[i] = 1.0;
		}
		return inits;

	}

	public PointCostPair getOptimum() {
		return optimum;
	}

}
