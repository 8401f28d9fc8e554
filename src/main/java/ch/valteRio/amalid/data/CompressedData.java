package ch.valteRio.amalid.data;

import java.util.Arrays;

/**
 * This class takes a Data object and compresses it into 8 age groups.
 * 
 */
public class CompressedData implements Data {

    private String name = "compressed";
    private int[] ageGroupBoundaries = new int[9];
    private int numberOfGroups = ageGroupBoundaries.length - 1;
    private static int nrOfSurveys;
    private static double lengthOfYear;
    private static double middleAge;
    double[][] hostTimesWithPattern;
    int[] averageAgeInGroup = new int[numberOfGroups];

    /**
     * 
     * @param data
     *            Initial data, which should be compressed into the age groups
     */
    public CompressedData(Data data) {
	int hostsInData = data.getNumberOfHosts();
	int[] hostsInGroup = new int[numberOfGroups];
	nrOfSurveys = data.getNrSurveys();
	lengthOfYear = data.getLengthOfYear();
	middleAge = data.getMiddleAge();

	/*
	 * 1st step: create the age group boundaries from the age of the oldest
	 * host
	 */

	int step = Math.round(data.getAgeAtEnd(data.getOldestHost()) / 9);
	// Boundaries rise from 0 by the step, which is the oldest age integer-divided by 9. An oldest
	// age of 50 gives a step of 5 and boundaries 0, 5, ..., 40.
	for (int i = 1; i < ageGroupBoundaries.length; i++) {
	    ageGroupBoundaries[i] = ageGroupBoundaries[i - 1] + step;
	}

	// The top boundary sits one above the oldest age, so every host falls below it. It also takes
	// up the division remainder: 40 becomes 51 for an oldest age of 50.
	ageGroupBoundaries[numberOfGroups] = data.getAgeAtEnd(data.getOldestHost()) + 1;
	System.out.println("ageGroupboundaries: "
		+ Arrays.toString(ageGroupBoundaries));

	/*
	 * 2nd step: fill up groups with data
	 */

	hostTimesWithPattern = new double[numberOfGroups][(int) Math.round(Math
		.pow(2, data.getNrSurveys()) - 1)];
	for (int i = 0; i < hostsInData; i++) {
	    int ageGroup = determineAgeGroup(data.getAgeAtEnd(i));
	    hostsInGroup[ageGroup] += 1;
	    averageAgeInGroup[ageGroup] += data.getAgeAtEnd(i);
	    double[] patterns = data.getObsPatterns(i);
	    // Only the first 2^nrSurveys - 1 counts are summed, one per non-empty detection pattern; 3
	    // surveys give 7.
	    for (int j = 0; j < Math.pow(2, data.getNrSurveys()) - 1; j++) {
		hostTimesWithPattern[ageGroup][j] += patterns[j];
	    }
	}

	/*
	 * 3rd step: normalize pattern counts
	 */
	for (int i = 0; i < numberOfGroups; i++) {
	    int intvalue;
	    // An empty group divides by 1, so its zero sums stay 0 instead of an integer division by
	    // zero throwing.
	    if (hostsInGroup[i] == 0) {
		intvalue = 1;
		System.out.println("intvalue: " + intvalue);
	    } else {
		intvalue = hostsInGroup[i];
	    }
	    // Integer division truncates the mean age: ages 3 and 4 give 3.
	    averageAgeInGroup[i] = averageAgeInGroup[i] / intvalue;
	    for (int j = 0; j < Math.pow(2, data.getNrSurveys()) - 1; j++) {
		hostTimesWithPattern[i][j] = hostTimesWithPattern[i][j]
			/ intvalue;
	    }

	}
    }

    /**
     * Takes age of host and returns the according age group.
     * 
     * @param age
     *            Age of host
     * @return group to this age
     */
    private int determineAgeGroup(int age) {
	int i;
	// Scans down to the highest boundary not above the age, giving 0 to 7 for ages up to the
	// oldest. A negative age runs below index 0 and throws. With a step of 0, every host lands in
	// group 7.
	for (i = ageGroupBoundaries.length - 1; age < ageGroupBoundaries[i]; i--) {
	    // do nothing
	}
	return i;
    }

    /**
     * Which average age has the group at the moment?
     * 
     * @param ageGroup
     *            the age group to inquiry about
     * @return Mean value of ages
     */
    private int averageAge(int ageGroup) {
	return averageAgeInGroup[ageGroup];
    }

    @Override
    public int getAgeAtEnd(int host) {
	// Host indices here are age group indices, 0 to 7.
	return averageAge(host);
    }

    @Override
    public int getClusterId(int host) {
	// No cluster
	return 0;
    }

    @Override
    public int getCompId(int host) {
	// No compounds
	return 0;
    }

    @Override
    public int getNumberOfHosts() {
	return numberOfGroups;
    }

    @Override
    public double[] getObsPatterns(int host) {
	double[] patterns = new double[(int) Math.round(Math.pow(2,
		this.getNrSurveys()) - 1)];
	for (int i = 0; i < Math.pow(2, this.getNrSurveys()) - 1; i++) {
	    patterns[i] = hostTimesWithPattern[host][i];
	}
	return patterns;
    }

    @Override
    public int getOldestHost() {
	int oldest = 0;
	for (int i = 0; i < this.getNumberOfHosts(); i++) {
	    // Using <= makes ties go to the later group.
	    if (this.getAgeAtEnd(oldest) <= this.getAgeAtEnd(i)) {
		oldest = i;
	    }
	}
	return oldest;
    }

    @Override
    public int getAgeAtBaseline(int host) {
	// A final age of 10 with 3 surveys gives 8.
	return this.getAgeAtEnd(host) - this.getNrSurveys() + 1;
    }

    @Override
    public int getNrSurveys() {
	return nrOfSurveys;
    }

    @Override
    public double getLengthOfYear() {
	return lengthOfYear;
    }

    @Override
    public double[] getTreatmentTimes(int host) {
	// No treatment
	return null;
    }

    @Override
    public double getMiddleAge() {
	return middleAge;
    }

    @Override
    public String getName() {
	return name;
    }

    @Override
    public double getReinfectionProb() {
	return 0;
    }
}
