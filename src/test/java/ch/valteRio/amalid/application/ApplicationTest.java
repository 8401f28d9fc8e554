package ch.valteRio.amalid.application;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import ch.valteRio.amalid.Run;

import java.io.File;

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
}
