package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.BitSet;

public class MaxMinSimilarityMatrix extends SimilarityMatrix {

	public MaxMinSimilarityMatrix (DatasetInfo inputDataInfo) throws SimilarityScoreInstantiationException {
		super(inputDataInfo);
	}
	
	/**
	 * For every record of both clusters, take its smallest similarity to any record of the union,
	 * itself included, then return the largest of these minima. This costs (n0 + n1)^2 getSim
	 * calls. An empty cluster gives 0.
	 */
	public float getSim(Cluster cluster0, Cluster cluster1, char linkType, BitSet attrSelected) {
		int cluster0Size = cluster0.getRecordCount();
		int cluster1Size = cluster1.getRecordCount();
		
		if ((cluster0Size == 0) || (cluster1Size == 0)) {
			return 0f;
		} else {
			// score stays NaN until the first non-NaN row minimum; Float.MIN_VALUE is
			// returned when every row is NaN.
			float score = Float.NaN;
			
			for (int i = 0; i < cluster0Size + cluster1Size; i++) {
				Record r0;
				
				if (i < cluster0Size) {
					r0 = cluster0.getRecord(i);
				} else {
					r0 = cluster1.getRecord(i-cluster0Size);
				}
				
				float minSim = Float.MAX_VALUE;
				
				for (int j = 0; j < cluster0Size + cluster1Size; j++) {
					Record r1;
					
					if (j < cluster0Size) {
						r1 = cluster0.getRecord(j);
					} else {
						r1 = cluster1.getRecord(j-cluster0Size);
					}
					
					float sim = getSim(r0,r1,attrSelected);
					
					// a NaN similarity makes the minimum for this record NaN
					if (Float.isNaN(sim) || sim < minSim) {
						minSim = sim;
					}
				} // finished minSim calculation for i-th record
				
				if (Float.isNaN(minSim)) {
					continue;
				} else {
					if (Float.isNaN(score) || minSim > score) {
						score = minSim;
					}
				}
			} // finished maxMinSim calculation for all records
			
			return Float.isNaN(score) ? Float.MIN_VALUE : score;
		}
	}
}
