/*
 * Sets the configuration and a parameter vector through Center, then checks that each model
 * function takes its slice of the vector in order.
 */
package ch.valteRio.amalid.models;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ch.valteRio.amalid.data.DataKndComplete;
import ch.valteRio.amalid.util.Center;

import java.util.Arrays;

import org.junit.Test;

public class UpdateFunctionFactoryTest {

	@Test
	public void functionsTakeConsecutiveSlicesInConfigurationOrder() throws Exception {
		// Together these six entries give 6 + 6 + 2 + 2 + 1 = 17 parameters, so the values below
		// are split into five consecutive slices.
		Center.configure(new int[] {0, 2, 3, 2, 2, 1}, new DataKndComplete());
		double[] x = new double[17];
		for (int i = 0; i < x.length; i++) {
			// The values 1 to 17 make each slice recognisable by its contents.
			x[i] = i + 1;
		}
		Center.setParameterInput(x);
		assertEquals(17, UpdateFunctionFactory.getNrParameters());
		assertArrayEquals(Arrays.copyOfRange(x, 0, 6), UpdateFunctionFactory.getLambdaFunction().getTransformedParams(), 0);
		assertArrayEquals(Arrays.copyOfRange(x, 6, 12), UpdateFunctionFactory.getScaleFunction().getTransformedParams(), 0);
		assertArrayEquals(Arrays.copyOfRange(x, 12, 14), UpdateFunctionFactory.getShapeFunction().getTransformedParams(), 0);
		assertArrayEquals(Arrays.copyOfRange(x, 14, 16), UpdateFunctionFactory.getDetFunction().getTransformedParams(), 0);
		// The last value, 17, belongs to the treatment, which reports it as 1 - exp(-17).
		assertArrayEquals(new double[] {1 - Math.exp(-17)}, UpdateFunctionFactory.getTreatmentFunction().getRealParams(), 0);
		assertArrayEquals(x, UpdateFunctionFactory.getTransformedParams(), 0);
	}
}
