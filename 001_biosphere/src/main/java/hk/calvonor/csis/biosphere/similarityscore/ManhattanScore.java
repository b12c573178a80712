/*
 * Measures mixed-attribute distance as a mean absolute difference: categorical attributes count 0
 * for equal and 1 for different domain indexes, and numeric ones count the absolute gap. An
 * attribute missing on either side is left out of both the sum and the count. Record distances
 * feed the cluster distance, which combines pairwise record distances by single, average or
 * complete linkage or compares centroids. Each getSim negates the matching getDist.
 */
package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.BitSet;

public class ManhattanScore extends SimilarityScore {
	
	public ManhattanScore(DatasetInfo inputDataInfo) throws SimilarityScoreInstantiationException {
		super(inputDataInfo);
	}
	
	public boolean acceptCatAttr() {
		return true;
	}
	public boolean acceptNumAttr() {
		return true;
	}
	/**
	 * An absolute difference has no upper bound, so no maximum distance is reported.
	 */
	public float getMaxDist() {
		return Float.NaN;
	}
	public float getMinDist() {
		return 0f;
	}
	/**
	 * Distances are sums and averages of non-negative terms, so the negated similarity tops out at
	 * 0.
	 */
	public float getMaxSim() {
		return 0f;
	}
	public float getMinSim() {
		return Float.NaN;
	}
	
	/**
	 * Per-attribute distance used by the record methods; NaN marks an attribute that cannot be
	 * compared, and callers skip it.
	 */
	public float getAttrValDist(Record x, Record y, int attrValIndex) {
		
		if (!x.hasMissValue(attrValIndex) && !y.hasMissValue(attrValIndex)) {
			if (dataInfo.getAttrType(attrValIndex).equals(AttributeType.CAT_TYPE)) {
				if (x.getCatAttrDomainIndex(attrValIndex) == y.getCatAttrDomainIndex(attrValIndex)) {
					return 0f;
				} else {
					return 1f;
				}
			} else {
				return Math.abs(x.getNumAttrValue(attrValIndex) - y.getNumAttrValue(attrValIndex));		
			}			
		} else {
			return Float.NaN;
		}
	}
	
	/**
	 * Mean record distance from r to each cluster member, ignoring pairs with no comparable
	 * attribute; the sum is kept in double.
	 */
	public float getAvgDist(Cluster cluster, Record r) {
		int recordCount = cluster.getRecordCount();
		int validRecords = 0;
		double distanceSum = 0;
		
		for (int i = 0; i < recordCount; i++) {
			float distance = getDist(cluster.getRecord(i), r);
			
			if (!Float.isNaN(distance)) {
				validRecords++;
				distanceSum = distanceSum + distance;
			}
		}
		
		float result = (float) (distanceSum / validRecords);
		return result;
	}
	
	/**
	 * Example: p0 = {1, NaN, 4} and p1 = {3, 5, 2} skip the middle position and return (2 + 2) / 2
	 * = 2.
	 */
	public float getDist(float []p0, float []p1) {
		int dimension = p0.length;
		float sum = 0f;
		int validDimension = 0;
		
		for (int i = 0; i < dimension; i++) {
			float dist = Float.NaN;
			if (Float.isNaN(p0[i]) || Float.isNaN(p1[i])) {
				dist = Float.NaN;
			} else {
				dist = Math.abs(p0[i] - p1[i]);
			}
			
			if (Float.isNaN(dist)) {
				continue;
			} else {
				sum = sum + dist;
				validDimension++;
			}
		}
		
		if (validDimension == 0) {
			return Float.NaN;
		} else {
			return (sum / validDimension);
		}		
	}
	
	public float getDist(Record x, Record y) {
		return getDist(x,y,allAttrsSelected);
	}
	
	public float getDist(Record x, Record y, BitSet attrSelected) {
		int numberOfAttrs = dataInfo.getAttrCount();
		float sum = 0f;
		int validDimension = 0;
		
		// Only the shared allAttrsSelected object skips the bit test; any other BitSet takes the
		// filtered loop below.
		if (attrSelected == allAttrsSelected) {
			for (int i = 0; i < numberOfAttrs; i++)	{
				float dist = getAttrValDist(x,y,i);
				
				if (Float.isNaN(dist)) {
					continue;
				} else {
					sum = sum + dist;
					validDimension++;
				}
			}
		} else { //attrSelected != allAttrsSelected
			for (int i = 0; i < numberOfAttrs; i++)	{
				if (attrSelected.get(i)) {					
					float dist = getAttrValDist(x,y,i);
					
					if (Float.isNaN(dist)) {
						continue;
					} else {
						sum = sum + dist;
						validDimension++;
					}
				} 
			}
		}
		
		if (validDimension == 0) {
			return Float.NaN;
		} 
		
		float score = sum / validDimension;
		return score;
	}

