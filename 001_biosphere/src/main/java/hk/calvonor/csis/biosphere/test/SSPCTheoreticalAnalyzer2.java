/*
 * Prints Io and Iv probability tables from the constructor, in a variant where a success means c
 * picks drawn without replacement. Io takes, per cluster fraction and dimension count, the
 * expected chance from getPureProb that all c picks come from the mt cluster members, then spreads
 * it over g tries. Iv picks the number of tries with nCr.
 */
package hk.calvonor.csis.biosphere.test;

import JSci.maths.statistics.BinomialDistribution;
import JSci.maths.statistics.ChiSqrDistribution;
import JSci.maths.statistics.NormalDistribution;
import JSci.maths.statistics.PoissonDistribution;

public class SSPCTheoreticalAnalyzer2 {
	int k = 5, d = 3000;
	float vRatio = 0.15f, p = 0.01f;
	int g = 20, c = 3;
	
	public static void main(String[] args) {
		SSPCTheoreticalAnalyzer2 analyzer = null;
		try {
			analyzer = new SSPCTheoreticalAnalyzer2();
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	public SSPCTheoreticalAnalyzer2() throws Exception {
		float[] clusterProbs = new float[] { 0.01f, 0.02f, 0.05f, 0.1f, 0.2f};
		int[] clusterDimensions = new int[] { 2, 3, 4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 };
		
		System.out.println("Io:");
		for (int i = 0; i < clusterProbs.length; i++) {
			int clusterSize = (int) (d * clusterProbs[i]);
			for (int j = 0; j < clusterDimensions.length; j++) {
				double pureProb = getPureProb(clusterDimensions[j], clusterSize);
				double prob = 1 - Math.pow(1 - pureProb, g);
				
				System.out.println(clusterDimensions[j] + "\t" + clusterProbs[i] + "\t" + pureProb + "\t" + prob);
			}
		}
		
		System.out.println();
		
		System.out.println("Iv:");
		
		for (int i = 0; i < clusterProbs.length; i++) {	
			int clusterSize = (int) (d * clusterProbs[i]);
			for (int j = 0; j < clusterDimensions.length; j++) {		
				double randomP = 1 - Math.pow(1 - clusterProbs[i], k - 1);
				// nCr works in double and truncates the result. nCr(5, 3) steps 5/3, then *4/2,
				// then *3/1, giving 10. When n < r, a zero factor makes it 0.
				long combination = nCr(clusterDimensions[j], c);
				
				double pureProb = 0, prob = 0;
				// Up to c dimensions there is a single try over all of them. Otherwise each try
				// takes c dimensions: all C(dims, c) subsets are tried when that count is at most
				// g, else g tries. With c = 3 and g = 20, 6 dimensions give 20 tries and 7 give
				// 35, capped to 20.
				if (clusterDimensions[j] <= c) {
					pureProb = Math.pow(1 - randomP, clusterDimensions[j]);
					prob = pureProb;
				} else if (combination <= g) {
					pureProb = Math.pow(1 - randomP, c);
					prob = 1 - Math.pow(1 - pureProb, combination);
				} else {
					pureProb = Math.pow(1 - randomP, c);
					prob = 1 - Math.pow(1 - pureProb, g);
				}
				
				System.out.println(clusterDimensions[j] + "\t" + clusterProbs[i] + "\t" + randomP + "\t" + prob);
			}
		}
	}
	
	long nCr(int n, int r) {
		double ret = 1;
		for (int i = 0; i < r; i++) {
			ret = ret * (n - i) / (r - i);
		}
		return (long) ret;
	}
	
	double getPureProb(int n, int m) {
		ChiSqrDistribution chiSqr = new ChiSqrDistribution(n - 1);
		double leftProb = chiSqr.cumulative(chiSqr.inverse(p) / vRatio);
		double pureProb = 0;
		
		for (int mt = c; mt <= m; mt++) {
			if (mt < c) continue;
			double binomialProb = getBinomialProb(m, leftProb, mt);
			for (int ms = 0; ms <= d - m; ms++) {
				if (mt != 0 || ms != 0) {
					double secondProb = getBinomialProb(d - m, p, ms);
					double combProb = 1;
					// This is the chance that c draws without replacement from mt + ms items all
					// fall among the mt; mt = ms = 5 with c = 3 gives 5/10 * 4/9 * 3/8 = 1/12.
					for (int i = 0; i < c; i++) combProb = combProb * (mt - i) / (mt + ms - i);
					pureProb += combProb * binomialProb * secondProb;
				}
			}
		}	
		return pureProb;
	}
	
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
