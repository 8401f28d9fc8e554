package ch.valteRio.amalid.data;

import ch.valteRio.amalid.util.Center;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class DataReader {

    private GenericData data = new GenericData();
    private String prefix;
    /**
     * Static, so it is shared by all readers. It stays at its previous value, 0 at first, if the
     * parameter file has no nrOfSurveys line.
     */
    public static int nrSurveys;
    private Map<String /* id */, Integer /* hostNr */> hostNames;
    private Map<Integer /* hostNr */, String /* id */> hostNrs;
    private List<String[]> persons = null, patterns = null;

    public DataReader(String prefix) {
	data.setName(prefix);
	this.prefix = prefix;
	// The parameters must be read first, because the survey count sizes the pattern columns used
	// in the following steps.
	data = readParameterFile(data);
	readPersNPat();
	this.consistencyCheck(persons, patterns);
	data = setReinfectionProb(patterns, data);
	data = feedPersons(persons, data);
	// Must follow feedPersons, which builds the id-to-host-number map used here.
	data = feedPatterns(hostNames, patterns, data);
	readTreatmentFile();

	for (int i = 0; i < hostNrs.size(); i++) {
	    double[] obs = data.getObsPatterns(i);
	    Center.debug("\nhost " + i + " patterns:\t ", 3);
	    for (int k = 0; k < obs.length; k++) {
		// Only non-zero counts are printed, numbered from 1 so the number equals the pattern's bit
		// mask.
		if (obs[k] > 0)
		    Center.debug(((k + 1) + "(" + (int) obs[k] + "), "), 3);
	    }
	}
	Center.debugLn("", 3);
    }

    /*******
     * This method reads the Parameter file and sets the parameters in the
     * object d
     * 
     * @param d
     *************************************************************/
    private GenericData readParameterFile(GenericData d) {
	BufferedReader readbuffer = null;
	Center.debugLn("Reading parameter file " + prefix + "Parameters.txt", 0);
	try {
	    readbuffer = new BufferedReader(new FileReader(prefix + "Parameters.txt"));
	    String strRead;
	    // Lines with unknown keys are ignored. A missing file or read error ends the program with
	    // status 1.
	    while ((strRead = readbuffer.readLine()) != null) {
		String[] splitarray = splitLine(strRead);
		if (splitarray[0].equals("nrOfSurveys")) {
		    nrSurveys = Integer.parseInt(splitarray[1]);
		    d.setNrSurveys(nrSurveys);
		    Center.debugLn("Number of Surveys:\t" + nrSurveys, 0);
		}
		if (splitarray[0].equals("lengthOfYear")) {
		    d.setLengthOfYear(Double.parseDouble(splitarray[1]));
		    Center.debugLn("Length of Year:\t\t" + d.getLengthOfYear(), 0);
		}
		if (splitarray[0].equals("middleAge")) {
		    d.setMiddleAge(Double.parseDouble(splitarray[1]));
		    Center.debugLn("Median age:\t\t" + d.getMiddleAge(), 0);
		}
	    }
	    readbuffer.close();
	} catch (IOException e1) {
	    e1.printStackTrace();
	    System.exit(1);
	}
	return d;
    }

    /**
     * this method reads the Persons.txt and Patterns.txt files and sorts
     * their lines by id
     */
    private void readPersNPat() {
	persons = parse(prefix + "Persons.txt");
	patterns = parse(prefix + "Patterns.txt");

	// remove header lines if present
	try {
	    // If the first row's age column is not a number, that row is taken as a header. An empty
	    // file throws here.
	    Integer.valueOf(persons.get(0)[1]);
	} catch (NumberFormatException e) {
	    Center.debugLn("Removing header line in Persons.txt file:\t" + Arrays.deepToString(persons.get(0)), 0);
	    persons.remove(0);
	}
	try {
	    Integer.valueOf(patterns.get(0)[2]);
	} catch (NumberFormatException e) {
	    Center.debugLn("Removing header line in Patterns.txt file:\t" + Arrays.deepToString(patterns.get(0)), 0);
	    patterns.remove(0);
	}

	Center.debugLn("Number of Hosts: \t " + persons.size(), 0);
	Center.debugLn("Number of Patterns: \t " + patterns.size(), 0);

	Comparator<String[]> comp = new Comparator<String[]>() {
	    @Override
	    public int compare(String[] o1, String[] o2) {
		// Ids must parse as integers, and rows are ordered numerically, so "10" sorts after "9".
		return Integer.compare(Integer.parseInt(o1[0]), Integer.parseInt(o2[0]));
	    }
	};
	Collections.sort(persons, comp);
	Collections.sort(patterns, comp);
    }

    /**
     * Checks that the ids in the Persons.txt file are unique.
     * 
     * @param pers
     *            list of persons
     * @param patterns
     *            list of patterns
     */
    private void consistencyCheck(List<String[]> pers, List<String[]> patterns) {
	Set<String> personSet = new HashSet<String>();
	for (String[] i : pers) {
	    // Ids are compared as text, so "01" and "1" count as different. Duplicates end the
	    // program.
	    personSet.add(i[0]);
	}
	if (personSet.size() != pers.size()) {
	    System.err.println("Id's in dataset not unique!!");
	    System.exit(1);
	}
    }

    /**
     * this method calculates from the markers the reinfection probability.
     * reinfection probability is the probability that two detections have the
     * same marker.
     * 
     * @param patterns
     *            list of patterns
     * @param d
     *            data set
     * @return the data set with the reinfection probability set
     */
    private GenericData setReinfectionProb(List<String[]> patterns, GenericData d) {
	HashMap<String, Integer> counts = new HashMap<String, Integer>(); // stores
									  // the
									  // counts
	// here
	for (String[] i : patterns) {
	    String name = i[1];
	    int detections = 0;
	    for (int round = 0; round < nrSurveys; round++) {
		// Columns are id, marker, then one detection value per survey.
		detections += Integer.parseInt(i[round + 2]);
	    }
	    if (counts.containsKey(name)) {
		int counted = counts.get(name);
		counted += detections;
		counts.remove(name);
		counts.put(name, counted);
		continue;
	    }
	    counts.put(name, detections);
	}
	double[] cnts = new double[counts.size()];
	int index = 0;
	for (String i : counts.keySet()) {
	    cnts[index] = counts.get(i);
	    index++;
	}
	// now compute probability that two infections have same marker
	double sum = 0;
	for (int i = 0; i < cnts.length; i++) {
	    sum += cnts[i];
	}
	double prob = 0;
	for (int i = 0; i < cnts.length; i++) {
	    // This sums the squared share of each marker's detections. Counts 3 and 1 give 0.5625 +
	    // 0.0625 = 0.625. With no detections at all, the sum is 0 and the result is NaN.
	    prob += Math.pow(cnts[i] / sum, 2.0);
	}
	Center.debugLn("Prob. that two infections have the same Marker: " + Math.round(prob * 1000.) / 1000., 0);
	d.setReinfectionProb(prob);
	return d;
    }

    /**
     * Stores the person ids and their ages in the data object.
     * 
     * @param persons
     *            list of persons
     * @param data
     *            data set
     * @return the data set with the persons set
     */
    private GenericData feedPersons(List<String[]> persons, GenericData data) {
	// first collect the person ID information
	// ----------------------------
	hostNames = new HashMap<String, Integer>();
	hostNrs = new HashMap<Integer, String>();
	int ages[] = new int[persons.size()];
	for (int i = 0; i < persons.size(); i++) {
	    // The host number is the row's position after sorting by id. Column 1 holds the age at the
	    // end.
	    hostNames.put(persons.get(i)[0], i);
	    hostNrs.put(i, persons.get(i)[0]);
	    ages[i] = Integer.parseInt(persons.get(i)[1]);
	}
	data.setAgeAtEnd(ages);
	data.setHostNrs(hostNrs);
	return data;
    }

    /**
     * this method fills the patterns into the Data object fed into it
     * 
     * @param persons
     *            java map from person id to host number
     * @param lines
     *            list of patterns
     * @param d
     * @return
     */
    private GenericData feedPatterns(Map<String, Integer> persons, List<String[]> lines, GenericData d) {
	// The width 2^(nrSurveys+1) - 1 matches the length GenericData.getObsPatterns copies.
	int[][] hostTimesWithPattern = new int[this.hostNames.size()][(int) Math.pow(2, nrSurveys + 1) - 1];
	for (String[] line : lines) {
	    int pattern = 0;
	    for (int round = 0; round < nrSurveys; round++) {
		// The first survey is the most significant bit. With 3 surveys, detections 1,0,1 give 4 +
		// 1 = 5, stored at index 4.
		pattern += (int) Math.pow(2, nrSurveys - round - 1) * Integer.parseInt(line[round + 2]);
	    }
	    pattern--;
	    // All-negative rows give -1 and are not counted.
	    if (pattern > -1) {
		// Every pattern id must appear in Persons.txt. An unknown id gives null, and unboxing it
		// throws.
		int hostNr = persons.get(line[0]);
		hostTimesWithPattern[hostNr][pattern]++;
	    }
	}
	d.setHostTimesWithPattern(hostTimesWithPattern);
	return d;
    }

    /*
     * This Routine reads the additional file that gives treatment of hosts
     */
    private void readTreatmentFile() {
	Map<String, double[]> treatments = new HashMap<String, double[]>();
	BufferedReader readbuffer = null;
	String fName = this.prefix + "Treatments.txt";

	if (new File(fName).exists()) {
	    try {
		readbuffer = new BufferedReader(new FileReader(fName));
		Center.debugLn("Reading file " + fName, 0);
		String strRead;
		while ((strRead = readbuffer.readLine()) != null) {
		    String[] splitarray = this.splitLine(strRead);
		    double times[] = new double[splitarray.length - 1];
		    for (int i = 0; i < times.length; i++)
			times[i] = Double.parseDouble(splitarray[i + 1]);
		    // Keyed by the text id, which must match Persons.txt. Each line is an id followed by
		    // treatment times.
		    treatments.put(splitarray[0], times);
		}
		readbuffer.close();
	    } catch (Exception e1) {
		e1.printStackTrace();
		System.exit(1);
	    }
	    data.setTreatmentTimes(treatments);

	} else {
	    // An empty map makes GenericData report no treatment for every host.
	    data.setTreatmentTimes(treatments);
	    Center.debugLn("No treatment file supplied..assuming no treatment.", 0);
	}
    }

    /**
     * this method reads in a table and returns an array of column strings
     * 
     * @param fileName
     *            name of the file
     * @return return the lines as an array
     */
    private List<String[]> parse(String fileName) {
	List<String[]> records = new ArrayList<String[]>();
	try {
	    BufferedReader in = new BufferedReader(new FileReader(fileName));
	    Center.debugLn("Reading file " + fileName, 0);
	    String lineItem;
	    while ((lineItem = in.readLine()) != null) {
		records.add(splitLine(lineItem));
	    }
	    in.close();
	} catch (IOException e) {
	    System.err.println(e.toString() + "\n An Exception occured while reading file " + fileName);
	    System.exit(1);
	}
	return records;
    }

    /**
     * Splits a string into an array of string according to the separations
     * found in the string. TAB, KOMMA and SEMIKOLON are allowed separators
     * 
     * @param s
     *            String to split
     * @return array of subsrings
     */
    private String[] splitLine(String s) {
	// Quotes are removed before splitting, and tab wins over comma, which wins over semicolon. A
	// line with none of them, including a blank line, ends the program.
	s = s.replaceAll("\"", "");
	s = s.replaceAll("'", "");
	if (s.contains("\t")) {
	    return s.split("\t");
	}
	if (s.contains(",")) {
	    return s.split(",");
	}
	if (s.contains(";")) {
	    return s.split(";");
	}
	System.err.println("no column separators found in data file");
	System.exit(1);
	return null;
    }

    public Data getData() {
	return data;
    }
}
