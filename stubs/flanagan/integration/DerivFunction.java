package flanagan.integration;

/**
 * Stand-in for Flanagan's Java Scientific Library (flanagan.integration.DerivFunction), which no
 * registry serves: the derivative dy/dx of a first-order ordinary differential equation.
 */
public interface DerivFunction {
	double deriv(double x, double y);
}
