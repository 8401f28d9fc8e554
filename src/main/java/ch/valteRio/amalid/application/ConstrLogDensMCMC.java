package ch.valteRio.amalid.application;

import ch.valteRio.amalid.data.Data;
import ch.valteRio.amalid.population.Population;
import ch.valteRio.amalid.population.PopulationFactory;
import ch.valteRio.amalid.util.Center;

import java.util.Arrays;
import java.util.Date;

import org.apache.commons.math.optimization.CostException;
import org.apache.commons.math.optimization.CostFunction;

/**
 * Declares methods and objects for creating an initial model/ loss function for sampling from the using a Adaptive MCMC
 * 
 * All data is derived from the Population object which is instantiated here
 *
 */
public class ConstrLogDensMCMC{

	/**
	 * Target acceptance rate per coordinate per batch; with a batch length of 10 the threshold is
	 * 1.5 accepted moves.
	 */
	double TARGACCEPT=0.15;

	
	/**
	 * Evaluating the cost once at the default inits sets up the model, so Center.getNrParameters()
	 * is valid for the amcmc call: 5000 batches of 10 updates, 10% burn-in, verbose level 6.
	 */
	public ConstrLogDensMCMC(int[] configVector, Data data){
	
		Population population = PopulationFactory.getPopulation(configVector, data);
		double[] inits = defaultInits(); 
		population.getAic(inits, true);// also updating model and parameters
		// does all MCMC
		amcmc(population,Center.getNrParameters(), 5000,10,true,true,true,.1,1,6,true);
	
	
	}


	/**
	 * Component-wise random-walk Metropolis sampler, where each coordinate has its own log
	 * proposal scale tuned once per batch.
	 */
	private void amcmc(CostFunction densfn, int K, int numBatches, int batchLength, boolean logFlag, boolean aicFlag,
			boolean adaptFlag, double burninFrac, double initVal, int verboseLevel, boolean writeFlag)
	{
		//  Main MCMC Routine.
		//  densfn = function proportional to target log density.
		//  K   = Number of variables to be updated individually
		//  numBatches, batchLength = number of batches, length of batches.
		//  adaptFlag = false = don't adapt algorithm.
		//      = true = adapt for all batches.
		// verboseLevel = higher values give more printed output.

		double t[];
		double logsigma[];
		double newt[];
		double realT[];
		int acount[];
		double curlogdens,newlogdens;
		double logalpha,rnd;
		double funcsum, funcest, funcval;

		boolean accepted;
		int numcounted, functionalready,PRINTLENGTH;
		double burnintime;
		int kk,ii,jj,numit;

		acount = new int[K];
		t  = new double[K];
		realT = new double[K];
		newt  = new double[K];
		logsigma = new double[K];
		// The progress interval is max(100, numBatches/1000); for 5000 batches that gives 100, or
		// 10 when verboseLevel is 3 or more.
		PRINTLENGTH=imax(100,numBatches/1000);
		if (verboseLevel >=3) PRINTLENGTH /=10 ;

		Date begintime = new Date();
		if (verboseLevel >=1 ) System.out.println("\nStarting adaptive MCMC.\nK = "+K+" numBatches = "+numBatches+" batchLength = "+
				batchLength+" logFlag = "+logFlag+" adaptFlag = "+adaptFlag+" burninFrac"+burninFrac+"\n");

		numcounted = 0; numit = 0;
		for (kk=0;kk<K;kk++){
			//Coordinate of t associated with variable kk is t(kk).
			t[kk] = Math.exp(normal());
			logsigma[kk] = 0.0;    // Initialise with value 1 for standard deviations.
			newt[kk] = t[kk];
		}
		curlogdens = targlogdens(t,densfn,logFlag,aicFlag);

		funcsum = 0;  funcest = 0; 	funcval = 0; 
		functionalready = 0;
		// For example 5000 * 10 * 0.1 = 5000 iterations are discarded before averaging.
		burnintime = numBatches*batchLength*burninFrac; 

		if (aicFlag) logFlag = true; //aic needs log marginal density.

		// to write chain in a file: build a filewriter object
		McmcChainFile mcmcFile = new McmcChainFile("chain");
		McmcChainFile sigmaFile = new McmcChainFile("sigma");

		//----------------MAIN MCMC LOOP---------------
		for (int batchnum=1;batchnum<=numBatches;batchnum++){

			for (kk=0;kk<K;kk++){  acount[kk] = 0;
			// Rejected proposals restore newt, so both arrays must agree at the start of every
			// batch.
			if (Math.abs(t[kk] - newt[kk]) > 0.01) {
				System.err.println("\nERROR: t and newt not synchronised.\n\n");
				System.exit(1);
			}
			}

			for ( ii=1;ii<=batchLength;ii++){
				numit++;
				for (kk=0;kk<K;kk++){  
					newt[kk] =  t[kk] + Math.exp(logsigma[kk])*normal();  //Log sigma.
					curlogdens = targlogdens(t,densfn,logFlag,aicFlag);
					System.out.println("curlogdens:\t"+curlogdens+"\tt:\t"+Arrays.toString(t));
					newlogdens = targlogdens(newt,densfn,logFlag,aicFlag);
					System.out.println("newlogdens:\t"+newlogdens+"\tnewt:\t"+Arrays.toString(newt));
					logalpha = newlogdens - curlogdens;
					if (verboseLevel >= 4) System.out.print("Coord"+kk+" from  "+t[kk]+" to "+newt[kk]+" (ls="+logsigma[kk]+", la="+logalpha+") is ... ");
					// Both comparisons are false only when logalpha is NaN.
					if (!(logalpha <= 0) && !(logalpha >= 0)) {
						System.out.println("logalpha is not a number!");
					}
					rnd = Math.log(drand48());
					System.out.println("\nrnd:\t"+rnd);
					accepted = (rnd < logalpha); 
					// Exactly equal densities are rejected, so an unchanged value never counts
					// toward the acceptance rate.
					if (logalpha == 0) accepted = false;  //Don't allow non-moves
					if (accepted){
						t[kk] = newt[kk];
						acount[kk]++;
						// Read right after an accepted move, when the latest cost evaluation was
						// at newt.
						realT = Center.getRealParams();	
						functionalready = 0;
						if (verboseLevel >= 4) System.out.println("accepted!\n");
					}else{
						newt[kk] = t[kk]; // Restore previous newt[kk].
						if (verboseLevel >= 4) System.out.println("rejected!\n");
					}
				}

				if (numit > burnintime){ //Do store and calculate for this it..
					if (functionalready == 0){
						funcval = Revalfn(densfn,t,aicFlag);
						functionalready = 1;
					}
					if (verboseLevel >=5) System.out.println("EVALUATING: t[0] = "+t[0]+", funcval = "+funcval+"\n");
					funcsum = funcsum + funcval;
					numcounted++;
				}
			}

			// mean function value after burnin
			funcest = funcsum/numcounted;   

			//----Do adaptations:
			if ((adaptFlag) ){
				for (jj=0;jj<K;jj++){
					// Above the target the scale widens, below it the scale narrows, and exactly
					// on target it stays.
					if (acount[jj] > batchLength*TARGACCEPT){
						logsigma[jj] = logsigma[jj] + adaptamount(batchnum);
					}else if (acount[jj] < batchLength*TARGACCEPT){
						logsigma[jj] = logsigma[jj] - adaptamount(batchnum);
					}
				} 
			}

			//----Do printouts/warnings:
			if ((verboseLevel >=2) && ( divisible(batchnum, PRINTLENGTH)))  {
				for (jj = 0; jj<K; jj++) System.out.println("t["+jj+"]="+t[jj]+", ls["+jj+"]="+logsigma[jj]);
				System.out.println("sq="+sqnorm(t)+", funcest= "+funcest);
				Date currtime = new Date();
				System.out.println("("+batchnum+"/"+numBatches+", "+numcounted+", "+
						((currtime.getTime() - begintime.getTime())/1000)+" secs)\n" );
			}			

			// now comes the writing into a file
			if (writeFlag) {
				// One line per batch: the real parameters of the last accepted move, plus the
				// current log scales.
				mcmcFile.append(realT);
				sigmaFile.append(logsigma);
			}

		}

		Date endtime = new Date();
		if (verboseLevel >=1 ) {
			Center.debug("\nFinishing Java function 'amcmc'.  Number of variables = "+K+"\n");
			System.out.println("Did "+numBatches+" batches, each consisting of "+batchLength+" updates of each variable.\n");
			System.out.println("Ellapsed time = "+((endtime.getTime() - begintime.getTime())/1000)+" seconds.\n\n");
		}

	}

