/*
 * Starts the command-line program as a separate process for each job and checks its exit status,
 * the AIC it prints or the result file it writes. Every run uses a JUnit temporary folder as its
 * working directory, so the data files and result files of one test never meet those of another.
 * Most tests compare the AIC of two runs that differ in one option: some require the option to
 * change the AIC and others require it to leave the AIC unchanged. The helpers aic and join build
 * the argument lists around the MODEL configuration.
 */
package ch.valteRio.amalid.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import ch.valteRio.amalid.Run;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The command-line jobs, each started as a user starts the program.
 */
public class ApplicationTest {

	/**
	 * Run.last reads the number after the last occurrence of this label, so it takes the final AIC
	 * of the output.
	 */
	private static final String AIC = "AIC (Akaike's Information Criterion):";
	/**
	 * Six configuration entries that give three parameters, which is why each --single below
	 * passes three values; the result file name RESULT repeats the same entries.
	 */
	private static final String[] MODEL = {"--conf", "0", "1", "1", "0", "1", "0"};
	private static final String RESULT = "Fitting[0, 1, 1, 0, 1, 0]";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/**
	 * 1e98 is the AIC printed for rejected parameters, so an AIC counts as finite only if it is
	 * positive and below that value.
	 */
	private static boolean finite(double aic) {
		return aic > 0 && aic < 1e98;
	}

	/**
	 * Copies first into a longer array and appends rest, e.g. join({"--conf", "0"}, "--c") gives
	 * {"--conf", "0", "--c"}.
	 */
	private static String[] join(String[] first, String... rest) {
		String[] all = Arrays.copyOf(first, first.length + rest.length);
		System.arraycopy(rest, 0, all, first.length, rest.length);
		return all;
	}

	/** The AIC that a --single run with these arguments prints. */
	private double aic(File dir, String... args) throws Exception {
		// The exit status is checked first, so a failed run fails here rather than while the
		// output is parsed.
		Run run = Run.amalid(dir, args);
		assertEquals(0, run.status);
		return run.last(AIC);
	}

	private double aic(String... args) throws Exception {
		return aic(tmp.getRoot(), args);
	}

	@Test
	public void usageScreenWithoutArgumentsAndWithHelp() throws Exception {
		for (String[] args : new String[][] {{}, {"--help"}}) {
			Run run = Run.amalid(tmp.getRoot(), args);
			assertEquals(0, run.status);
			assertTrue(run.output().contains("Available options"));
		}
	}

	@Test
	public void singleEvaluationOnBuiltInDataPrintsFiniteAic() throws Exception {
		assertTrue(finite(aic(join(MODEL, "--single", "0.5", "2", "0.5"))));
		// a negative number is a value, not an option, and gets the AIC 1e98
		assertEquals(1e98, aic(join(MODEL, "--single", "-0.5", "2", "0.5")), 0);
	}

	@Test
	public void fitFromStartWritesPrefixedOptimumNotAboveStart() throws Exception {
		File dir = tmp.getRoot();
		// The AIC at the start point comes from a --single run, so the fit below is bounded by the
		// value at the point it starts from.
		double start = aic(join(MODEL, "--single", "0.5", "2", "0.5"));
		assertEquals(0, Run.amalid(dir, join(MODEL, "--start", "0.5", "2", "0.5", "--of", "pre")).status);
		// --of prefixes the result file name, giving "preFitting[0, 1, 1, 0, 1, 0]".
		String result = Run.read(dir, "pre" + RESULT);
		assertTrue(result.contains("using UncMin-Algorithm"));
		double optimum = Run.number(result, "Value:");
		assertTrue(finite(optimum) && optimum <= start);
	}

	@Test
	public void compressedFitIsFollowedByFullFit() throws Exception {
		File dir = tmp.getRoot();
		assertEquals(0, Run.amalid(dir, join(MODEL, "--c")).status);
		String result = Run.read(dir, RESULT);
		int compressed = result.indexOf("Fitting to compressed dataset");
		// The search for the full-fit heading starts at the compressed heading, so the test passes
		// only if the full fit is written after the compressed one.
		assertTrue(compressed >= 0 && result.indexOf("Fitting to dataset", compressed) > compressed);
		assertTrue(finite(Run.number(result, "Value:")));
	}

