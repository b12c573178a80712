/*
 * Scores how alike records, raw float vectors and whole clusters are with a log-likelihood style
 * measure over mixed categorical and numeric attributes, skipping values that are missing or NaN.
 * Numeric terms take minus the logarithm, divided by Util.LOG2, of a variance or halved squared
 * difference plus DELTA, so zero spread stays finite. Categorical terms use mismatch counts or
 * attribute entropy taken from the cluster statistics. Each distance method returns NaN when no
 * dimension can be compared, and each getSim negates the matching getDist.
 */
package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.CategoricalAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.util.Util;

import java.util.BitSet;

public class LogLikelihoodScore extends SimilarityScore {
	/**
	 * Small offset added inside every logarithm so that zero variance or identical values give a
	 * finite term instead of an infinite one.
	 */
	private final static float DELTA = 1e-07f;
	/**
	 * Term used for a numeric attribute with zero spread: minus half the scaled logarithm of
	 * DELTA. Twice this value is exactly what one numeric dimension with equal values adds to the
	 * pairwise difference term, which lets identical inputs score zero.
	 */
	private final static float MINUS_HALF_LOG2_DELTA = (float) (-0.5 *Math.log(DELTA)/Util.LOG2);
	
	public LogLikelihoodScore(DatasetInfo inputDataInfo) throws SimilarityScoreInstantiationException {
		super(inputDataInfo);
	}
	
	public boolean acceptCatAttr() {
		return true;
	}
	
	public boolean acceptNumAttr() {
		return true;
	}
	
	public float getMaxDist() {
		// When each attribute value of x-y is Float.MAX_VALUE, the Gaussian component will be closed
		// to 0. So each numerical attribute will have similarity score not NaN, but a value > -Infinity
		// if there is one miss value and other valid values are all Float.MAX_VALUE or -Float.MAX_VALUE,
		// which means the distance between two records is unlimited large
		// also a largest value similarity score won't be defined for LLS
		
		return Float.NaN;
	}
	
	public float getMinDist() {
		return 0f;
	}
	
	public float getMaxSim() {
		return 0f;
	}
	
	public float getMinSim() {
		// defined by the maximum distance, the minimum similarity score also won't be defined
		return Float.NaN;
	}
	
	/**
	 * Mean of getDist from r to each cluster record, leaving out pairs whose distance is NaN; the
	 * sum is kept in double to limit rounding over large clusters.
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
	 * Distance between two raw vectors of equal length, comparing only positions where neither
	 * value is NaN.
	 */
	public float getDist(float []p0, float []p1) {
		int dimension = p0.length;
		// These baseline terms are added once, not once per dimension as in the record version.
		// Example with one position holding equal values: the loop adds 2M, where M is
		// MINUS_HALF_LOG2_DELTA, so the score is M + M - 2M / 1 = 0.
		float MinusLnD0 = MINUS_HALF_LOG2_DELTA;
		float MinusLnD1 = MINUS_HALF_LOG2_DELTA;
		float MinusLnD2 = 0;
		int validDimension = 0;
		
		for (int i = 0; i < dimension; i++) {
			if (Float.isNaN(p0[i]) || Float.isNaN(p1[i])) {
				continue;
			} else {
				// Each compared position subtracts log(DELTA + d^2 / 2) scaled by Util.LOG2, where
				// d is the difference; with d = 0 this adds exactly 2 * MINUS_HALF_LOG2_DELTA.
				MinusLnD2 = (float) (MinusLnD2 - Math.log(DELTA + Math.pow((p0[i] - p1[i]),2)/2)/Util.LOG2);
				validDimension = validDimension + 1;
			}
		}
		
		if (validDimension == 0) {
			return Float.NaN;
		}
		
		// The difference term is averaged over compared positions only, so skipped NaN positions
		// do not dilute it.
		float Score = MinusLnD0 + MinusLnD1 - MinusLnD2 / validDimension;
		return Score;
	}
	
	public float getDist(Record x, Record y) {
		return getDist(x,y,allAttrsSelected);
	}
	
