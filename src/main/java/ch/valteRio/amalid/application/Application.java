/*
 * Reads command-line options into static flags and vectors, then runs one analysis of a population
 * model built from a config vector and a data set. main scans every argument first and only then
 * picks one path: confidence intervals only, a single AIC value, the help text, an MCMC run, or an
 * optimization that may be followed by confidence intervals. Option order matters, because --start
 * and --single size their values from whatever --conf has already set, and --cIOnly, --stoc and
 * --group test flags set by earlier options. getData builds a fresh Data object on every call.
 */
package ch.valteRio.amalid.application;

import ch.valteRio.amalid.data.Data;
import ch.valteRio.amalid.data.DataKndComplete;
import ch.valteRio.amalid.data.DataReader;
import ch.valteRio.amalid.population.Population;
import ch.valteRio.amalid.population.PopulationFactory;
import ch.valteRio.amalid.util.Center;

import java.util.Arrays;
import java.util.Date;

/**
 * The main Class for amalid to use on the command line
 *
 */
public class Application {
	
	/**
	 * Printed by both about and splashScreen.
	 */
	private static final double versionNr = 0.06;

	private static boolean help = false;
	private static boolean start = false;
	private static boolean single = false;
	private static boolean c = false;
	private static boolean cI = false;
	private static boolean cIOnly = false;
	private static boolean mcmc = false;
	private static boolean em = false;
	private static boolean uncmin = false;
	private static String data = null;
	/**
	 * Stays null until --conf is parsed; while null, main falls through to the help text.
	 */
	private static int[] configVector;
	private static double[] startVector = null;
	/**
	 * Passed as is to the Optimizer, so the empty default reaches it when --of is absent.
	 */
	private static String ofName = "";
	
	/**
	 * This procedure is called to let the user know which arguments this program takes.
	 */
	public static void about() {
		StringBuffer sb = new StringBuffer();

		sb.append("\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n\n");
		sb.append("Amalid\tVersion: "+versionNr+"\t\tAlpha");
		sb.append("\n\nAnalizer of Malaria Infection dynamics");
		sb.append("\n---------------\n");
		sb.append("A program to analyze longitudinal molecular data of P. falciparum infections.\n\n");
		sb.append("Written by Jane Doe at Swiss TPH, Basel, Switzerland\n");
		sb.append("Contact: jane.doe@mail.example\n\n");
		sb.append("\nAvailable options: \n\n");
		sb.append("\t--data\t\t:\tspecify namebase of data files to read\n");
		sb.append("\t--conf\t\t:\tspecify model config string (required)\n");
		sb.append("\t--of\t\t:\tspecify output file prefix\n");
		sb.append("\t--c\t\t:\tuse a compressed dataset to find good starting values for optimization\n");
		sb.append("\t--start\t\t:\tspecify start parameters for optimization (optional) or CI's (required)\n");
		sb.append("\t--single\t:\tspecify parameters and calculate a single lossfunction value\n");
		sb.append("\t--cIOnly\t:\tonly calculate confidence intervals (\"--start\" required)\n");
		sb.append("\t--cI\t\t:\tafter finding maximum, calculate CI\n");
		sb.append("\t--treat\t\t:\tmake use of treatment information if available\n");
		sb.append("\t--group\t\t:\tgroup hosts by age (faster, but incompatible with --treat)\n");
		sb.append("\t--silent\t:\tbe less verbose\n");
		sb.append("\t--help\t\t:\tdisplay this screen\n");
		sb.append("\n\n\nCurrently all analyses assume that re-infection with the same genetic marker is a rare event and does not occur.\nDo not use this software with insufficient marker diversity.\n");
		System.out.println(sb+"\n\n\n");
	}

