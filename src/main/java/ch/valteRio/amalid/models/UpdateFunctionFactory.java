package ch.valteRio.amalid.models;

import ch.valteRio.amalid.util.Center;

/**
 * Loads the configured update functions by name; each takes its parameters
 * from consecutive positions of the transformed parameter array.
 */
public class UpdateFunctionFactory
{
	private static UpdateFunction lambdaFunction;
	private static UpdateFunction scaleFunction;
	private static UpdateFunction shapeFunction;
	private static UpdateFunction detFunction;
	private static UpdateFunction treatmentFunction;

	private static boolean initialised = false;

	/**
	 * init function to be called at the very beginning
	 *
	 * @throws Exception
	 */
	public static void init() throws Exception
	{
		// Order fixes the layout: lambda, scale, shape, detection, treatment, each taking the next
		// getNrParams() slots.
		int offset = 0;

		lambdaFunction = loadFunction("LambdaFunction" + Center.getLambdaFunction(), offset);
		// E.g. LambdaFunction2 takes 6 slots, so scale starts at 6 and, with ScaleFunction1, shape
		// at 7.
		offset += lambdaFunction.getNrParams();

		scaleFunction = loadFunction("ScaleFunction" + Center.getScaleFunction(), offset);
		offset += scaleFunction.getNrParams();

		shapeFunction = loadFunction("ShapeFunction" + Center.getShapeFunction(), offset);
		offset += shapeFunction.getNrParams();

		detFunction = loadFunction("DetFunction" + Center.getSensitivityFunction(), offset);
		offset += detFunction.getNrParams();

		// Treatment is last, so its count is not added to offset.
		treatmentFunction = loadFunction("TreatmentFunction" + Center.getTreatmentFunction(), offset);

		// Set only after all five load; on failure it stays false and the next getter retries
		// init.
		initialised = true;
	}

	private static UpdateFunction loadFunction(String name, int offset) throws Exception
	{
		@SuppressWarnings("rawtypes")
		Class clazz = Class.forName("ch.valteRio.amalid.models." + name);
		// Requires an accessible no-argument constructor.
		UpdateFunction function = (UpdateFunction) clazz.newInstance();
		function.init(offset);
		return function;
	}

	private static void checkInit()
	{
		// Exceptions are thrown on with their cause, so no getter returns null.
		if (!initialised)
		{
			try
			{
				init();
			}
			catch (Exception e)
			{
				throw new IllegalStateException("model functions could not be set up", e);
			}
		}

	}

	/**
	 * Merges double arrays into one double array
	 */
	private static double[] arrayMerge(double[]... arrays)
	{
		// Output keeps argument order, matching the layout init built.
		int count = 0;
		for (double[] array : arrays)
		{
			count += array.length;
		}
		double[] rv = new double[count];
		int      start = 0;
		for (double[] array : arrays)
		{
			System.arraycopy(array, 0, rv, start, array.length);
			start += array.length;
		}
		return rv;
	}

	/*
	 * various methods to give needed information
	 */

	/**
	 * all transformed params
	 */
	public static double[] getTransformedParams()
	{
		// Uses the fields without checkInit, so init must have run first.
		return arrayMerge(lambdaFunction.getTransformedParams(), scaleFunction.getTransformedParams(), shapeFunction.getTransformedParams(), detFunction.getTransformedParams(), treatmentFunction.getTransformedParams());
	}

	/**
	 * all real params
	 */
	public static double[] getRealParams()
	{
		return arrayMerge(lambdaFunction.getRealParams(), scaleFunction.getRealParams(), shapeFunction.getRealParams(), detFunction.getRealParams(), treatmentFunction.getRealParams());
	}

	/*
	 * simple getting parts
	 */

	public static UpdateFunction getLambdaFunction()
	{
		checkInit();
		return lambdaFunction;
	}

	public static UpdateFunction getScaleFunction()
	{
		checkInit();
		return scaleFunction;
	}

	public static UpdateFunction getShapeFunction()
	{
		checkInit();
		return shapeFunction;
	}

	public static UpdateFunction getDetFunction()
	{
		checkInit();
		return detFunction;
	}

	public static UpdateFunction getTreatmentFunction()
	{
		checkInit();
		return treatmentFunction;
	}

	/**
	 * returns number of parameters
	 */
	public static int getNrParameters()
	{
		checkInit();
		return lambdaFunction.getNrParams() + scaleFunction.getNrParams() + shapeFunction.getNrParams()
				+ detFunction.getNrParams() + treatmentFunction.getNrParams();
	}
}
