package ch.valteRio.amalid.util;

import flanagan.analysis.Stat;
import flanagan.roots.RealRootFunction;

class LogNormalTwoParFunct implements RealRootFunction {
    
    // User defined parameters used in the method
    public double cfd = 0.0D;       // least squares cumulative probability
    public double mu = 0.0D;        // mean
    public double sigma = 0.0D;     // standard deviation

    public LogNormalTwoParFunct() {}
    
    /**
     * Zero where the log-normal CDF with mu and sigma equals cfd, so a root of this function is
     * the cfd quantile.
     */
    public double function(final double x) {
        return this.cfd - Stat.logNormalCDF(this.mu, this.sigma, x);
    }
}
