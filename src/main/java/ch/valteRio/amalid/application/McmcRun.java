package ch.valteRio.amalid.application;

import ch.valteRio.amalid.data.Data;
import ch.valteRio.amalid.population.Population;
import ch.valteRio.amalid.population.PopulationFactory;
import ch.valteRio.amalid.util.Center;

import java.util.Date;

public class McmcRun {

	double TARGACCEPT = 0.23; // target acceptance rate per batch
	McmcChainFile mcmcFile;
	McmcChainFile sigmaFile;

	double[] startVector = null;

	public McmcRun(int[] configVector, Data data, double[] start) {
		if (start == null) {
			startVector = defaultInits();
		} else {
			startVector = start;
		}

		Population population = PopulationFactory.getPopulation(configVector,
				data);
		population.getAic(defaultInits(), false);

		mcmcFile = new McmcChainFile("chain");
		sigmaFile = new McmcChainFile("sigma");
		amcmc(population, Center.getNrParameters(), 5000, 10, true, true, true,
				.1, 1.0, 6, true);
	}

	/**
	 * Function to perform adaptive mcmc on a target function.
	 * 
	 * @param densfn
	 *            the target function
	 * @param K
	 *            dimension of each evaluation argument
	 * @param numBatches
	 *            number of batches
	 * @param batchLength
	 *            number of iterations for each batch
	 * @param logFlag
	 *            TRUE if the block of sampled is to be logged.
	 * @param aicFlag
	 *            TRUE if the AIC is rescaled before use as log density
	 * @param adaptFlag
	 *            TRUE if we want to adapt the sampling parameters.
	 * @param burninFrac
	 *            the fraction of the initial samples which we don't use in the
	 *            estimate.
	 * @param initVal
	 * @param verboseLevel
	 *            control up to what output is generated
	 * @param writeFlag
	 *            if TRUE the next line of the chain is written
	 */
	private void amcmc(Population densfn, int K, int numBatches,
			int batchLength, boolean logFlag, boolean aicFlag,
			boolean adaptFlag, double burninFrac, double initVal,
			int verboseLevel, boolean writeFlag) {
		int[] acount = new int[K];
		double[] t = new double[K];
		double[] realT = new double[K];
		double[] newt = new double[K];
		double[] logsigma = new double[K];

		// print interval in batches
		int PRINTLENGTH = imax(100, numBatches / 1000);
		if (verboseLevel >= 3) {
			PRINTLENGTH = (PRINTLENGTH) / 10;
		}

		Date begintime = new Date();

		if (verboseLevel >= 1) {
			System.out.println("\nStarting adaptive MCMC.\n" + "K = " + K
					+ " numBatches = " + numBatches + " batchLength = "
					+ batchLength + " logFlag = " + logFlag + " adaptFlag = "
					+ adaptFlag + " burninFrac" + burninFrac + "\n");
		}

		int numcounted = 0;
		int numit = 0;

		// initialization
		for (int kk = 0; kk < K; kk++) {
			t = startVector.clone();
			logsigma[kk] = 0;
			newt[kk] = t[kk];
		}
		double curlogdens = targlogdens(t, densfn, logFlag, aicFlag);

		double funcsum = 0;
		double funcest = 0;
		double funcval = 0;

		int functionalready = 0; // 1 iff funcval has been set

		double burnintime = numBatches * batchLength * burninFrac;

		// loop over batches
		int batchnum;
		if (aicFlag) {
			logFlag = true;
		}

		for (batchnum = 1; batchnum <= numBatches; batchnum++) {

			// initialize arrays that count acceptances in this batches
			for (int kk = 0; kk < K; kk++) {
				acount[kk] = 0;
				if (Math.abs(t[kk] - newt[kk]) > 0.01) {
					System.err
							.println("\nERROR: t and newt not synchronised.\n\n");
					System.exit(1);
				}
			}

			// loop over iterations within a batch
			for (int ii = 1; ii <= batchLength; ii++) {
				numit = numit + 1;
				// update each variable in turn
				for (int kk = 0; kk < K; kk++) {

					// generate new coordinate value by adding N(0,sigma^2)
					// where sigma = exp(logsigma)
					newt[kk] = t[kk] + Math.exp(logsigma[kk]) * normal();

					curlogdens = targlogdens(t, densfn, logFlag, aicFlag);
					double newlogdens = targlogdens(newt, densfn, logFlag,
							aicFlag);
					double logalpha = newlogdens - curlogdens;

					if (verboseLevel >= 4) {
						System.out.print("Coord" + kk + " from  " + t[kk]
								+ " to " + newt[kk] + " (ls=" + logsigma[kk]
								+ ", la=" + logalpha + ") is ... ");
					}

					// decide whether to accept or reject new coordinate
					boolean accepted = (Math.log(drand48()) < logalpha);
					if (accepted) {
						t[kk] = newt[kk];
						acount[kk]++;

						realT = Center.getRealParams();

						// current val of function no longer applicable
						functionalready = 0;

						if (verboseLevel >= 4) {
							System.out.println("accepted!\n");
						}
					} else {
						newt[kk] = t[kk];
						if (verboseLevel >= 4) {
							System.out.println("rejected!\n");
						}
					}
				}

				// evaluate function (if t are after burnin)

				if (numit > burnintime) {
					if (functionalready == 0) {
						funcval = Revalfn(densfn, t, aicFlag);
						functionalready = 1;
					}

					if (verboseLevel >= 5) {
						System.out.println("EVALUATING: t[0] = " + t[0]
								+ ", funcval = " + funcval + "\n");
					}

					funcsum = funcsum + funcval;
					numcounted++;
				}

			} // this is the end of 'for (ii in 1:batchLength) { '

			// batch is done
			// compute our current estimate of the function
			funcest = funcsum / numcounted;

			// adapt the coordinate sampling parameters if desired
			if (adaptFlag) {
				for (int jj = 0; jj < K; jj++) {
					if (acount[jj] > batchLength * TARGACCEPT) {
						logsigma[jj] += adaptamount(batchnum);
					} else if (acount[jj] < batchLength * TARGACCEPT) {
						logsigma[jj] += -adaptamount(batchnum);
					}
				}
			}

			if (verboseLevel >= 2 && divisible(batchnum, PRINTLENGTH)) {
				for (int jj = 0; jj < K; jj++) {
					System.out.println("t[" + jj + "]=" + t[jj] + ", ls["
							+ jj + "]=" + logsigma[jj]);
				}

				System.out.println("sq=" + sqnorm(t) + ", funcest= "
						+ funcest);

				Date currtime = new Date();
				System.out.println("(" + batchnum + "/" + numBatches + ", "
						+ numcounted + ", "
						+ (currtime.getTime() - begintime.getTime()) / 1000
						+ " secs)\n");
			}

			if (writeFlag) {
				mcmcFile.append(realT);
				sigmaFile.append(logsigma);
			}

		} // end of batch loop

		Date endtime = new Date();

		if (verboseLevel >= 1) {
			Center.debug("\nFinishing Java function 'amcmc'.  "
					+ "Number of variables = " + K + "\n");
			System.out.println("Did " + numBatches + " batches, "
					+ "each consisting of " + batchLength
					+ " updates of each variable.\n");
			System.out.println("Ellapsed time = "
					+ (endtime.getTime() - begintime.getTime()) / 1000
					+ " seconds.\n\n");
		}
	}

