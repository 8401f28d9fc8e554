package ch.valteRio.amalid.data;

import java.util.HashMap;
import java.util.Map;

/**
 * The built-in data set, used when no data files are given: 20 hosts followed over 6 surveys,
 * 6 surveys a year. Ages are counted in survey intervals.
 */
public class DataKndComplete extends GenericData {

	private static final int[] AGES_AT_END = {12, 20, 27, 44, 65, 80, 115, 130, 160, 200, 240,
			290, 320, 350, 400, 440, 480, 520, 600, 700};

	/**
	 * Per host, the detection pattern of each infection seen, first survey as the highest bit
	 * (drawn once from the survival-0 model).
	 */
	private static final int[][] PATTERNS = {
			{},
			{4, 14, 32},
			{24, 30},
			{24},
			{},
			{1, 14, 22},
			{5, 56},
			{},
			{1, 56},
			{2, 36, 63},
			{1, 1, 6},
			{32},
			{20},
			{62},
			{1},
			{62},
			{8, 28, 32, 48},
			{1, 2},
			{40},
			{27, 32},
	};

	public DataKndComplete() {
		setName("KndComplete");
		setNrSurveys(6);
		setLengthOfYear(6);
		setMiddleAge(220);
		setReinfectionProb(0.1);
		setAgeAtEnd(AGES_AT_END);
		Map<Integer, String> ids = new HashMap<Integer, String>();
		int[][] counts = new int[AGES_AT_END.length][(int) Math.pow(2, getNrSurveys() + 1) - 1];
		for (int host = 0; host < AGES_AT_END.length; host++) {
			ids.put(host, Integer.toString(host + 1));
			for (int pattern : PATTERNS[host]) {
				counts[host][pattern - 1]++;
			}
		}
		setHostNrs(ids);
		setHostTimesWithPattern(counts);
		setTreatmentTimes(new HashMap<String, double[]>());
	}
}
