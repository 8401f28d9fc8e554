package ch.valteRio.amalid.util;

import flanagan.analysis.Stat;
import flanagan.roots.RealRootFunction;

/*
 *   ROOT FINDING FUNCTION
 */

// Class for Student's t CDF
class StudentTfunct implements RealRootFunction {
    
    // User defined parameters used in the method
    public int nu = 0;
    public double cfd = 0.0D;
    
    //Student's t probability function
    public double function(final double x) {
        // Zero where the Student's t CDF with nu degrees of freedom equals cfd, giving the cfd
        // quantile as root.
        return cfd - Stat.studentTcdf(x, nu);
    }
}
