package ch.valteRio.amalid.data;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ch.valteRio.amalid.Run;

import java.io.File;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class DataTest {

	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	@Test
	public void readerSortsHostsAndSetsPatternBitsAndReinfectionProbability() throws Exception {
		Run.tinyData(tmp.getRoot(), ",");
		Data data = new DataReader(new File(tmp.getRoot(), "tiny").getPath()).getData();
		assertEquals(3, data.getNumberOfHosts());
		assertEquals(4, data.getAgeAtEnd(2));
		// the first survey is the highest bit: 101 is pattern 5, 110 is 6, 001 is 1; 000 is not counted
		assertArrayEquals(new double[] {0, 0, 0, 0, 1, 0, 0}, Arrays.copyOf(data.getObsPatterns(0), 7), 0);
		assertArrayEquals(new double[7], Arrays.copyOf(data.getObsPatterns(1), 7), 0);
		assertArrayEquals(new double[] {1, 0, 0, 0, 0, 1, 0}, Arrays.copyOf(data.getObsPatterns(2), 7), 0);
		// marker A has 4 of the 5 detections, B 1
		assertEquals(0.8 * 0.8 + 0.2 * 0.2, data.getReinfectionProb(), 1e-12);
	}

	@Test
	public void compressedDataAveragesTheHostsOfEightAgeGroups() {
		CompressedData compressed = new CompressedData(new DataKndComplete());
		assertEquals(8, compressed.getNumberOfHosts());
		// the oldest host is 700: groups 77 wide from 0, the last one up to 701
		assertEquals((12 + 20 + 27 + 44 + 65) / 5, compressed.getAgeAtEnd(0));
		assertEquals((600 + 700) / 2, compressed.getAgeAtEnd(7));
		// two of the five youngest hosts saw pattern 24
		assertEquals(0.4, compressed.getObsPatterns(0)[24 - 1], 1e-12);
	}
}
