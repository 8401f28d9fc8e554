package ch.valteRio.amalid.host;

import ch.valteRio.amalid.util.Center;

/**
 * The HostFactory loops over the n hosts in the data and initializes an
 * HostInterface array. The hosts have numbers from 0 to n-1.
 * The type of host depends on the type of model being used.
 */
public class HostFactory {

    /**
     * The array index is the host number passed to each constructor, so hosts are numbered 0 to
     * n-1.
     */
    public static HostInterface[] getHostPopulation() {
        HostInterface[] hostPopulation = new HostInterface[Center.getData().getNumberOfHosts()];
        for (int i = 0; i < Center.getData().getNumberOfHosts(); i++) {
            hostPopulation[i] = getHost(i);
        }
        return hostPopulation;
    }

    private static HostInterface getHost(int hostNumber) {
        // A positive survival setting selects IntHost whatever isStoc says. Only otherwise does
        // isStoc choose between SamaHost and MonteCarloHost.
        if (Center.getSurvival() > 0) {
            return new IntHost(hostNumber);
        } else {
            if (!Center.isStoc()) {
                //Java implementation of SAMARAM
                return new SamaHost(hostNumber);
            } else {
                return new MonteCarloHost(hostNumber);
            }
        }
    }
}