	double  adaptamount(int iteration){
		// The adaptation step is min(0.01, 1/sqrt(batch)), which stays 0.01 until batch 10000, so
		// it is constant over 5000 batches.
		return(min(.01,1/Math.sqrt(iteration)));
	}

	double Revalfn(CostFunction fn, double[] arg, boolean aicFlag){
		double res = Double.MAX_VALUE;
		try{
			res = fn.cost(arg);
		} catch (CostException e){
			e.printStackTrace();
			System.exit(1);
		}
		// With 3 parameters and cost 10 this gives (-6 - 10)/2 = -8.
		if (aicFlag) res = (-2*arg.length - res)/2;
		return res;
	}

	int ifloor(double x){
		return( (int) Math.floor(x));
	}

	double min(double xx, double yy){
		if (xx < yy) { return(xx);} else { return(yy);}
	}

	double normal(){
		// Box-Muller: sqrt(2R)*cos(theta), with R exponential and theta uniform, gives one
		// standard normal draw.
		double R=-Math.log(drand48()),theta=2*Math.PI*drand48();
		return(Math.sqrt(2*R)*Math.cos(theta));
	}

	double targlogdens(double[] t, CostFunction densfn, boolean thelogflag, boolean aicFlag){
		double tmpval;

		tmpval = Revalfn(densfn,t,aicFlag);
		if (thelogflag) {
			// Revalfn already gives the log density
			return(tmpval);		
		}
		else {
			return(Math.log(tmpval));
		}

	}

	double sqnorm(double[] t){
		double ss;
		ss = 0.0;
		for (int ii=0;ii<t.length;ii++){
			ss += t[ii]*t[ii];
		}
		return(ss);
	}

	boolean divisible(int n1, int n2)
	{
		// Relies on integer division: divisible(200, 100) is true and divisible(150, 100) is
		// false.
		return(n1 == n2*(n1/n2));
	}

	int imax(int n1, int n2){
		if (n1 > n2){ return n1;}else{ return n2;}
	}

	double drand48(){

		return Center.getRand().nextDouble();

	}

	/**
	 * @return default intits for MCMC, all 0.5 
	 */
	private double[] defaultInits() {
		double[] inits = new double[100];

		for (int i = 0; i < inits.length; i++) {
			inits[i] = 0.5;
		}
		return inits;
	}

}