	/**
	 * Pairwise record distance limited to the selected attributes. A missing value on either side
	 * drops that attribute from the difference term but not from the baseline terms.
	 */
	public float getDist(Record x, Record y, BitSet attrSelected) {
		// With nothing selected there is nothing to compare, and the later averages over the
		// selection size would divide by zero.
		if (attrSelected.cardinality() == 0) {
			return Float.NaN;
		}
		
		int numberOfAttrs = dataInfo.getAttrCount();
		float MinusLnD0 = 0;
		float MinusLnD1 = 0;
		float MinusLnD2 = 0;
		int validDimension = 0;
		
		// Reference identity decides the branch: only the shared allAttrsSelected object skips the
		// per-bit test, and any other BitSet, even one with the same bits, goes through the
		// filtered loop below.
		if (attrSelected == allAttrsSelected) {
			for (int i = 0; i < numberOfAttrs; i++) {
				if (dataInfo.getAttrType(i).equals(AttributeType.CAT_TYPE))	{
					if (!x.hasMissValue(i) && !y.hasMissValue(i)) {
						if (x.getCatAttrDomainIndex(i) != y.getCatAttrDomainIndex(i)) {
							// Categorical attributes add nothing to the baseline terms. A mismatch
							// adds 1 to the difference term and a match adds 0, but both count as
							// a compared dimension.
							MinusLnD2 = MinusLnD2 + 1;
						}
						
						validDimension = validDimension + 1;
					}
				} else {//NUM_TYPE
					// Baseline terms grow for every selected numeric attribute, including ones
					// with a missing value, because they are later averaged over the full
					// selection size.
					MinusLnD0 = MinusLnD0 + MINUS_HALF_LOG2_DELTA;
					MinusLnD1 = MinusLnD1 + MINUS_HALF_LOG2_DELTA;
					
					if (!x.hasMissValue(i) && !y.hasMissValue(i)) {
						MinusLnD2 = (float) (MinusLnD2 - Math.log(DELTA + Math.pow((x.getNumAttrValue(i)-y.getNumAttrValue(i)),2)/2)/ Util.LOG2);
						validDimension = validDimension + 1;
					}
				}
			}
		} else { //attrSelected != allAttrsSelected
			for (int i = 0; i < numberOfAttrs; i++) {
				if (!attrSelected.get(i)) {
					continue;
				}
				
				if (dataInfo.getAttrType(i).equals(AttributeType.CAT_TYPE))	{
					if (!x.hasMissValue(i) && !y.hasMissValue(i)) {
						if (x.getCatAttrDomainIndex(i) != y.getCatAttrDomainIndex(i)) {
							MinusLnD2 = MinusLnD2 + 1;
						}
						
						validDimension = validDimension + 1;
					}
				} else {//NUM_TYPE
					MinusLnD0 = MinusLnD0 + MINUS_HALF_LOG2_DELTA;
					MinusLnD1 = MinusLnD1 + MINUS_HALF_LOG2_DELTA;
					
					if (!x.hasMissValue(i) && !y.hasMissValue(i)) {
						MinusLnD2 = (float) (MinusLnD2 - Math.log(DELTA + Math.pow((x.getNumAttrValue(i)-y.getNumAttrValue(i)),2)/2)/ Util.LOG2);
						validDimension = validDimension + 1;						
					}
				}
			}
		}
		
		// Example with one categorical mismatch and one equal numeric pair, where M is
		// MINUS_HALF_LOG2_DELTA: each average is M / 2 and the difference term is (1 + 2M) / 2, so
		// the score is M - (1 + 2M) / 2 = -0.5.
		float Dim0Avg = MinusLnD0 / attrSelected.cardinality();
		float Dim1Avg = MinusLnD1 / attrSelected.cardinality();
		
		// Checked after the averages so that a selection whose values are all missing on one side
		// yields NaN rather than a score built from the baseline terms alone.
		if (validDimension == 0) {
			return Float.NaN;
		}
		
		float Score = Dim0Avg + Dim1Avg - MinusLnD2 / validDimension;
		return Score;
	}
	
