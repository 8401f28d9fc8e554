package flanagan.roots;

/**
 * Stand-in for Flanagan's Java Scientific Library (flanagan.roots.RealRootFunction), which no
 * registry serves: a real function whose roots are sought.
 */
public interface RealRootFunction {
	double function(double x);
}