	public static void main(String[] args) {

		

		// The index moves one argument at a time, so option values are visited again below. An
		// option that takes a value must not be last, or args[i+1] is out of range.
		for(int i=0;i<args.length;i++) {
			if (args[i].equals("--data")) {
				data = args[i+1];
			} else	if (args[i].equals("--conf")) {
				// Reads as many integers after --conf as Center.getNrConfigParams() reports.
				configVector = parseConfig(i, args);
			} else if (args[i].equals("--of")) {
				ofName = args[i+1];
			} else if (args[i].equals("--start")){
				// parseStart sizes the vector from configVector, so --conf must appear earlier on
				// the command line.
				start = true; startVector = parseStart(i,args, configVector);
			} else if (args[i].equals("--single")){
				// Shares startVector with --start, so whichever of the two comes later wins.
				single = true; startVector = parseStart(i,args, configVector);
			} else if (args[i].equals("--c")) {
				c = true;
			} else	if (args[i].equals("--cIOnly")) {
				// Only startVector is tested, so --start or --single must come before --cIOnly.
				if (startVector == null){
					System.err.println("the --start option followed by the coordinates of the maximum is required. Exiting");
					System.exit(1);
				} else {cIOnly = true;}
			}
			else if (args[i].equals("--mcmc")) {
				mcmc = true;
			}
			else if (args[i].equals("--cI")) {
				cI = true;
			}
			else if (args[i].equals("--treat")) {
				Center.setDoTreatments(true);
			}
			else if (args[i].equals("--stoc")) {
				// Needs --mcmc or --single earlier on the line; later ones do not count.
				if (mcmc || single) {
					Center.setStochastic(true);
				}else{
					System.err.println("Required options --mcmc or --single not set. Exiting.");
					System.exit(1);
				}

			}
			else if (args[i].equals("--group")) {
				// Only rejects --treat given before --group; the reverse order is not checked
				// here.
				if (Center.isDoTreatments()) {
					System.err.println("the --group option is not compatible with option --treat. Exiting.");
					System.exit(1);
				}
				Center.setDoByGroups(true);
			} else if (args[i].equals("--marker")) {
				Center.setDoMarkerPatterns(true);
			} else if (args[i].equals("--silent")) {
				Center.setDebugLevel(3);
			} else if (args[i].equals("--help")) {
				help = true;
			} else {
				// Values that follow an option are not skipped and land here; they are ignored
				// unless they contain a dash and are no number, in which case the run ends with
				// status 1.
				if ((args[i].contains("--") || args[i].contains("-")) && !args[i].matches("[-+]?[0-9.]+([eE][-+]?[0-9]+)?")) {
					System.err.println("Unknown option " + args[i] + ". Exiting.");
					System.exit(1);
				}
			}
		}

		// Checked after the loop, which does nothing for an empty array, so usage is printed and
		// the exit status is 0.
		if (args.length == 0) {
			about(); System.exit(0);
		}

		splashScreen();

		// The branches set a precedence: --cIOnly beats --single, which beats --help and a missing
		// config.
		if (cIOnly) {
			confidenceIntervals(startVector, configVector);
		} else if (single) {
			Population population = PopulationFactory.getPopulation(configVector, getData());
			System.out.println("population: "+population.toString());
			System.out.println("startVector: "+Arrays.toString(startVector));
			System.out.println("AIC (Akaike's Information Criterion): "+population.getAic(startVector, true));
		} else if ( help || (configVector == null) ) {
			about();
		} else {

			// --mcmc takes precedence over --c, which only chooses between the two optimizer
			// paths.
			if (mcmc) {
				new McmcRun(configVector, getData(), startVector);
			} else {

				Optimizer opt = new Optimizer(ofName); // new optimizer object

				if (c) {
					opt.twoStepMinimize(configVector, getData(), startVector);
				} else {
					opt.minimize(configVector, getData(),startVector);
				}


				// Intervals are computed around the point the optimizer found.
				if (cI) {confidenceIntervals(opt.getOptimum().getPoint(), configVector);}

			}

		}
	}


	/**
	 * Takes the N arguments after index i, N being Center.getNrConfigParams(). With N = 6 and
	 * --conf at index 2, it reads args 3 to 8. A non-integer exits with status 1, and the message
	 * appends i, the option's index.
	 */
	private static int[] parseConfig(int i, String[] cmdLine) {
		int[] config = new int[Center.getNrConfigParams()];
		for (int j=0;j<Center.getNrConfigParams();j++) {	
			try {
				config[j] = Integer.parseInt(cmdLine[((i+j)+1)]);	
			} catch(NumberFormatException e) {
				System.err.println("Argument must be an integer"+i);	
				System.err.println("Usage: 'survival' 'lambda function' 'scale function' 'shape function' 'sensitivity function' 'treatment function' ");
				System.exit(1);	
			}
		}
		return config;
	}


