/*
 * Calls the public classes in the test's own JVM: one through a BeanShell script, one directly,
 * and the MCMC through a separate bsh.Interpreter process.
 */
package ch.valteRio.amalid.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bsh.Interpreter;

import ch.valteRio.amalid.Run;
import ch.valteRio.amalid.data.DataReader;
import ch.valteRio.amalid.population.Population;
import ch.valteRio.amalid.population.PopulationFactory;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

import org.apache.commons.math.optimization.PointCostPair;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The public calls that scripts make: ScriptAdapter, EMAlgorithm and ConstrLogDensMCMC.
 */
public class PublicCallsTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void scriptConfiguresCountsAndEvaluatesModel() throws Exception {
		Interpreter script = new Interpreter();
		script.eval("adapter = new ch.valteRio.amalid.application.ScriptAdapter();"
				+ "adapter.setData(\"examples/village\");"
				+ "adapter.configure(new int[] {0, 1, 1, 0, 1, 0});"
				+ "n = adapter.getNrParameters();"
				+ "aic = adapter.value(new double[] {0.5, 2, 0.5});"
				+ "real = adapter.getRealParams();");
		// Variables set inside the script are read back from the interpreter by name.
		assertEquals(3, script.get("n"));
		double aic = (Double) script.get("aic");
		assertTrue(aic > 0 && aic < 1e98);
		// The first two values come back unchanged, while the third comes back as 1 - exp(-0.5).
		assertArrayEquals(new double[] {0.5, 2, 1 - Math.exp(-0.5)}, (double[]) script.get("real"), 1e-12);
	}

	@Test
	public void emAlgorithmLowersAicOfPopulation() throws Exception {
		Population population = PopulationFactory.getPopulation(new int[] {0, 1, 1, 0, 1, 0},
				new DataReader("examples/village").getData());
		double start = population.getAic(new double[] {0.5, 2, 0.5}, false);
		PointCostPair optimum = new EMAlgorithm(population, new double[] {0.5, 2, 0.5}).minimize();
		assertTrue(optimum.getCost() < start);
		// The reported cost must equal the AIC recomputed at the returned point, within 1e-9.
		assertEquals(population.getAic(optimum.getPoint(), false), optimum.getCost(), 1e-9);
	}

	@Test
	public void constrLogDensMcmcWritesChainAndSigmaPerBatch() throws Exception {
		File dir = tmp.getRoot();
		Run.tinyData(dir, ",");
		Run.write(dir, "mcmc.bsh", "new ch.valteRio.amalid.application.ConstrLogDensMCMC(new int[] {0, 1, 1, 0, 1, 0},"
				+ " new ch.valteRio.amalid.data.DataReader(\"tiny\").getData());", ",");
		// bsh.Interpreter as the main class runs the script file, and the script builds the MCMC
		// from the tiny data.
		assertEquals(0, Run.quiet(dir, "bsh.Interpreter", "mcmc.bsh").status);
		Run.assertOneLinePerBatch(dir);
		// the chain keeps to the force of infection that the data's few infections allow
		List<String> chain = Files.readAllLines(new File(dir, "chain1[0, 1, 1, 0, 1, 0].txt").toPath());
		double sum = 0;
		// Averages the first column over the second half of the 5000 lines, leaving out the first
		// 2500 as the chain settles.
		for (String line : chain.subList(2500, 5000)) {
			sum += Double.parseDouble(line.split("\t")[0]);
		}
		assertTrue(sum / 2500 < 2);
	}
}
