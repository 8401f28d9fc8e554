package ch.valteRio.amalid.application;

import static org.junit.Assert.assertEquals;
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

	private static final String AIC = "AIC (Akaike's Information Criterion):";

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static boolean finite(double aic) {
		return aic > 0 && aic < 1e98;
	}

	/** The AIC that a --single run with these arguments prints. */
	private double aic(String... args) throws Exception {
		Run run = Run.amalid(tmp.getRoot(), args);
		assertEquals(0, run.status);
		return run.last(AIC);
	}

	@Test
	public void singleEvaluationOnBuiltInDataPrintsFiniteAic() throws Exception {
		Run run = Run.amalid(tmp.getRoot(), "--conf", "0", "1", "1", "0", "1", "0", "--single", "0.5", "2", "0.5");
		assertEquals(0, run.status);
		assertTrue(finite(run.last(AIC)));
	}

	@Test
	public void fitOnBuiltInDataWritesOptimum() throws Exception {
		File dir = tmp.getRoot();
		Run run = Run.amalid(dir, "--conf", "0", "1", "1", "0", "1", "0");
		assertEquals(0, run.status);
		String result = Run.read(dir, "Fitting[0, 1, 1, 0, 1, 0]");
		assertTrue(result.contains("using UncMin-Algorithm"));
		double value = Double.parseDouble(result.substring(result.lastIndexOf("Value: ") + 7).split("\\s")[0]);
		assertTrue(finite(value));
	}

	@Test
	public void treatmentOfTreatedHostChangesAic() throws Exception {
		Run.copyExample(tmp.getRoot());
		String[] model = {"--data", "village", "--conf", "0", "1", "1", "0", "1", "1"};
		double untreated = aic(join(model, "--single", "0.5", "2", "0.5", "0.5"));
		double treated = aic(join(model, "--treat", "--single", "0.5", "2", "0.5", "0.5"));
		double moreEfficacy = aic(join(model, "--treat", "--single", "0.5", "2", "0.5", "2"));
		assertTrue(finite(treated));
		assertNotEquals(untreated, treated, 1e-6);
		assertNotEquals(treated, moreEfficacy, 1e-6);
	}

	private static String[] join(String[] first, String... rest) {
		String[] all = Arrays.copyOf(first, first.length + rest.length);
		System.arraycopy(rest, 0, all, first.length, rest.length);
		return all;
	}
}