	public float getDist(Cluster cluster0, Cluster cluster1, char linkType) {
		return getDist(cluster0,cluster1,linkType,allAttrsSelected);
	}

	/**
	 * Cluster distance by link type: 'S' takes the smallest, 'A' the mean and 'C' the largest over
	 * all cross-cluster record pairs with a non-NaN distance, and 'N' the distance between the two
	 * centroids. Any other letter throws.
	 */
	public float getDist(Cluster cluster0, Cluster cluster1, char linkType, BitSet attrSelected) {
		int cluster0Size = cluster0.getRecordCount();
		int cluster1Size = cluster1.getRecordCount();
		double score = 0d;
		
		// An empty cluster on either side gives 0 before the link type is checked, so an invalid
		// letter does not throw here.
		if ((cluster0Size == 0) || (cluster1Size == 0)) {
			score = 0d;
		} else {
			if (linkType == 'S') {
				float minDist = Float.MAX_VALUE;
				
				for (int i = 0; i < cluster0Size; i++) {
					for (int j = 0; j < cluster1Size; j++) {
						float dist = getDist(cluster0.getRecord(i),cluster1.getRecord(j),attrSelected);
						
						if (Float.isNaN(dist)) {
							continue;
						} else {
							if (dist < minDist) {
								minDist = dist;
							}
						}
					}
				}
				
				// A minimum still equal to its starting sentinel means no pair was comparable, so
				// the result is NaN.
				if (minDist == Float.MAX_VALUE) {
					score = Double.NaN;
				} else {
					score = minDist;
				}
			} else if (linkType == 'A') {
				int validPairs = 0;
				
				for (int i = 0; i < cluster0Size; i++) {
					for (int j = 0; j < cluster1Size; j++) {
						float dist = getDist(cluster0.getRecord(i),cluster1.getRecord(j),attrSelected);
						
						if (Float.isNaN(dist)) {
							continue;
						} else {
							score = score + dist;
							validPairs++;
						}
					}
				}
				
				// Averages over comparable pairs only; with none, NaN is returned instead of
				// dividing by zero.
				if (validPairs == 0) {
					score = Double.NaN;
				} else {
					score = score / validPairs;
				}
			} else if (linkType == 'C') {
				float maxDist = -Float.MAX_VALUE;
				
				for (int i = 0; i < cluster0Size; i++) {
					for (int j = 0; j < cluster1Size; j++) {
						float dist = getDist(cluster0.getRecord(i),cluster1.getRecord(j),attrSelected);
						
						if (Float.isNaN(dist)) {
							continue;
						} else {
							if (dist > maxDist) {
								maxDist = dist;
							}
						}
					}
				}				
				
				// As with single linkage, a maximum left at its sentinel means no comparable pair
				// was found.
				if (maxDist == -Float.MAX_VALUE) {
					score = Double.NaN;
				} else {
					score = maxDist;
				}
			} else if (linkType == 'N') {
				Record centroid0 = cluster0.getCentroid();
				Record centroid1 = cluster1.getCentroid();
				score = getDist(centroid0,centroid1,attrSelected);
			} else {
				throw new java.lang.IllegalArgumentException("Invalid link type: " + linkType);
			}
		}
		
		return (float)score;
	}
	
	/**
	 * Similarity is the negated distance; a pair with no comparable attributes yields NaN for
	 * both.
	 */
	public float getSim(float []p0, float []p1) {
		return (-1.0f) * getDist(p0,p1);
	}
	
	public float getSim(Record x, Record y) {
		return (-1.0f) * getDist(x,y,allAttrsSelected);
	}
	
	public float getSim(Record x, Record y, BitSet attrSelected) {
		return (-1.0f) * getDist(x,y,attrSelected);
	}
	
	public float getSim(Cluster cluster0, Cluster cluster1, char linkType) {
		return (-1.0f) * getDist(cluster0,cluster1,linkType,allAttrsSelected);
	}
	
	public float getSim(Cluster cluster0, Cluster cluster1, char linkType, BitSet attrSelected) {
		return (-1.0f) * getDist(cluster0,cluster1,linkType,attrSelected);
	}
}
