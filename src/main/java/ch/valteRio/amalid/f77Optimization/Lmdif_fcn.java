package ch.valteRio.amalid.f77Optimization;

/**
 * Same contract as Lmder_fcn but without a Jacobian, so only function values are written into fs.
 */
public interface Lmdif_fcn {
	/**
     * The fcn method calculates the functions at the variables vector 
     * depending on the iflag flag and saves them in the fs array.
     * @param m_f Number of functions.
     * @param n_x Number of variables.
     * @param x_vector Variables vector.
     * @param fs Variable which holds functions at x_vector.
     * @param iflag If 1, store or calculate the functions at x_vector in fs.
     */
	void fcn(int m_f, int n_x, double[] x_vector, double[] fs, int[] iflag);
}
