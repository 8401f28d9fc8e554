package ch.valteRio.amalid.application;

import ch.valteRio.amalid.util.Center;

import java.io.BufferedWriter;
import java.io.FileWriter;

/**
 * This class encapsulates the output.
 * 
 */

public class OutFile {
	private BufferedWriter os = null;
	private String fileName = "FittingResults.txt";
	private final String separator = "\n--------------------------------------------------------------";

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            Name of output file.
	 */
	public OutFile(String name) {
		this.fileName = name;
		this.append(separator);
	}

	/**
	 * Default Constructor.
	 */
	public OutFile() {
		this.append(separator);
	}

	/**
	 * Appends output to the file.
	 * 
	 * @param string
	 *            Information to be printed.
	 */
	public void append(String string) {
		Center.debug(string);

		try {
			os = new BufferedWriter(new FileWriter(fileName, true));
			os.append(string);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (os != null) os.close();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

	}

	/**
	 * Closes the file.
	 */
	public void close() {
		append(separator);
	}
}
