/*
 * Prints two tab-separated probability tables; all work runs in the constructor, and main only
 * builds the object and prints any exception. The Io table passes each cluster fraction and
 * dimension count through getTrueRatio, which combines binomial terms from getBinomialProb; the Iv
 * table uses closed-form powers only.
 */
package hk.calvonor.csis.biosphere.test;

import JSci.maths.statistics.BinomialDistribution;
import JSci.maths.statistics.ChiSqrDistribution;
import JSci.maths.statistics.NormalDistribution;
import JSci.maths.statistics.PoissonDistribution;

public class SSPCTheoreticalAnalyzer {
	int k = 5, d = 3000;
	float vRatio = 0.15f, p = 0.01f;
	int g = 20, c = 3;
	
	public static void main(String[] args) {
		SSPCTheoreticalAnalyzer analyzer = null;
		try {
			analyzer = new SSPCTheoreticalAnalyzer();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public SSPCTheoreticalAnalyzer() throws Exception {
		float[] clusterProbs = new float[] { 0.01f, 0.02f, 0.05f, 0.1f, 0.2f};
		int[] clusterDimensions = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		
		System.out.println("Io:");
		for (int i = 0; i < clusterProbs.length; i++) {
			// The record count is truncated to int; with d = 3000, a fraction of 0.1 gives 300.
			int clusterSize = (int) (d * clusterProbs[i]);
			for (int j = 0; j < clusterDimensions.length; j++) {
				double ratio = getTrueRatio(clusterDimensions[j], clusterSize);
				// prob is the chance that at least one of g tries has all c picks succeed at rate
				// ratio. prob2 also accepts exactly c - 1 successes by adding the term
				// c*ratio^(c-1)*(1-ratio).
				double prob = 1 - Math.pow(1 - Math.pow(ratio, c), g);
				double prob2 = 1 - 
					Math.pow(1 - Math.pow(ratio, c) - c * Math.pow(ratio, c-1) * (1 - ratio), g);
				
				System.out.println(clusterDimensions[j] + "\t" + clusterProbs[i] + "\t" + ratio + "\t" + prob + "\t" + prob2);
			}
		}
		
		System.out.println();
		
		System.out.println("Iv:");
		clusterDimensions = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10 };
		
		for (int j = 0; j < clusterDimensions.length; j++) {		
			for (int i = 0; i < clusterProbs.length; i++) {	
				double randomP = 1 - Math.pow(1 - clusterProbs[i], k - 1);
				double pureProb = Math.pow(1 - randomP, clusterDimensions[j]);
				double prob = 1 - Math.pow(1 - pureProb, g);
				
				System.out.println(clusterDimensions[j] + "\t" + clusterProbs[i] + "\t" + randomP + "\t"
							+ pureProb + "\t" + prob);
			}
		}
	}
	
	/**
	 * Sums mt/(mt+ms), weighted by Binomial(m, leftProb) for mt and Binomial(d - m, p) for ms. The
	 * case where both are zero is skipped to avoid 0/0 and counts as 0. The cost is (m+1)(d-m+1)
	 * probability calls.
	 */
	double getTrueRatio(int n, int m) {
		ChiSqrDistribution chiSqr = new ChiSqrDistribution(n - 1);
		double leftProb = chiSqr.cumulative(chiSqr.inverse(p) / vRatio);
		double ratio = 0;
		for (int mt = 0; mt <= m; mt++) {
			double binomialProb = getBinomialProb(m, leftProb, mt);
			for (int ms = 0; ms <= d - m; ms++) {
				if (mt != 0 || ms != 0)
					ratio += ((double)mt / (mt + ms)) * binomialProb * getBinomialProb(d - m, p, ms);
			}
		}
		return ratio;
	}
	
	/**
	 * Uses the exact binomial for n < 50, and a normal form with continuity correction when both
	 * n*p and n*(1-p) exceed 50; otherwise it uses a Poisson form. The parameter p hides the field
	 * p. For example, m = 30 is exact, while d - m = 2970 with p = 0.01 gives n*p = 29.7, so it
	 * goes to Poisson.
	 */
	double getBinomialProb(int n, double p, int i) {
		if (n < 50) {
			return new BinomialDistribution(n, p).probability(i);
		} else if (n * p > 50 && n * (1 - p) > 50) {
			NormalDistribution normal = new NormalDistribution(n * p, n * p * (1 - p));
			return normal.cumulative(i + .5) - normal.cumulative(i - .5 > 0 ? i - .5 : 0);
		} else {
			PoissonDistribution poisson = new PoissonDistribution(n * p);
			return poisson.cumulative(i + .5) - (i > 0 ? poisson.cumulative(i - .5) : 0);
		}
	}
}
