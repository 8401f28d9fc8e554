package flanagan.math;

import java.util.Random;

/**
 * Stand-in for Flanagan's Java Scientific Library (flanagan.math.PsRandom), which no registry
 * serves: a pseudo-random generator seeded by its constructor.
 */
public class PsRandom {
	private final Random generator;

	public PsRandom(long seed) {
		generator = new Random(seed);
	}
}
