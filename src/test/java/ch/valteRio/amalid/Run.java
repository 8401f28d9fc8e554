package ch.valteRio.amalid;

import java.io.File;
import java.io.IOException;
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

	private Run(File dir, String mainClass, String... args) throws IOException, InterruptedException {
		List<String> command = new ArrayList<String>(Arrays.asList(
				new File(System.getProperty("java.home"), "bin/java").getPath(), "-cp",
				System.getProperty("java.class.path"), mainClass));
		command.addAll(Arrays.asList(args));
		log = new File(dir, "run.log");
		status = new ProcessBuilder(command).directory(dir).redirectErrorStream(true)
				.redirectOutput(log).start().waitFor();
	}

	/** Runs the command-line program with the given arguments. */
	public static Run amalid(File dir, String... args) throws Exception {
		return new Run(dir, "ch.valteRio.amalid.application.Application", args);
	}

	/** Runs a BeanShell script file. */
	public static Run script(File dir, String script) throws Exception {
		return new Run(dir, "bsh.Interpreter", script);
	}

	public String output() throws IOException {
		return new String(Files.readAllBytes(log.toPath()), StandardCharsets.UTF_8);
	}

	/** The number that follows the last occurrence of the label in the output. */
	public double last(String label) throws IOException {
		String out = output();
		String rest = out.substring(out.lastIndexOf(label) + label.length()).trim();
		return Double.parseDouble(rest.split("\\s")[0]);
	}

	/** Copies the example data set of examples/ into the directory, as prefix "village". */
	public static void copyExample(File dir) throws IOException {
		for (String part : new String[] {"Parameters", "Persons", "Patterns", "Treatments"}) {
			String name = "village" + part + ".txt";
			Files.copy(new File("examples", name).toPath(), new File(dir, name).toPath());
		}
	}

	/** Reads a file of the working directory. */
	public static String read(File dir, String name) throws IOException {
		return new String(Files.readAllBytes(new File(dir, name).toPath()), StandardCharsets.UTF_8);
	}
}
