/*
 * Computes survival-distribution values for a host: the CDF, the density and the mean at a time t.
 * Each method picks the distribution from the integer code returned by Center.getSurvival() and
 * builds it from the host's scale and shape. The lognormal and gamma CDFs reuse two shared static
 * distribution objects, whose parameters are overwritten on each call.
 */
package ch.valteRio.amalid.util;

import ch.valteRio.amalid.host.HostInterface;

import flanagan.analysis.Stat;

import java.util.HashMap;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.GammaDistributionImpl;
import org.apache.commons.math.distribution.NormalDistributionImpl;

public class Util {
	
	private static HashMap<String, Double> cDFs;
	
	/**
	 * Created with NaN parameters, so they are only usable after calculateCDF sets their
	 * parameters from a host.
	 */
	private static GammaDistributionImpl gamma = new GammaDistributionImpl(Double.NaN, Double.NaN);
	private static NormalDistributionImpl normal = new NormalDistributionImpl(Double.NaN, Double.NaN);

	
	public static void init() {
		
		cDFs = new HashMap<String, Double>();
	}
	
	// get the CDF of the host's survival distribution at time t.
	public static double getCDF(HostInterface h, double t) throws MathException {
		return calculateCDF(h, t);
	}
	
	/**
	 * Codes 0 and 1 both give the exponential CDF with the host's scale. Unknown codes return NaN.
	 */
	public static double calculateCDF(HostInterface h, double t) throws MathException {

		switch (Center.getSurvival()) {
		case 0: // exponential
			return Stat.exponentialCDF(0.0, h.getScale(), t);
		case 1: // linear
			return Stat.exponentialCDF(0.0, h.getScale(), t);
		case 2: // Weibull
			return Stat.weibullCDF(0.0, h.getScale(), h.getShape(), t);
		case 3: // lognormal
			// lognormal CDF computed as the normal CDF of log(t)
			normal.setMean(Math.log(h.getScale()));
			normal.setStandardDeviation(h.getShape());
			return normal.cumulativeProbability(Math.log(t));
		case 4: // Gumbel
			// The min-Gumbel CDF at t, with location log(scale) and spread shape, is divided by 1
			// minus its value at zero.
			return Stat.gumbelMinCDF(Math.log(h.getScale()), h.getShape(), 0.0, t)/(1.0 - Stat.gumbelMinProbCDF(Math.log(h.getScale()), h.getShape(), 0.0));
		case 5: // gamma
			gamma.setAlpha(h.getShape());
			gamma.setBeta(h.getScale());
			return gamma.cumulativeProbability(t);
		default:
			return Double.NaN;
		}
	}
	
	/**
	 * Sets the host's time to t to read the scale and shape in effect then, and restores the old
	 * time afterwards.
	 */
	public static double getMean(HostInterface h, double t) {
		
		double tempT = h.getTime();
		h.setTime(t);
		double scale = h.getScale();
		double shape = h.getShape();
		h.setTime(tempT);

		switch (Center.getSurvival()) {
		case 0: // exponential
			return scale;
		case 1: // linear
			return scale;
		case 2: // Weibull
			return Stat.weibullMean(0, scale, shape);
		case 3: // lognormal
			return Stat.logNormalMean(Math.log(scale), shape);
		case 5: // gamma
			return Stat.gammaMean(0, scale, shape);
		case 4: // Gumbel
			// Code 4 ends the process, so the return below it never runs.
			System.err.println("Gompertz survival discontinued.");
			System.exit(1);
			return Stat.gammaMean(0, scale, shape);
		default:
			return -1E12;
		}
	}
	
	public static double getPdf(HostInterface hostInterface, double t) {
		switch (Center.getSurvival()) {
		case 0: // exponential
			return Stat.exponentialPDF(0.0, hostInterface.getScale(), t);
		case 1: // linear
			return Stat.exponentialPDF(0.0, hostInterface.getScale(), t);
		case 2: // Weibull
			return Stat.weibullPDF(0.0, hostInterface.getScale(), hostInterface.getShape(), t);
		case 3: // lognormal
			return Stat.logNormalPDF(Math.log(hostInterface.getScale()), hostInterface.getShape(), t);
		case 5: // gamma
			return Stat.gammaPDF(0, hostInterface.getScale(), hostInterface.getShape(), t);
		case 4: // Gumbel
			return Stat.gumbelMinPDF(Math.log(hostInterface.getScale()), hostInterface.getShape(), t)/(1.0 - Stat.gumbelMinProbCDF(Math.log(hostInterface.getScale()), hostInterface.getShape(), 0.0));
		default:
			// Unknown codes return -1E12, as in getMean, where calculateCDF returns NaN.
			return -1E12;
		
		}
	}
}