	// almost the same procedure as for parseConfig()
	private static double[] parseStart(int i, String[] cmdLine, int[] config) {

		// The parameter count depends on both config and data, so this loads the data set once
		// more.
		int nParams = PopulationFactory.getNrParameters(config, getData());
		double[] start = new double[nParams];

		for (int j=0;j<nParams;j++) {
			try {
				start[j] = Double.parseDouble(cmdLine[(i+j)+1]);	
			} catch(NumberFormatException e) {
				System.err.println("\nArgument must be an Double"+i);	
				System.err.println("\nExpected: "+nParams+" parameters.");
				System.exit(1);	
			}
		}

		// Printed through Center.debugLn at level 2.
		Center.debugLn("Starting values: "+Arrays.toString(start), 2);
		return start;
	}


	private static void splashScreen() {
		StringBuffer sb = new StringBuffer();
		sb.append("\n\n\nepiDJ\tVersion: "+versionNr+"\t\tAlpha");
		sb.append("\n\nEstimating Parameters of Infection Dynamics using Java");
		sb.append("\n---------------\n");
		sb.append("A program to analyse longitudinal molecular data of P. falciparum infections.\n\n");
		sb.append("Written by Jane Doe at the Swiss Tropical Institute, Basel, Switzerland\n");
		sb.append("Contact: jane.doe@mail.example\n\n");
		// Goes through Center.debugLn at level 0 instead of being printed directly.
		Center.debugLn(sb.toString(), 0);
	}


	/**
	 * calculates confidence intervals for a given model
	 * @param point
	 * @param config model config 
	 */
	private static void confidenceIntervals(double[] point, int[] config) {

		// Six independent runs with delta from 0.005 to 0.01 in steps of 0.001, so the standard
		// errors can be compared across step sizes.
		oneCI(point, config, 0.005);
		oneCI(point, config, 0.006);
		oneCI(point, config, 0.007);
		oneCI(point, config, 0.008);
		oneCI(point, config, 0.009);
		oneCI(point, config, 0.01);
	}


	/**
	 * calculates the Hessian at the given point with one differentiation step and writes the results into a file
	 * @param point
	 * @param config
	 * @param delta numerical differentiation parameter
	 */
	private static void oneCI(double[] point, int[] config, double delta) {

		// A new population and data set are built for each delta.
		Population population = PopulationFactory.getPopulation(config, getData());
		// The AIC value is discarded; the call is made at point before Center's transformed and
		// real parameters are read below.
		population.getAic(point,true);
		
		// generate a object for writing the results into a file
		OutFile outFile = new OutFile("Fitting"+Arrays.toString(config));

		outFile.append("\n"+new Date().toString());
		outFile.append("\nCalculating Confidence Interval. Numerical differentiation parameter delta = "+delta);
		outFile.append("\nConfiguration: "+Arrays.toString(config));
		outFile.append("\nTransformed parameters: "+Arrays.toString(Center.getTransformedParams()));
		outFile.append("\nReal parameters: "+Arrays.toString(Center.getRealParams()));
		
		// instantiate Hessian object
		Hessian hessian = new Hessian(population,point,delta);

		// The Hessian is built numerically at point with step delta; its inverse and standard
		// errors follow from it.
		outFile.append("\nHessian: \n"+hessian.getHessianMatrix().toString());
		outFile.append("\nInverse Hessian: \n"+hessian.getInverseHessian().toString());
		outFile.append("\nStandard Errors: \n"+Arrays.toString(hessian.getSE()));
		outFile.append("\n"+new Date().toString());

		outFile.close();

	}



	/**
	 * Without --data the built-in DataKndComplete set is used; otherwise the files named by the
	 * namebase are read on every call.
	 */
	private static Data getData() {
		if (data == null) {
			return new DataKndComplete();
		} else {
			return new DataReader(data).getData();
		}
	}	

}
