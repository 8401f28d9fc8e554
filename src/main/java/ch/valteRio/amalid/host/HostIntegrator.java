package ch.valteRio.amalid.host;

import ch.valteRio.amalid.util.Center;
import ch.valteRio.amalid.util.Pattern;
import ch.valteRio.amalid.util.RombergIntegrator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.apache.commons.math.FunctionEvaluationException;
import org.apache.commons.math.MathException;
import org.apache.commons.math.MaxIterationsExceededException;

/**
 * The HostIntegrator integrates IntHost
 * 
 */
public class HostIntegrator {
	
	/**
	 * The cache lives as long as this integrator. Any host producing the same key reuses a stored
	 * integral instead of integrating again.
	 */
	private HashMap<String, Double> integrals = new HashMap<String, Double>();

	/**
	 * Evaluates the survival model.
	 */
	public void evaluate(IntHost h) throws IllegalArgumentException, MathException {
		// Grouping takes precedence over the stochastic mode when both are set.
		if (Center.isDoByGroups()) {
			evaluateGroups(h);
		} else if (Center.isStoc()) {
			evaluateEachStoc(h);
		} else {
			evaluateEach(h);
		}
	}

	private void evaluateEachStoc(IntHost h) throws MathException {
		double[] simPatterns = new double[(int) Math.pow(2, Center
				.getNrSurveys())];
		ArrayList<Integer> truePatterns = Pattern.getTruePatterns();
		for (Integer i : truePatterns) {
			h.setPatternToSim(i);
			double tAlpha = h.getTAlpha(i);
			double tBeta = h.getTBeta(i);
			simPatterns[i] = stocIntegrate(h, tAlpha, tBeta);
		}
		h.setSimPatterns(simPatterns);
	}

	private double stocIntegrate(IntHost h, double tAlpha, double tBeta) throws MathException {
		if (tAlpha >= tBeta) {
			return 0;
		}
		// The year-by-year loop below needs a whole number of years between the bounds.
		assert (tBeta - tAlpha == Math.round(tBeta - tAlpha)) : "function stocIntegrate: tAlpha and tBeta not integers";
		double retVal = 0;
		// loop through time gaps between the surveys
		for (double t = tAlpha; t < tBeta; t++) {
			// Lambda is taken at the midpoint of each year and held fixed for all replications in
			// that year.
			h.t = t + 0.5;
			double lambda = h.getLambda();
			// loop through the number of replications
			for (int n = 0; n < Center.getReplications(); n++) {
				double i = t;
				// loop through a time interval of 1 (years) to make one
				// replication
				while (i < t + 1) {
					// Exponential waiting time with rate lambda, found by inverse transform.
					// Events are generated until one falls past the end of the year.
					i -= Math.log(Center.getRand().nextDouble()) / lambda;
					if (i < t + 1) {
						h.t = i;
						// getProb reads h.t, so it must be set to the event time first. Each event
						// counts with that probability.
						if (Center.getRand().nextDouble() < h.getProb()) {
							retVal++;
						}
					}
				}
			}
		}
		// Returns the expected count of accepted events over the window, averaged across
		// replications.
		return retVal / Center.getReplications();
	}

	private void evaluateEach(IntHost h) throws FunctionEvaluationException, MaxIterationsExceededException,
			IllegalArgumentException {
		double[] simPatterns = new double[(int) Math.pow(2, Center.getNrSurveys())];
		ArrayList<Integer> truePatterns = Pattern.getTruePatterns();
		for (Integer i : truePatterns) {
			h.setPatternToSim(i);
			double tAlpha = h.getTAlpha(i);
			double tBeta = h.getTBeta(i);
			RombergIntegrator rom = new RombergIntegrator(h);
			// An empty or reversed window leaves probability zero rather than calling the
			// integrator.
			if (tAlpha < tBeta) {
				simPatterns[i] = rom.integrate(tAlpha, tBeta);
			} else {
				simPatterns[i] = 0;
			}
		}
		h.setSimPatterns(simPatterns);

	}

	private void evaluateGroups(IntHost h) throws FunctionEvaluationException, MaxIterationsExceededException,
			IllegalArgumentException {
		double[] simPatterns = new double[(int) Math.pow(2, Center.getNrSurveys())];
		ArrayList<Integer> truePatterns = Pattern.getTruePatterns();
		for (Integer i : truePatterns) {
			h.setPatternToSim(i);
			double tAlpha = h.getTAlpha(i);
			double tBeta = h.getTBeta(i);

			// The key is made of the pattern, tBeta, tAlpha, the discretised age at tBeta and, with
			// treatments, the host's treatment times. Its list toString form indexes the cache.
			ArrayList<String> key = new ArrayList<String>();
			key.add(Integer.toString(i));
			double centralAgeAtTBeta;
			if (tAlpha < 0) { // only the case in first interval
				key.add(Double.toString(tBeta));
				key.add(Double.toString(tAlpha));
				centralAgeAtTBeta = Center.discreteAge(h.getAgeAtBaseline() + tBeta);
				key.add(Double.toString(centralAgeAtTBeta));
			} else {
				key.add(Double.toString(tBeta));
				key.add(Double.toString(tAlpha));
				centralAgeAtTBeta = Center.discreteAge(h.getAgeAtBaseline() + tBeta);
				key.add(Double.toString(centralAgeAtTBeta));
			}
			if (Center.isDoTreatments()) {
				key.add(Arrays.toString(Center.getData().getTreatmentTimes(h.getHostNumber())));
			}
			if (integrals.containsKey(key.toString())) {
				simPatterns[i] = integrals.get(key.toString());
			} else {
				RombergIntegrator rom = new RombergIntegrator(h);
				if ((tBeta == 0) && (tAlpha < tBeta)) {
					simPatterns[i] = rom.integrate(tAlpha, tBeta);
				} else if (tAlpha < tBeta) {
					double ageAtBaseline = h.getAgeAtBaseline();
					if (centralAgeAtTBeta - tBeta > 0) {
						// The integral is taken at the group's central age at tBeta; the host's own
						// baseline age is restored afterwards.
						h.setAgeAtBaseline(centralAgeAtTBeta - tBeta);
					}
					simPatterns[i] = rom.integrate(tAlpha, tBeta);
					h.setAgeAtBaseline(ageAtBaseline);
				} else {
					simPatterns[i] = 0;
				}
				// Stored even when the result is zero, so later hosts with the same key skip the
				// work.
				integrals.put(key.toString(), simPatterns[i]);
			}
		}
		h.setSimPatterns(simPatterns);
	}

	/**
	 * Prints the season over a range of times to see if Season stays within bounds.
	 */
	private void debugSeason(IntHost h) {
		// Covers times from -50 to 8 in steps of 0.1, then ends the process.
		for (int k = -500; k < 81; k++) {
			double time = k / 10.;
			try {
				h.value(time);
			} catch (FunctionEvaluationException e) {
				e.printStackTrace();
			}
			System.out.println("Time: " + time + " Season: " + h.getSeason());
		}
		System.exit(0);
	}

}
