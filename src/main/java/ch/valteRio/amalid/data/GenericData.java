/*
 * Holds one dataset of hosts indexed from zero, filled through its setters and read through the
 * Data interface. The host count is the length of the age array, so ages must be set before any
 * per-host query. Pattern counts, survey count and the host-number-to-id map are set separately
 * and must match that index. Treatment lookups go from host index to id through the id map, then
 * from id to times.
 */
package ch.valteRio.amalid.data;

import java.util.Map;

/**
 * Data storage class. Cluster informations and Compound data not yet used. 
 
 */
public class GenericData implements Data {
	private String name;
	private int[] ageAtEnd;
	private int[][] hostTimesWithPattern;
	/**
	 * Keyed by host id, not host number; it starts null, so setTreatmentTimes must be called
	 * before getTreatmentTimes.
	 */
	private Map<String /*id*/, double[] /*times*/> treatmentTimes = null;
	private int nrSurveys;
	private double lengthOfYear;
	private double middleAge; 
	private double reinfectionProb;
	private Map<Integer /*hostNr*/, String /*id*/> hostNrs;
	
	
	public int getAgeAtEnd(int i) {
		return ageAtEnd[i];
	}
	public int getClusterId(int i) { 
		// Ends the whole process instead of returning a value.
		System.err.println("Clusters not implemented");
		System.exit(1);
		return 0;
	}
	public int getCompId(int i) { 
		System.err.println("Compounds not implemented");
		System.exit(1);
		return 0;
	}
	public int getNumberOfHosts() {
		return ageAtEnd.length;
	}
	public double[] getObsPatterns(int host) {
		// The row length is 2^(nrSurveys+1)-1, for example 15 for 3 surveys; the int counts are
		// copied into a new double array.
		double[] patterns = new double[(int) Math.pow(2, nrSurveys +1) -1];
		for (int i = 0; i < (int) Math.pow(2, nrSurveys +1) -1; i++)
			patterns[i] = hostTimesWithPattern[host][i];
		return patterns;
	}
	
	public int getOldestHost() {
		int oldest = 0;
		for (int i = 0; i < this.getNumberOfHosts(); i++) {
			// With <=, ties go to the later index: ages {5, 9, 9} give host 2.
			if (this.getAgeAtEnd(oldest) <= this.getAgeAtEnd(i))
				oldest = i;
		}
		return oldest;
	}
	protected void setAgeAtEnd(int[] i){
		ageAtEnd = i;
	}
	protected void setHostTimesWithPattern(int [][] hostTimesWithPattern) {
		this.hostTimesWithPattern = hostTimesWithPattern;
	}

	public int getNrSurveys() {
		return nrSurveys;
	}
	protected void setNrSurveys(int nrSurveys) {
		this.nrSurveys = nrSurveys;
	}

	public int getAgeAtBaseline(int i) {
		// For example, age 10 at the end with 3 surveys gives 8.
		return this.getAgeAtEnd(i) - this.getNrSurveys() + 1;
	}
	
	public double getLengthOfYear() {
		return lengthOfYear;
	}
	
	public double[] getTreatmentTimes(int host) {
		// An empty map gives null for every host; otherwise null comes back for an id with no
		// entry.
		if (treatmentTimes.size() == 0) return null;
		return treatmentTimes.get(hostNrs.get(host));
	}
	public void setLengthOfYear(double arg) {
		lengthOfYear = arg;
	}
	public void setTreatmentTimes(Map<String, double[]> treatments) {
		this.treatmentTimes = treatments;
	}
	public void setMiddleAge(double d) {	 
		middleAge = d;
	}
	public double getMiddleAge() {
		return middleAge;
	}
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public void setHostNrs(Map<Integer, String> h) {
		hostNrs = h;
	}
	public void setReinfectionProb(double prob) {
		reinfectionProb = prob;
	}
	public double getReinfectionProb() {
		return reinfectionProb;
	}
}
