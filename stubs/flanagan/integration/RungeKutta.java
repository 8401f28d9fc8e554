package flanagan.integration;

/**
 * Stand-in for Flanagan's Java Scientific Library (flanagan.integration.RungeKutta), which no
 * registry serves: the classic fourth-order Runge-Kutta method.
 */
public class RungeKutta {

	/**
	 * Integrates dy/dx = g.deriv(x, y) from (x0, y0) to xn in steps of h (evened out so that the
	 * last one ends at xn) and returns y at xn.
	 */
	public static double fourthOrder(DerivFunction g, double x0, double y0, double xn, double h) {
		int n = (int) Math.ceil(Math.abs(xn - x0) / Math.abs(h) - 1e-9);
		double step = n == 0 ? 0 : (xn - x0) / n;
		double y = y0;
		for (int i = 0; i < n; i++) {
			double x = x0 + i * step;
			double k1 = step * g.deriv(x, y);
			double k2 = step * g.deriv(x + step / 2, y + k1 / 2);
			double k3 = step * g.deriv(x + step / 2, y + k2 / 2);
			double k4 = step * g.deriv(x + step, y + k3);
			y += (k1 + 2 * k2 + 2 * k3 + k4) / 6;
		}
		return y;
	}
}
