/*
 * Checks Pattern's table of runs, Center's age steps and the Romberg integrator against
 * hand-computed values.
 */
package ch.valteRio.amalid.util;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;

import org.junit.Test;

public class UtilTest {

	@Test
	public void patternsKeepUnbrokenRunsWithTheirFirstAndLastPositiveSurvey() {
		Center.setNrOfSurveys(3);
		Pattern.init();
		// With three surveys, 5 (101) is left out because its positive surveys are not
		// consecutive.
		assertEquals(Arrays.asList(1, 2, 3, 4, 6, 7), Pattern.getTruePatterns());
		// pattern, first and last positive survey
		int[][] runs = {{1, 2, 2}, {2, 1, 1}, {3, 1, 2}, {4, 0, 0}, {6, 0, 1}, {7, 0, 2}};
		for (int[] run : runs) {
			// Surveys are counted from 0 at the highest bit, e.g. pattern 6 (110) runs from survey
			// 0 to survey 1.
			assertEquals(run[1], Pattern.getT1(run[0]), 0);
			assertEquals(run[2], Pattern.getT2(run[0]), 0);
		}
	}

	@Test
	public void discreteAgeIsTheMidpointOfItsAgeStep() {
		double[][] ages = {{0, 15}, {45, 45}, {100, 90}, {240, 180}, {500, 540}, {1000, 540}};
		for (double[] age : ages) {
			// Ages of 500 and above all map to 540.
			assertEquals(age[1], Center.discreteAge(age[0]), 0);
		}
	}

	@Test
	public void rombergIntegratesKnownIntegrals() throws Exception {
		// The exact values are 2 for sin over [0, pi] and 4 for x^3 over [0, 2].
		assertEquals(2, new RombergIntegrator(x -> Math.sin(x)).integrate(0, Math.PI), 1e-4);
		assertEquals(4, new RombergIntegrator(x -> x * x * x).integrate(0, 2), 1e-4);
	}
}
