package ch.valteRio.amalid.util;

import flanagan.math.PsRandom;

/**
 * The seeded PsRandom that Center keeps for the program.
 */
public class RandWrapper extends PsRandom {

    public RandWrapper(long seed) {
        super(seed);
    }
}
