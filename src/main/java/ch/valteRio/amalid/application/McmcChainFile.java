/*
 * Chooses an unused file name from a prefix, a counter and the configuration vector. Each vector
 * is then appended as one tab-separated line, and the file is reopened and closed on every call.
 */
package ch.valteRio.amalid.application;

import ch.valteRio.amalid.util.Center;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.util.Arrays;

public class McmcChainFile {
	private BufferedWriter os = null;
	private String fileName;

	public McmcChainFile(String name) {
		String confString = Arrays.toString(Center.getConfigVector());
		// Tries counters 1 to 999. For example, "chain" with config [1, 2] first tries "chain1[1,
		// 2].txt". If every name exists, the program exits.
		for (int i = 1; i < 1000; i++) {
			File f = new File(name + i + confString + ".txt");
			if (!f.exists()) {
				fileName = name + i + confString + ".txt";
				break;
			}
			if (i == 999) {
				System.err
						.println("Sorry, couldn't find an appropriate file name. Please delete some of the chain fails");
				System.exit(1);
			}
		}
		Center.debug("\nCreating outputfile " + fileName);
	}

	public void append(double[] vec) {
		try {
			os = new BufferedWriter(new FileWriter(fileName, true));
			// The brackets are stripped and separators become tabs, so [0.5, 1.0] is written as
			// "0.5\t1.0".
			os.append(Arrays.toString(vec).replace("[", "").replace("]", "")
					.replace(", ", "\t") + "\n");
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
}
