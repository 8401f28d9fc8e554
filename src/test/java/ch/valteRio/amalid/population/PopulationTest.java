package ch.valteRio.amalid.population;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import ch.valteRio.amalid.Run;
import ch.valteRio.amalid.data.Data;
import ch.valteRio.amalid.data.DataKndComplete;
import ch.valteRio.amalid.data.DataReader;
import ch.valteRio.amalid.host.HostInterface;
import ch.valteRio.amalid.util.Center;
import ch.valteRio.amalid.util.Pattern;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

/**
 * The models as Population evaluates them, and the host rules that the AIC rests on.
 */
public class PopulationTest {

	private static final int[] CONSTANT = {0, 1, 1, 0, 1, 0};
	private static final Data DATA = new DataKndComplete();

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static double aic(int[] config, double... x) {
		return PopulationFactory.getPopulation(config, DATA).getAic(x, false);
	}

	@Test
	public void everySurvivalModelAndFunctionNumberGivesFiniteAic() {
		// configuration, then its number of parameters
		int[][] cases = {{0, 1, 1, 0, 1, 0, 3}, {1, 1, 1, 1, 1, 0, 4}, {2, 1, 1, 1, 1, 0, 4}, {3, 1, 1, 1, 1, 0, 4},
				{4, 1, 1, 1, 1, 0, 4}, {5, 1, 1, 1, 1, 0, 4}, {0, 2, 1, 0, 1, 0, 8}, {0, 3, 1, 0, 1, 0, 15},
				{0, 4, 1, 0, 1, 0, 13}, {0, 1, 2, 0, 1, 0, 4}, {0, 1, 3, 0, 1, 0, 8}, {2, 1, 1, 2, 1, 0, 5},
				{2, 1, 1, 3, 1, 0, 9}, {0, 1, 1, 0, 2, 0, 4}, {0, 1, 1, 0, 1, 1, 4}};
		for (int[] c : cases) {
			int[] config = Arrays.copyOf(c, 6);
			assertEquals(Arrays.toString(config), c[6], PopulationFactory.getNrParameters(config, DATA));
			double[] x = new double[c[6]];
			Arrays.fill(x, 0.5);
			double aic = aic(config, x);
			assertTrue(Arrays.toString(config) + ": " + aic, aic > 0 && aic < 1e98);
		}
		// exponential survival integrated host by host reproduces the ODE model
		assertEquals(aic(CONSTANT, 0.5, 2, 0.5), aic(new int[] {1, 1, 1, 0, 1, 0}, 0.5, 2, 0.5), 1e-3);
	}

	@Test
	public void nonPositiveParametersAreRejected() {
		Population population = PopulationFactory.getPopulation(CONSTANT, DATA);
		assertEquals(1e98, population.getAic(new double[] {0.5, 0, 0.5}, false), 0);
		assertEquals(1e98, population.getAic(new double[] {0.5, 2, -0.5}, false), 0);
		assertTrue(population.getAic(new double[] {0.5, 2, 0.5}, false) < 1e98);
	}

	@Test
	public void failedSetupOfTheModelFunctionsIsThrownNotEvaluated() {
		Population population = PopulationFactory.getPopulation(CONSTANT, DATA);
		population.getAic(new double[] {0.5, 2, 0.5}, false);
		// one value for three parameters leaves the detection function no slot
		assertThrows(IllegalStateException.class, () -> population.getAic(new double[] {0.5}, false));
	}

	@Test
	public void seasonIsTheSurveyIntervalModuloTheSeasons() throws Exception {
		int[] seasonal = {0, 2, 1, 0, 1, 0};
		// the built-in data sets six seasons, which a data set of three surveys at six a year keeps
		PopulationFactory.getPopulation(seasonal, DATA);
		Run.tinyData(tmp.getRoot(), ",");
		Run.write(tmp.getRoot(), "tinyParameters.txt", "nrOfSurveys,3\nlengthOfYear,6\nmiddleAge,4\n", ",");
		Data data = new DataReader(new File(tmp.getRoot(), "tiny").getPath()).getData();
		PopulationFactory.getPopulation(seasonal, data).getAic(new double[] {1, 1, 1, 1, 1, 1, 2, 0.5}, false);
		HostInterface host = Population.hostPopulation[0];
		// time, then its season
		double[][] times = {{0.5, 0}, {2.5, 2}, {-0.5, 5}, {-6.5, 5}};
		for (double[] time : times) {
			host.setTime(time[0]);
			assertEquals(time[1], host.getSeason(), 0);
		}
	}

	@Test
	public void odeModelStartsOldHostsAtEquilibrium() {
		double lambda = 0.2, scale = 3;
		PopulationFactory.getPopulation(CONSTANT, DATA).getAic(new double[] {lambda, scale, 0.5}, false);
		// the oldest host, positive at all six surveys: n(0) survives five intervals
		double[] sim = Population.hostPopulation[DATA.getOldestHost()].getSimPatterns();
		assertEquals(lambda * scale, sim[63 - 1] / Math.exp(-5 / scale), 1e-6);
	}

	@Test
	public void markerModeAddsTwoInfectionsToTheirUnionPattern() throws Exception {
		Run.tinyData(tmp.getRoot(), ",");
		Data data = new DataReader(new File(tmp.getRoot(), "tiny").getPath()).getData();
		// detection 1 - exp(-40): every infection is seen
		PopulationFactory.getPopulation(CONSTANT, data).getAic(new double[] {0.5, 2, 40}, false);
		// hosts 0 and 1 are of the same age; only host 0 has an infection, seen as 101
		double[] sim = Population.hostPopulation[1].getSimPatterns();
		Center.setDoMarkerPatterns(true);
		try {
			double seen = Pattern.getLogLikelihood(Population.hostPopulation[0])
					- Pattern.getLogLikelihood(Population.hostPopulation[1]);
			// 101 is no single infection's pattern: it is 100 and 001 with the same marker
			assertEquals(Math.log(sim[4 - 1] * sim[1 - 1] * data.getReinfectionProb()), seen, 1e-3);
		} finally {
			Center.setDoMarkerPatterns(false);
		}
	}
}