	@Test
	public void confidenceIntervalsAfterFitAndAtStartPoint() throws Exception {
		// Each run gets its own folder because both runs write a result file with the same name.
		File afterFit = tmp.newFolder();
		assertEquals(0, Run.amalid(afterFit, join(MODEL, "--cI")).status);
		String result = Run.read(afterFit, RESULT);
		assertSixSteps(result);
		int fit = result.indexOf("using UncMin");
		// The fit must appear before the interval calculation, showing that --cI fits first.
		assertTrue(fit >= 0 && fit < result.indexOf("Calculating Confidence Interval"));
		String errors = result.substring(result.lastIndexOf("Standard Errors:"));
		// Takes the bracketed list after the last "Standard Errors:" and requires every entry to
		// be positive.
		for (String se : errors.substring(errors.indexOf('[') + 1, errors.indexOf(']')).split(", ")) {
			assertTrue(Double.parseDouble(se) > 0);
		}

		File atStart = tmp.newFolder();
		assertEquals(0, Run.amalid(atStart, join(MODEL, "--start", "0.24", "3.6", "1.2", "--cIOnly")).status);
		result = Run.read(atStart, RESULT);
		assertSixSteps(result);
		// With --cIOnly the intervals are computed at the given start point and no fit runs.
		assertFalse(result.contains("UncMin"));
	}

	private static void assertSixSteps(String result) {
		for (String delta : new String[] {"0.005", "0.006", "0.007", "0.008", "0.009", "0.01"}) {
			// The newline ends each value, so "0.01" cannot match the start of a longer number.
			assertTrue(result.contains("delta = " + delta + "\n"));
		}
		// Splitting on a label that appears n times, with text after its last occurrence, gives n
		// + 1 pieces.
		assertEquals(6, result.split("Inverse Hessian:").length - 1);
		assertEquals(6, result.split("Standard Errors:").length - 1);
	}

	@Test
	public void mcmcWritesOneChainAndSigmaLinePerBatch() throws Exception {
		File dir = tmp.getRoot();
		Run.tinyData(dir, ",");
		// The tiny data set keeps the MCMC run short, and quiet discards the output that it prints
		// at every step.
		Run run = Run.quiet(dir, Application.class.getName(),
				join(join(new String[] {"--data", "tiny"}, MODEL), "--start", "0.5", "2", "0.5", "--mcmc"));
		assertEquals(0, run.status);
		Run.assertOneLinePerBatch(dir);
	}

	@Test
	public void stochasticEvaluationThroughMonteCarloHostAndHostIntegrator() throws Exception {
		// Both survival settings are checked, and each stochastic AIC must be finite and must
		// differ from the deterministic AIC of the same arguments.
		for (String survival : new String[] {"0", "1"}) {
			String[] model = {"--conf", survival, "1", "1", "0", "1", "0", "--single", "5", "2", "0.5"};
			double stochastic = aic(join(model, "--stoc"));
			assertTrue(finite(stochastic));
			assertNotEquals(aic(model), stochastic, 1e-9);
		}
	}

	@Test
	public void treatmentOfTreatedHostChangesAic() throws Exception {
		Run.copyExample(tmp.getRoot());
		// The final 1 adds a fourth parameter for the treatment, so each --single below passes
		// four values.
		String[] model = {"--data", "village", "--conf", "0", "1", "1", "0", "1", "1"};
		double untreated = aic(join(model, "--single", "0.5", "2", "0.5", "0.5"));
		double treated = aic(join(model, "--treat", "--single", "0.5", "2", "0.5", "0.5"));
		double moreEfficacy = aic(join(model, "--treat", "--single", "0.5", "2", "0.5", "2"));
		assertTrue(finite(treated));
		// Enabling --treat must change the AIC, and the fourth value (the efficacy) must also
		// change it.
		assertNotEquals(untreated, treated, 1e-6);
		assertNotEquals(treated, moreEfficacy, 1e-6);
	}

