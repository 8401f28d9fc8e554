package ch.valteRio.amalid.f77Optimization;

/**
 * The caller reads results back from fs and fjacob, so implementations fill the supplied arrays
 * rather than returning new ones.
 */
public interface Lmder_fcn {
	/**
     * The fcn method calculates the functions or the functions and the Jacobian
     * at the variables vector depending on the iflag flag and saves them in the fs and fjacob arrays.
     * @param m_f Number of functions.
     * @param n_x Number of variables.
     * @param x_vector Variables vector.
     * @param fs Variable which holds functions at x_vector.
     * @param fjacob Variable which holds the Jacobian at x_vector.
     * @param iflag If 1, store or calculate the functions at x_vector in fs. If 2, store or calculate the Jacobian at x_vector in fjacob.
	 */
	void fcn(int m_f, int n_x, double[] x_vector, double[] fs, double[][] fjacob, int[] iflag);
}
