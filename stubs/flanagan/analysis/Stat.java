package flanagan.analysis;

import org.apache.commons.math.MathException;
import org.apache.commons.math.distribution.TDistributionImpl;
import org.apache.commons.math.special.Erf;
import org.apache.commons.math.special.Gamma;

/**
 * Stand-in for Flanagan's Java Scientific Library (flanagan.analysis.Stat), which no registry
 * serves: only the members amalid calls, computed from the textbook formulas. In every call mu is
 * the location, sigma or beta the scale and gamma the shape.
 */
public class Stat {

	public static double exponentialCDF(double mu, double sigma, double x) {
		return x < mu ? 0.0 : 1.0 - Math.exp(-(x - mu) / sigma);
	}

	public static double exponentialPDF(double mu, double sigma, double x) {
		return x < mu ? 0.0 : Math.exp(-(x - mu) / sigma) / sigma;
	}

	public static double weibullCDF(double mu, double sigma, double gamma, double x) {
		return x < mu ? 0.0 : 1.0 - Math.exp(-Math.pow((x - mu) / sigma, gamma));
	}

	public static double weibullPDF(double mu, double sigma, double gamma, double x) {
		if (x < mu) {
			return 0.0;
		}
		double z = (x - mu) / sigma;
		return gamma / sigma * Math.pow(z, gamma - 1.0) * Math.exp(-Math.pow(z, gamma));
	}

	public static double weibullMean(double mu, double sigma, double gamma) {
		return mu + sigma * Math.exp(Gamma.logGamma(1.0 + 1.0 / gamma));
	}

	public static double logNormalCDF(double mu, double sigma, double x) {
		if (x <= 0) {
			return 0.0;
		}
		try {
			return 0.5 * (1.0 + Erf.erf((Math.log(x) - mu) / (sigma * Math.sqrt(2.0))));
		} catch (MathException e) {
			return Double.NaN;
		}
	}

	public static double logNormalPDF(double mu, double sigma, double x) {
		if (x <= 0) {
			return 0.0;
		}
		double z = (Math.log(x) - mu) / sigma;
		return Math.exp(-0.5 * z * z) / (x * sigma * Math.sqrt(2.0 * Math.PI));
	}

	public static double logNormalMean(double mu, double sigma) {
		return Math.exp(mu + sigma * sigma / 2.0);
	}

	public static double gammaPDF(double mu, double beta, double gamma, double x) {
		if (x < mu) {
			return 0.0;
		}
		double z = (x - mu) / beta;
		return Math.exp((gamma - 1.0) * Math.log(z) - z - Gamma.logGamma(gamma)) / beta;
	}

	public static double gammaMean(double mu, double beta, double gamma) {
		return mu + gamma * beta;
	}

	/** CDF of the minimum-type Gumbel law at x. */
	public static double gumbelMinProbCDF(double mu, double sigma, double x) {
		return 1.0 - Math.exp(-Math.exp((x - mu) / sigma));
	}

	/** Probability of the minimum-type Gumbel law between lower and upper. */
	public static double gumbelMinCDF(double mu, double sigma, double lower, double upper) {
		return gumbelMinProbCDF(mu, sigma, upper) - gumbelMinProbCDF(mu, sigma, lower);
	}

	public static double gumbelMinPDF(double mu, double sigma, double x) {
		double z = (x - mu) / sigma;
		return Math.exp(z - Math.exp(z)) / sigma;
	}

	public static double studentTcdf(double x, int nu) {
		try {
			return new TDistributionImpl(nu).cumulativeProbability(x);
		} catch (MathException e) {
			return Double.NaN;
		}
	}
}