	/**
	 * This defines the amount by which we increment or decrement the logsigma
	 * values for each variable.
	 * 
	 * @param iteration
	 *            the batch number
	 */
	double adaptamount(int iteration) {
		return min(.01, 1 / Math.sqrt(iteration));
	}

	/**
	 * Calculate the AIC of the actual tested population at the given argument
	 * 
	 * @param fn
	 *            the actual of the actual tested Population
	 * @param arg
	 *            the arguments for which to calculate the aic
	 * @param aicFlag
	 *            if set to true, the AIC is rescaled to (-2 * arg.length - AIC) / 2
	 * @return the AIC at argument arg of the actual tested population
	 */
	double Revalfn(Population fn, double[] arg, boolean aicFlag) {
		double res = fn.getAic(arg, Center.getDebugLevel() >= 3);
		if (aicFlag) {
			res = (-2 * (arg.length) - res) / 2;
		}
		return res;
	}

	/**
	 * For simplification
	 * 
	 * @param x
	 *            some double
	 * @return integer which is smaller or equal to x
	 */
	int ifloor(double x) {
		return (int) Math.floor(x);
	}

	/**
	 * Returns the double of xx and yy which is smaller
	 * 
	 * @param xx
	 *            some double
	 * @param yy
	 *            some double
	 * @return the double of xx and yy which is smaller
	 */
	double min(double xx, double yy) {
		if (xx < yy) {
			return xx;
		} else {
			return yy;
		}
	}

	// returns a random draw from the standard normal distribution
	double normal() {
		double R = -Math.log(drand48()); // R is exponential with unit
		// man
		double theta = 2 * Math.PI * drand48();

		return (Math.sqrt(2 * R) * Math.cos(theta));
		// ... or sqrt(2R) sin(theta)
	}

	double targlogdens(double[] t, Population densfn, boolean thelogflag,
			boolean aicFlag) {
		double tmpval;
		tmpval = Revalfn(densfn, t, aicFlag);
		if (thelogflag) {
			return (tmpval);
		} else {
			return (Math.log(tmpval));
		}

	}

	double sqnorm(double[] t) {
		double ss = 0;
		for (int ii = 0; ii < t.length; ii++) {
			ss += t[ii] * t[ii];
		}
		return ss;
	}

	boolean divisible(int n1, int n2) {
		return ((n1 == n2 * (n1 / n2)));
	}

	int imax(int n1, int n2) {
		int result;
		if (n1 > n2) {
			result = n1;
		} else {
			result = n2;
		}
		return result;
	}

	double drand48() {
		return Center.getRand().nextDouble();
	}

	private double[] defaultInits() {
		double[] inits = new double[100];
		for (int i = 0; i < inits.length; i++) {
			inits[i] = 0.5;
		}
		return inits;
	}

}
