/*
 * Prints a tab-separated table of a relative probability for every combination of di, p, gamma and
 * l taken from fixed arrays, with d = 20; getRelProb sums gamma- and p-weighted hypergeometric
 * terms over the overlap k and divides by C(d, l).
 */
package hk.calvonor.csis.biosphere.test;

public class ProbabilityStudy {
	static int d = 20;
	/**
	 * Integer division with d = 20 gives {2, 4, ..., 20}; lArr is built the same way.
	 */
	static int[] diArr = {d / 10, 2 * d / 10, 3 * d / 10, 4 * d / 10,
						5 * d / 10, 6 * d / 10, 7 * d / 10, 8 * d / 10,
						9 * d / 10, d};
	static double[] pArr = {0.1, 0.2, 0.3, 0.4, 0.5, 0.6, 0.7, 0.8, 0.9};
	static double[] gammaArr = {1, 1.1, 1.2, 1.3, 1.4, 1.5, 2, 2.5, 3, 3.5, 4, 4.5, 5};
	static int[] lArr = {d / 10, 2 * d / 10, 3 * d / 10, 4 * d / 10,
						5 * d / 10, 6 * d / 10, 7 * d / 10, 8 * d / 10,
						9 * d / 10, d};
	
	public static void main(String[] args) {
		System.out.println("di\tp\tgamma\tl\tRel prob");
		for(int i = 0; i < diArr.length; i++)
			for(int p = 0; p < pArr.length; p++)
				for(int g = 0; g < gammaArr.length; g++)
					for(int l = 0; l < lArr.length; l++)
						System.out.println(diArr[i] + "\t" + pArr[p] + "\t" + gammaArr[g] + "\t" + lArr[l] + "\t" + getRelProb(diArr[i], pArr[p], gammaArr[g], lArr[l]));
	}
	
	static double getRelProb(int di, double p, double gamma, int l) {
		// k starts at the smallest overlap possible, l + di - d, clamped at zero; for example, di
		// = 12 and l = 10 start at k = 2.
		int k = l + di - d;

		if(k < 0)
			k = 0;
		
		double sum = 0;
		for(; k <= di; k++) {
			// Together with the loop bound, k runs up to min(di, l).
			if(k > l)
				break;
			
			sum += choose(di, k) * choose(d - di, l - k)*
			   Math.pow(gamma, k) * Math.pow(((1 - p) / (1 - p / gamma)), di - k);
		}
		
		return sum / choose(d, l);
	}
	
	/**
	 * Computes n(n-1)...(n-k+1)/k! in double, so choose(5, 2) = 20/2 = 10, and k = 0 returns 1.
	 */
	static double choose(int n, int k) {
		double chooseVal = 1;
		for(int i = 0; i <= k - 1; i++)
			chooseVal *= n - i;
		for(int i = 1; i <= k; i++)
			chooseVal /= i;
		
		return chooseVal;
	}
}
