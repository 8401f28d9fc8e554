package ch.valteRio.amalid.application;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import bsh.Interpreter;

import org.junit.Test;

public class ScriptAdapterTest {

	@Test
	public void scriptConfiguresCountsAndEvaluatesModel() throws Exception {
		Interpreter script = new Interpreter();
		script.eval("adapter = new ch.valteRio.amalid.application.ScriptAdapter();"
				+ "adapter.setData(\"examples/village\");"
				+ "adapter.configure(new int[] {0, 1, 1, 0, 1, 0});"
				+ "n = adapter.getNrParameters();"
				+ "aic = adapter.value(new double[] {0.5, 2, 0.5});"
				+ "real = adapter.getRealParams();");
		assertEquals(3, script.get("n"));
		double aic = (Double) script.get("aic");
		assertTrue(aic > 0 && aic < 1e98);
		assertArrayEquals(new double[] {0.5, 2, 1 - Math.exp(-0.5)}, (double[]) script.get("real"), 1e-12);
	}
}
