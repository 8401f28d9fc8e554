package ch.valteRio.amalid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import java.io.File;
import java.io.IOException;
import java.lang.ProcessBuilder.Redirect;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Starts a main class the way a user does: a separate java process on the built classes and
 * dependencies, in a working directory of the test's own, with its output kept in run.log there.
 */
public class Run {
	public final int status;
	private final File log;

	private Run(File dir, boolean keepOutput, String mainClass, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		log = new File(dir, "run.log");
		status = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(keepOutput ? Redirect.to(log) : Redirect.DISCARD).start().waitFor();
	}

	/** Runs the command-line program with the given arguments. */
	public static Run amalid(File dir, String... args) throws Exception {
		return new Run(dir, true, "ch.valteRio.amalid.application.Application", args);
	}

	/** Runs a main class and drops its output (the MCMC routines print at every step). */
	public static Run quiet(File dir, String mainClass, String... args) throws Exception {
		return new Run(dir, false, mainClass, args);
	}

	public String output() throws IOException {
		return read(log.getParentFile(), log.getName());
	}

	/** The number that follows the last occurrence of the label in the output. */
	public double last(String label) throws IOException {
		return number(output(), label);
	}

	/** The number that follows the last occurrence of the label in the text. */
	public static double number(String text, String label) {
		String rest = text.substring(text.lastIndexOf(label) + label.length()).trim();
		return Double.parseDouble(rest.split("\\s")[0]);
	}

	/** Copies the example data set of examples/ into the directory, as prefix "village". */
	public static void copyExample(File dir) throws IOException {
		for (String part : new String[] {"Parameters", "Persons", "Patterns", "Treatments"}) {
			String name = "village" + part + ".txt";
			Files.copy(new File("examples", name).toPath(), new File(dir, name).toPath());
		}
	}

	/**
	 * Writes the data set "tiny" with the given column separator: 3 surveys, three young hosts
	 * (ids 1 and 2 of the same age, 2 without detections), a header line in Persons.txt and
	 * Patterns.txt, and markers A (4 detections), B (1) and C (none).
	 */
	public static void tinyData(File dir, String separator) throws IOException {
		write(dir, "tinyParameters.txt", "nrOfSurveys,3\nlengthOfYear,3\nmiddleAge,4\n", separator);
		write(dir, "tinyPersons.txt", "id,age\n2,5\n1,5\n3,4\n", separator);
		write(dir, "tinyPatterns.txt", "id,marker,s1,s2,s3\n1,A,1,0,1\n3,A,1,1,0\n3,B,0,0,1\n3,C,0,0,0\n",
				separator);
	}

	public static void write(File dir, String name, String text, String separator) throws IOException {
		Files.write(new File(dir, name).toPath(), text.replace(",", separator).getBytes(StandardCharsets.UTF_8));
	}

	/** Asserts that an MCMC run wrote a line of three numbers per batch to chain1 and sigma1. */
	public static void assertOneLinePerBatch(File dir) throws IOException {
		for (String name : new String[] {"chain1", "sigma1"}) {
			List<String> lines = Files.readAllLines(new File(dir, name + "[0, 1, 1, 0, 1, 0].txt").toPath());
			assertEquals(5000, lines.size());
			for (String line : lines) {
				String[] values = line.split("\t");
				assertEquals(3, values.length);
				assertFalse(Double.isNaN(Double.parseDouble(values[2])));
			}
		}
	}

	/** Reads a file of the working directory. */
	public static String read(File dir, String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}
}
