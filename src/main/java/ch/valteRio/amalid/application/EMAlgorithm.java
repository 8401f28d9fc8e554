package ch.valteRio.amalid.application;

import ch.valteRio.amalid.util.Center;

import java.util.ArrayList;
import java.util.Collections;

import org.apache.commons.math.optimization.CostException;
import org.apache.commons.math.optimization.CostFunction;
import org.apache.commons.math.optimization.PointCostPair;

/**
 * This class stores and updates the parameters during one EM-iteration
 *
 */
public class EMAlgorithm{
	
	private CostFunction fn;
	private int nrParams;
	private double  initialStep = 0.5;
	private double lastStep = 0.000001;
	/**
	 * The step halves from 0.5 until it drops below 1e-6, which takes about 20 step sizes.
	 */
	private double currentStep = initialStep;
	private double opt = 1e98;
	private double[] optVec;
	private ArrayList<Integer> order = null;

	/**
	 * constructor
	 * @param function
	 * @param inits
	 */
	public EMAlgorithm(CostFunction function, double[] inits){
		
		this.fn = function;
		this.nrParams = inits.length;
		// optVec is the caller's own array; it is changed in place and returned inside the
		// PointCostPair.
		this.optVec = inits;
		newOrder();	
	}

	/**
	 * @return PointCostPair w/ (pMax, fval)
	 * @throws CostException
	 */
	public PointCostPair minimize() throws CostException{
		
		Center.debugLn("Starting EM-minimization. Current Optimum: ", 3);
		opt = this.fn.cost(optVec);

		// for keeping last maximum to compare
		double tmpOptSteps = opt;
		double lastOpt;

		// Each step size is kept until a full pass brings no improvement; then it is halved.
		while (currentStep >= lastStep) {
			Center.debugLn("Entering steplength - loop", 3);
					
			// stores the parameterindeces, for which no improvement could be achieved, 
			// and which do need not be tried again.
			ArrayList<Integer> visited = new ArrayList<Integer>(); 
			
			// Passes repeat while the previous pass lowered the cost.
			do {
				tmpOptSteps = opt;
				lastOpt = opt;
				
				Center.debugLn("Starting search using step length " + currentStep, 3);
				Center.debugLn("lastopt: " + lastOpt, 3);
				
				// mixes the order in which the parameters are tested
				Collections.shuffle(order);
				Center.debugLn("new order: "+order.toString(), 3);
				
				for (int i : order) {
					Center.debugLn("start of for-loop. order: "+order.toString(), 3);
					
					// if parameter i has not been tried since the last change
					if (!visited.contains(i)) {
						// A parameter that brought no gain is not retried until some parameter
						// improves, which clears the list.
						visited.add(i);		// include i
						Center.debugLn("\nChanging parameter "+i,3);
						Center.debugLn("after this: visited: "+visited.toString(),3);
						optVec[i] += currentStep;
						opt = fn.cost(optVec);
						
						// if parameter i has to be increased
						if (opt < lastOpt) {	// if improvement, continuing
							Center.debugLn("Success by increasing parameter " + i + ", continuing..", 3);	
							// increase i, until no improvement can be achieved anymore
							do {
								lastOpt = opt;
								optVec[i] += currentStep;
								opt = fn.cost(optVec);	// testing next value
							} while (opt < lastOpt);	// if improvement, continuing
							// reset not usable parameters
							// everything could be changed again
							visited = new ArrayList<Integer>();
							// Undoes the last increase that failed; opt takes back the best cost
							// without another evaluation.
							optVec[i] -= currentStep;
							opt = lastOpt;
						} else { // if not successfull
							Center.debugLn("\ndidn't work, decreasing parameter" + i, 3);
							// Twice the step: one to undo the increase and one to test below the
							// starting value.
							optVec[i] -= 2*currentStep;
							opt = fn.cost(optVec);
							if (opt < lastOpt) { // if improvement, continuing
								Center.debugLn("Success by decreasing parameter "+i+", continuing..",3);	
								do {
									lastOpt = opt;
									optVec[i] -= currentStep;
									opt = fn.cost(optVec);
								} while (opt < lastOpt);
								// allow previously in-usable parameters
								visited = new ArrayList<Integer>(); 
								// correcting last decrease that didn't lead to acceptable result
								optVec[i] += currentStep;
								opt = lastOpt;
							} else { // if still no improvement found
								Center.debugLn("\ndidn't work",3);								
								// Neither direction helped, so the parameter goes back to its
								// value before this try.
								optVec[i] += currentStep;
								opt = lastOpt;
							}
						}
					} else { // no need to test this param again
						Center.debugLn("Skipping parameter "+i+". No change since last try.",3);
					}	
				}

			} while (opt < tmpOptSteps);		
			
			// exited last for-loop, no improvement for this steplength
			Center.debugLn("No more improvement for this steplength",3);
			
			//making steplength smaller for the next iteration
			currentStep /= 2;
		}
		// returns the function-result and the corresponding parameterset
		return new PointCostPair(optVec, opt);
	}

	
	private void newOrder() {
		
		order = new ArrayList<Integer>(nrParams);
		for (int i = 0; i < nrParams; i++) {
			order.add(i);
		}

	}
}