	@Test
	public void groupedIntegrationSharesIntegralsWithinAgeBands() throws Exception {
		String[] constant = {"--conf", "1", "1", "1", "0", "1", "0", "--single", "0.5", "2", "0.5"};
		double grouped = aic(join(constant, "--group"));
		assertTrue(finite(grouped));
		// For this configuration, grouping must give the same AIC as integrating host by host.
		assertEquals(aic(constant), grouped, 1e-6);

		String[] ageDependent = {"--conf", "1", "4", "1", "0", "1", "0", "--single",
				"0.5", "0.5", "0.5", "0.5", "0.5", "0.5", "0.2", "0.4", "0.8", "1.6", "3.2", "2", "0.5"};
		// This configuration takes thirteen values and must give a different AIC when grouped.
		assertNotEquals(aic(ageDependent), aic(join(ageDependent, "--group")), 1e-6);

		// the treated host 1 and the untreated host 2 are of the same age
		File treated = tmp.newFolder();
		Run.tinyData(treated, ",");
		// Only host 1 is treated, so grouping must not pass its treatment on to host 2, which is
		// in the same band.
		Run.write(treated, "tinyTreatments.txt", "1,0.5\n", ",");
		String[] treatment = {"--data", "tiny", "--conf", "1", "1", "1", "0", "1", "1", "--treat", "--single",
				"0.5", "2", "0.5", "0.5"};
		assertEquals(aic(treated, treatment), aic(treated, join(new String[] {"--group"}, treatment)), 1e-6);

		// a band's integrals do not depend on which of its hosts comes first; age 30 at the third
		// survey is the top of the band (0, 30]
		String[] scaleByAge = {"--data", "band", "--conf", "1", "1", "3", "0", "1", "0", "--group", "--single",
				"0.5", "1", "20", "3", "4", "5", "6", "0.5"};
		double[] orders = new double[2];
		for (int first = 0; first < 2; first++) {
			File dir = tmp.newFolder();
			// In the first pass id 1 is the older host and in the second pass id 2 is, so the
			// order of the hosts in the band is swapped.
			String older = Integer.toString(1 + first), younger = Integer.toString(2 - first);
			Run.write(dir, "bandParameters.txt", "nrOfSurveys,4\nlengthOfYear,4\nmiddleAge,4\n", ",");
			Run.write(dir, "bandPersons.txt", "id,age\n" + older + ",31\n" + younger + ",21\n", ",");
			Run.write(dir, "bandPatterns.txt", "id,marker,s1,s2,s3,s4\n" + older + ",A,0,1,1,0\n" + younger
					+ ",A,1,1,0,0\n" + younger + ",B,0,0,1,0\n", ",");
			orders[first] = aic(dir, scaleByAge);
		}
		assertEquals(orders[0], orders[1], 1e-9);
	}

	@Test
	public void markerPatternsChangeAicWhenReinfectionIsPossible() throws Exception {
		String[] model = join(MODEL, "--single", "0.5", "2", "0.5");
		double withMarkers = aic(join(model, "--marker"));
		assertTrue(finite(withMarkers));
		assertNotEquals(aic(model), withMarkers, 1e-6);
	}

	@Test
	public void dataFilesWithHeaderAndEachSeparatorGiveSameAic() throws Exception {
		double[] aics = new double[3];
		String[] separators = {"\t", ",", ";"};
		for (int i = 0; i < separators.length; i++) {
			File dir = tmp.newFolder();
			Run.tinyData(dir, separators[i]);
			aics[i] = aic(dir, join(join(new String[] {"--data", "tiny"}, MODEL), "--single", "0.5", "2", "0.5"));
		}
		assertTrue(finite(aics[0]));
		// The delta is 0: tab, comma and semicolon files must give exactly the same AIC.
		assertEquals(aics[0], aics[1], 0);
		assertEquals(aics[0], aics[2], 0);
	}

	@Test
	public void checkedErrorsEndTheRunWithStatusOne() throws Exception {
		File dir = tmp.getRoot();
		Run.tinyData(dir, ",");
		Run.write(dir, "dupParameters.txt", Run.read(dir, "tinyParameters.txt"), ",");
		Run.write(dir, "dupPatterns.txt", Run.read(dir, "tinyPatterns.txt"), ",");
		// The parameter and pattern files are copies of tiny, but id 1 appears twice among the
		// persons, which the reader must reject as "not unique".
		Run.write(dir, "dupPersons.txt", "id,age\n1,5\n2,5\n1,4\n", ",");
		// Each case pairs an argument list with a text that the output must contain.
		Object[][] cases = {
				{join(MODEL, "--cIOnly"), "--start option followed by the coordinates"},
				{new String[] {"--treat", "--group"}, "not compatible with option --treat"},
				{join(MODEL, "--stoc"), "Required options --mcmc or --single not set"},
				{join(MODEL, "--bogus"), "Unknown option --bogus"},
				{new String[] {"--conf", "0", "one", "1", "0", "1", "0"}, "Argument must be an integer"},
				{join(new String[] {"--data", "dup"}, join(MODEL, "--single", "0.5", "2", "0.5")), "not unique"}};
		for (Object[] error : cases) {
			Run run = Run.amalid(dir, (String[]) error[0]);
			// Every checked error must end the run with status 1 and no other status.
			assertEquals(1, run.status);
			assertTrue(run.output().contains((String) error[1]));
		}
	}
}
