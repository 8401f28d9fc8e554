package ch.valteRio.amalid.data;

/**
 * interface to different input data formats used in AMALID.
 */
public interface Data {
	/**
	 * 
	 * @param host
	 *            the index of the host
	 * @return the age at the end of the last survey for this host.
	 */
	public int getAgeAtEnd(int host);

	/**
	 * 
	 * @param host
	 *            the index of the host
	 * @return the age at the start of the first survey for this host.
	 */
	public int getAgeAtBaseline(int host);

	/**
	 * 
	 * @return the number of surveys done at the most.
	 */
	public int getNrSurveys();

	/**
	 * 
	 * @return the number of hosts in this dataset.
	 */
	public int getNumberOfHosts();

	/**
	 * 
	 * @param host
	 *            the index of the host.
	 * @return the times at which the given host was treated, or null if
	 *         this host was not treated.
	 */
	public double[] getTreatmentTimes(int host);

	public double getLengthOfYear();

	public int getCompId(int host);

	public int getClusterId(int host);

	/**
	 * Counts per detection pattern, indexed by the pattern's bit mask minus one.
	 */
	public double[] getObsPatterns(int host);

	/**
	 * Returns the index of the host with the greatest final age, not the age itself.
	 */
	public int getOldestHost();

	public double getMiddleAge();

	public String getName();

	/**
	 * 
	 * @return the probability that 2 infections have the same marker
	 */
	public double getReinfectionProb();
}