	public float getDist(Cluster cluster0, Cluster cluster1, char linkType) {
		return getDist(cluster0,cluster1,linkType,allAttrsSelected);
	}
	
	/**
	 * Distance between two clusters, built from per-attribute statistics of each cluster and of
	 * their union. Each side's sum is averaged over the attributes that had data on that side and
	 * then weighted by record counts.
	 */
	public float getDist(Cluster cluster0, Cluster cluster1, char linkType, BitSet attrSelected) {
		if (attrSelected.cardinality() == 0) {
			return Float.NaN;
		}
		
		int numberOfAttrs = dataInfo.getAttrCount();
		float MinusLnD0 = 0;
		float MinusLnD1 = 0;
		float MinusLnD2 = 0;
		int c0ValidDimension = 0;
		int c1ValidDimension = 0;
		int c01ValidDimension = 0;
		
		if (attrSelected == allAttrsSelected) {
			for (int i = 0; i < numberOfAttrs; i++) {
				AttributeStatistics stat0 = cluster0.getAttrStat(i);
				AttributeStatistics stat1 = cluster1.getAttrStat(i);
								
				if (dataInfo.getAttrType(i).equals(AttributeType.CAT_TYPE))	{
					AttributeStatistics mergedStat = new CategoricalAttributeStatistics((CategoricalAttributeStatistics)stat0);
					mergedStat.addData(stat0);
					mergedStat.addData(stat1);
					
					if (stat0.getAttrValidDataCount() != 0) {
						MinusLnD0 = MinusLnD0 - ((CategoricalAttributeStatistics)stat0).getAttrEntropy();
						c0ValidDimension = c0ValidDimension + 1;
					}
					
					if (stat1.getAttrValidDataCount() != 0) {
						MinusLnD1 = MinusLnD1 - ((CategoricalAttributeStatistics)stat1).getAttrEntropy();
						c1ValidDimension = c1ValidDimension + 1;
					}
					
					// The union contributes only when it holds at least two valid values, the same
					// threshold the numeric branch uses before reading a sample variance.
					if (mergedStat.getAttrValidDataCount() >= 2) {
						MinusLnD2 = MinusLnD2 - ((CategoricalAttributeStatistics)mergedStat).getAttrEntropy();
						c01ValidDimension = c01ValidDimension + 1;
					}
				} else {//NUM_TYPE
					AttributeStatistics mergedStat = (AttributeStatistics)stat0.clone();
					mergedStat.addData(stat1);
					
					if (stat0.getAttrValidDataCount() != 0) {
						// A single valid value has no sample variance, so it gets
						// MINUS_HALF_LOG2_DELTA, which equals what the logarithm formula below
						// gives for variance 0.
						if (stat0.getAttrValidDataCount() == 1) {
							MinusLnD0 = MinusLnD0 + MINUS_HALF_LOG2_DELTA;
						} else {
							MinusLnD0 = (float) (MinusLnD0 - 0.5 * Math.log(DELTA + ((NumericAttributeStatistics)stat0).getAttrSampleVariance())/Util.LOG2);	
						}
						
						c0ValidDimension = c0ValidDimension + 1;
					}
						
					if (stat1.getAttrValidDataCount() != 0) {
						if (stat1.getAttrValidDataCount() == 1) {
							MinusLnD1 = MinusLnD1 + MINUS_HALF_LOG2_DELTA;
						} else {
							MinusLnD1 = (float) (MinusLnD1 - 0.5 * Math.log(DELTA + ((NumericAttributeStatistics)stat1).getAttrSampleVariance())/Util.LOG2);	
						}
						
						c1ValidDimension = c1ValidDimension + 1;
					}
						
					if (mergedStat.getAttrValidDataCount() >= 2) {
						MinusLnD2 = (float) (MinusLnD2 - 0.5 * Math.log(DELTA + ((NumericAttributeStatistics)mergedStat).getAttrSampleVariance())/Util.LOG2);	
						c01ValidDimension = c01ValidDimension + 1;
					}
				}
			}
		} else { //attrSelected != allAttrsSelected
			for (int i = 0; i < numberOfAttrs; i++) {
				if (!attrSelected.get(i)) {
					continue;
				} else {
					AttributeStatistics stat0 = cluster0.getAttrStat(i);
					AttributeStatistics stat1 = cluster1.getAttrStat(i);
									
					if (dataInfo.getAttrType(i).equals(AttributeType.CAT_TYPE))	{
						AttributeStatistics mergedStat = new CategoricalAttributeStatistics((CategoricalAttributeStatistics)stat0);
						mergedStat.addData(stat0);
						mergedStat.addData(stat1);
						
						if (stat0.getAttrValidDataCount() != 0) {
							MinusLnD0 = MinusLnD0 - ((CategoricalAttributeStatistics)stat0).getAttrEntropy();
							c0ValidDimension = c0ValidDimension + 1;
						}
						
						if (stat1.getAttrValidDataCount() != 0) {
							MinusLnD1 = MinusLnD1 - ((CategoricalAttributeStatistics)stat1).getAttrEntropy();
							c1ValidDimension = c1ValidDimension + 1;
						}
						
						if (mergedStat.getAttrValidDataCount() >= 2) {
							MinusLnD2 = MinusLnD2 - ((CategoricalAttributeStatistics)mergedStat).getAttrEntropy();
							c01ValidDimension = c01ValidDimension + 1;
						}
					} else {//NUM_TYPE
						AttributeStatistics mergedStat = (AttributeStatistics)stat0.clone();
						mergedStat.addData(stat1);
						
						if (stat0.getAttrValidDataCount() != 0) {
							if (stat0.getAttrValidDataCount() == 1) {
								MinusLnD0 = MinusLnD0 + MINUS_HALF_LOG2_DELTA;
							} else {
								MinusLnD0 = (float) (MinusLnD0 - 0.5 * Math.log(DELTA + ((NumericAttributeStatistics)stat0).getAttrSampleVariance())/Util.LOG2);	
							}
							
							c0ValidDimension = c0ValidDimension + 1;
						}
							
						if (stat1.getAttrValidDataCount() != 0) {
							if (stat1.getAttrValidDataCount() == 1) {
								MinusLnD1 = MinusLnD1 + MINUS_HALF_LOG2_DELTA;
							} else {
								MinusLnD1 = (float) (MinusLnD1 - 0.5 * Math.log(DELTA + ((NumericAttributeStatistics)stat1).getAttrSampleVariance())/Util.LOG2);	
							}
							
							c1ValidDimension = c1ValidDimension + 1;
						}
							
						if (mergedStat.getAttrValidDataCount() >= 2) {
							MinusLnD2 = (float) (MinusLnD2 - 0.5 * Math.log(DELTA + ((NumericAttributeStatistics)mergedStat).getAttrSampleVariance())/Util.LOG2);	
							c01ValidDimension = c01ValidDimension + 1;
						}
					}
				}
			}
		}
		
		// If either cluster or their union had no usable attribute, the weights below would divide
		// by zero, so NaN is returned instead.
		if ((c0ValidDimension == 0) || (c1ValidDimension == 0) || (c01ValidDimension == 0)) {
			return Float.NaN;
		} else {
			// Example: clusters of 3 and 2 records, with one numeric attribute where each side and
			// the union have at least two valid values, score 3 * D0 + 2 * D1 - 5 * D2. Each D is
			// minus half the scaled log of DELTA plus that group's sample variance.
			float Score = MinusLnD0 * ((float)cluster0.getRecordCount()/c0ValidDimension) + MinusLnD1 * ((float)cluster1.getRecordCount()/c1ValidDimension) -
							MinusLnD2 * (((float)cluster0.getRecordCount() + cluster1.getRecordCount())/c01ValidDimension);
			
			return Score;			
		}
	}
	
	/**
	 * Similarity is the negated distance, so NaN stays NaN and the highest similarity belongs to
	 * the smallest distance.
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
