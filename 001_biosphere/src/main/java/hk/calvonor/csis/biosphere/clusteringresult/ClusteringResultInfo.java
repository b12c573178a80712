package hk.calvonor.csis.biosphere.clusteringresult;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.ClassStatistics;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 * Purpose: for a list of clusters, find the Accuracy, Precision, Recall, etc.
 *          The current version is based on the concept of "Reference Class".
 *          Each cluster is "labeled" to that class that covers most records.
 *          Error is defined as the records that belong to other classes
 *          after such a "labeling"
 */
public class ClusteringResultInfo {
	ClusteringResult clusteringResult = null;
	protected DatasetInfo dataInfo = null;
	protected int clusterCount = 0;
	protected int clusteredRecordCount = 0;
	protected int errorClusterCount = 0;
	protected int errorCount = 0;
	protected int outlierCount = 0;
	protected long bothPairs;
	protected long sameClassPairs;
	protected long sameClusterPairs;
	protected long differentPairs;


	/**
	 * All counts and pair totals are computed once here from the result's statistics, which remain
	 * available after freeLists.
	 */
	public ClusteringResultInfo(ClusteringResult clusteringResult) {
		this.clusteringResult = clusteringResult;
		this.dataInfo = clusteringResult.getDatasetInfo();
		genStat();
	}


	// Basic Interface to ClusteringResult
	//============================================
	public ClusteringAlgorithm getClusteringAlgorithm() {
		return clusteringResult.getClusteringAlgorithm();
	}
	public String getClusteringAlgorithmName() {
		return clusteringResult.getClusteringAlgorithmName();
	}
	public ConfigurationReader getConfigReader() {
		return clusteringResult.getConfigReader();
	}
	public DatasetInfo getDatasetInfo() {
		return clusteringResult.getDatasetInfo();
	}
	public List getClusterList() {
		return clusteringResult.getClusterList();
	}
	public List getOutlierList() {
		return clusteringResult.getOutlierList();
	}
	public double getClusteringScore() {
		return clusteringResult.getClusteringScore();
	}
	public AttributeStatistics[][] getClustersAttrStatList() {
		return clusteringResult.getClustersAttrStatList();
	}
	public AttributeStatistics[] getClusterAttrStatList(int clusterIndex) {
		return clusteringResult.getClustersAttrStatList()[clusterIndex];
	}
	public ClassStatistics[] getClustersClassStatList() {
		return clusteringResult.getClustersClassStatList();
	}
	public ClassStatistics getClusterClassStat(int clusterIndex)
	{
		return clusteringResult.getClustersClassStatList()[clusterIndex];
	}
	public ClassStatistics getOutlierClassStat() {
		return clusteringResult.getOutlierClassStat();
	}



	// Basic statistical data
	//=============================================
	public int getClusterCount() {
		return clusterCount;
	}
	public int getClusteredRecordCount() {
		return clusteredRecordCount;
	}
	public int getErrorClusterCount() {
		return errorClusterCount;
	}
	public int getErrorCount() {
		return errorCount;
	}
	public int getOutlierCount() {
		return outlierCount;
	}



	// Derived Statistics
	//=============================================
	public float getAccuracy() {
		// errorCount counts records outside their cluster's largest class. For example, 6
		// clustered records with 1 such record give 1 - 1/6 ≈ 0.833. With no clustered records
		// this is 0/0, so the result is NaN.
		return (1 - (float)errorCount / clusteredRecordCount);
	}

	public float getPrecision(final int clusterIndex, final int classIndex) {
		ClassStatistics cs = clusteringResult.getClustersClassStatList()[clusterIndex];
		return (float)cs.getClassSize(classIndex) / cs.getDataCount();
	}

	public float getRecall(final int clusterIndex, final int classIndex) {
		// Divides by the class size from dataInfo, not by the clustered count of that class.
		return (float)(clusteringResult.getClustersClassStatList()[clusterIndex]
				.getClassSize(classIndex))/(dataInfo.getClassSize(classIndex));
	}
	
	/**
	 * An attribute counts as relevant to a class when its metadata for that class label is "1".
	 * This returns relevant selected attributes over all selected attributes. It gives NaN when
	 * the lists were freed or any metadata is missing.
	 */
	public float getSelAttrPrecision(final int clusterIndex, final int classIndex) {
		List clist = clusteringResult.getClusterList();
		if (clist == null) {
			return Float.NaN;
		}
		Cluster cl = (Cluster) clist.get(clusterIndex);
		final int attr = cl.getSelectedAttrCount();
		final int aLen = dataInfo.getAttrCount();
		int common = 0;
		for(int i = 0; i < aLen; i ++) {
			String m = dataInfo.getAttrMetaData(i,dataInfo.getClassLabel(classIndex));
			if (m == null) {
				return Float.NaN;
			}
			if (m.equals("1")) {
				if (cl.isSelectedAttr(i)) {
					common ++;
				}
			}
		}
		return ((float) common / attr);
	}
	
	public float getSelAttrRecall(final int clusterIndex, final int classIndex) {
		List clist = clusteringResult.getClusterList();
		if (clist == null) {
			return Float.NaN;
		}
		Cluster cl = (Cluster) clist.get(clusterIndex);
		int classAttr = 0;
		int common = 0;
		final int aLen = dataInfo.getAttrCount();
		for(int i = 0; i < aLen; i ++) {
			String m = dataInfo.getAttrMetaData(i,dataInfo.getClassLabel(classIndex));
			if (m == null) {
				return Float.NaN;
			}
			if (m.equals("1")) {
				classAttr ++;
				if (cl.isSelectedAttr(i)) {
					common ++;
				}
			}
		}
		// If the class has no relevant attributes, this is 0/0 and so NaN.
		return ((float) common / classAttr);
	}
	
	// pairs in the same cluster and the same class
	public long getA() {
		return bothPairs;
	}
	// pairs in the same class but different clusters
	public long getB() {
		return sameClassPairs;
	}
	// pairs in the same cluster but different classes
	public long getC() {
		return sameClusterPairs;
	}
	// pairs in different clusters and different classes
	public long getD() {
		return differentPairs;
	}
	
	public float getAdjustedRandIndex() {
		double aIndex;
		// ARI = 2(ad - bc) / ((a+b)(b+d) + (a+c)(c+d)), with a..d from getA..getD. The casts to
		// double keep the products from overflowing long. With a=4, b=2, c=3, d=6 this is 36/111 ≈
		// 0.324.
		aIndex = 2.0 * (bothPairs * ((double) differentPairs) - 
					((double) sameClassPairs) * sameClusterPairs)
								/ 
			  (((double) (bothPairs + sameClassPairs)) * (sameClassPairs + differentPairs)
			+  ((double) (bothPairs + sameClusterPairs)) * (sameClusterPairs + differentPairs)); 
		return (float) aIndex;
	}
	
	public float getJaccardIndex() {
		float jIndex;
		// With the same counts this is 4/9 ≈ 0.444. Outliers are not counted in any pair.
		jIndex = ((float)bothPairs) / (bothPairs + sameClassPairs + sameClusterPairs);
		return jIndex;
	}
	
	public float getRandIndex() {
		float rIndex;
		// With the same counts this is (4+6)/15 ≈ 0.667.
		rIndex = (((float) bothPairs) + differentPairs ) /
				 (bothPairs + sameClassPairs + sameClusterPairs + differentPairs);
		return rIndex;
	}
	// Compactness measures
	//==========================================
	public float getDaviesBouldinIndex(SimilarityScore ss) {
		// Needs the cluster lists kept. Each cluster's scatter is the mean distance of its records
		// to its centroid over its selected attributes. Clusters that are empty or have only NaN
		// distances are left out of both loops and of the divisor.
		double summation = 0;
		double db[] = new double[clusterCount]; // average scatter within a cluster
		// Calculate the average scatter within the clusters
		int nonEmptyClusters = 0;
		for (int i=0; i < clusterCount; ++i) {
			Cluster c = (Cluster) getClusterList().get(i);
			int csize = c.getRecordCount();
			if (csize != 0) {
				Record cr = c.getCentroid();
				BitSet cAttr = c.getSelectedAttrs();
				int nonNaN = 0;
				db[i] = 0d;
				for (int j = 0; j < csize; ++j) {
					float dist = (float) ss.getDist(cr,c.getRecord(j),cAttr);
					if (!Float.isNaN(dist)) {
						db[i] += dist;
						++nonNaN;
					}
				}
				if (nonNaN == 0) {
					db[i] = Double.NaN;
					continue;
				}
				++nonEmptyClusters;
				db[i] = db[i] / nonNaN;
			} else {
				db[i] = Double.NaN;
			}
		}
		// Davies-Bouldin index needs more than 1 cluster
		if (nonEmptyClusters <= 1) {
			return Float.NaN;
		}
		for (int i = 0; i < clusterCount; ++i) {
			if (Double.isNaN(db[i])) {
				continue;
			}
			Cluster c = (Cluster) getClusterList().get(i);
			Record cr = c.getCentroid();
			BitSet cAttr = c.getSelectedAttrs();
			double maxValue = Double.NaN;
			for (int j = 0; j < clusterCount; ++j) {
				if (i == j || Double.isNaN(db[j])) {
					continue;
				}
				Cluster cj = (Cluster) getClusterList().get(j);
				Record cjr = cj.getCentroid();
				BitSet cjAttr = cj.getSelectedAttrs();
				// The distance depends on the attribute set, so the centroid distance is averaged
				// over both clusters' sets.
				double dm = (ss.getDist(cr,cjr,cAttr) + ss.getDist(cr,cjr,cjAttr)) / 2;
				double cmpValue = (db[i]+db[j])/dm;
				// The first candidate is taken even if it is NaN, then replaced by any larger
				// non-NaN ratio.
				if (Double.isNaN(maxValue) || (
						!Double.isNaN(cmpValue) && maxValue < cmpValue)) {
					maxValue = cmpValue;
				}
			}
			summation += maxValue;
		}		
		return (float) (summation / nonEmptyClusters);
	}

	public float getGeneralObjectiveFunctionScore(SimilarityScore ss) {
		// Mean of compactness minus separation over clusters where both are defined. If none are
		// defined, 0/0 gives NaN.
		float sum = 0;
		int count = 0;
		for (int i=0; i < clusterCount; ++i) {
			Cluster c = (Cluster) getClusterList().get(i);
			float comp = getCompactness(c,ss);
			float sep = getSeparation(c,ss);
			if (!Float.isNaN(comp) && !Float.isNaN(sep)) {
				sum += comp - sep;
			} else {
				continue; // skip clusters without a valid score
			}
			++count;
		}
		return sum / count;
	}

	// calculates the cohesiveness/compactness of a cluster
	// uses all the selected attributes for this cluster
	public float getCompactness(Cluster c, SimilarityScore ss) {
		return getCompactness(c,ss,c.getSelectedAttrs());
	}

	// calculates the cohesiveness/compactness of a cluster
	// using the supplied attributes instead
	public float getCompactness(Cluster c, SimilarityScore ss, BitSet aAttr) {
		// Mean distance over unordered record pairs, skipping NaN distances. A one-record cluster,
		// or one whose distances are all NaN, gives 0/0 and so NaN.
		double sum = 0.d;
		int ddist = 0;
		int csize = c.getRecordCount();
		if ((csize == 0) || aAttr.cardinality() == 0) {
			return Float.NaN;
		}
		// all-pairs distances
		for (int cr1=0; cr1 < csize; cr1++) {
			Record r1 = c.getRecord(cr1);
			for (int cr2=cr1+1; cr2 < csize; ++cr2) {
				Record r2 = c.getRecord(cr2);
				float dist = (float) ss.getDist(r1,r2,aAttr);
				if (!Float.isNaN(dist)) {
					ddist++;
					sum += dist;
				}
			}
		}
		return (float) (sum / ddist);
	}

	// The 'separation' of a cluster is defined as the compactness of the complement set of attributes
	public float getSeparation(Cluster c, SimilarityScore ss) {
		return getSeparation(c,ss,c.getSelectedAttrs());
	}

	// The 'separation' of a cluster is defined as the compactness of the complement set of attributes
	// using the supplied attribute set
	public float getSeparation(Cluster c, SimilarityScore ss, BitSet aAttr) {
		// can't calculate anything if the cluster is empty
		if (c.getRecordCount() == 0) {
			return Float.NaN;
		}
		int numAttr = dataInfo.getAttrCount();
		// The complement of a full set is empty, which getCompactness would turn into NaN, so the
		// largest single-attribute compactness is used instead.
		if (aAttr.cardinality() == numAttr) {
			// select all attributes, so take maximum of all possible 1 attribute compactness
			float compNum = Float.NaN;
			for (int i = 0; i < numAttr; ++i) {
				BitSet sepSet = new BitSet(numAttr);
				sepSet.set(i);
				float compDen = getCompactness(c,ss,sepSet);
				if (Float.isNaN(compNum) || (!Float.isNaN(compDen) && compDen > compNum)) {
					compNum = compDen;
				}
			}
			return compNum;
		} else {
			BitSet sepSet = (BitSet) aAttr.clone();
			// Only bits 0..numAttr-1 are flipped, so the complement stays within the dataset's
			// attributes.
			sepSet.flip(0,numAttr);
			return getCompactness(c,ss,sepSet);
		}
	}



	// Report generation method
	//============================================
	public String toConfusionMatrixString()
	{
		// Tab-separated output: a header of class labels, one row per cluster index, and a final
		// Outlier row with no trailing line break. The header starts with a tab so the labels line
		// up over the counts.
		StringWriter sw = new StringWriter();
		PrintWriter pw = new PrintWriter(sw);
		// header row: class labels
		final int classCount = dataInfo.getClassCount();
		for (int i = 0; i < classCount; i++) {
			pw.print("\t" + dataInfo.getClassLabel(i));
		}
		pw.println("");
		for (int i = 0 ; i < clusterCount; i++) {
			// one row per cluster
			ClassStatistics cs = (clusteringResult.getClustersClassStatList()[i]);
			pw.print(""+i);
			for (int j = 0; j < classCount; j++) {
				pw.print("\t"+cs.getClassSize(j));
			}
			pw.println();
		}
		pw.print("Outlier");
		ClassStatistics cs = (clusteringResult.getOutlierClassStat());
		for (int j = 0; j < classCount; j++) {
			pw.print("\t"+cs.getClassSize(j));
		}
		return sw.toString();
	}
	
	// Private data generation
	//============================================
	protected void genStat() {
		// Counts come from the statistics arrays, not the cluster lists, so they still work after
		// freeLists.
		clusterCount = getClustersClassStatList().length;
		for(int i=0; i<clusterCount; i++) {
			ClassStatistics cs = (ClassStatistics) (getClusterClassStat(i));
			int dataCount = cs.getDataCount();
			clusteredRecordCount += dataCount;
			// Records outside the largest class of a cluster count as errors.
			if (dataCount != cs.getLargestClassSize()) {
				errorClusterCount++;
				errorCount += (dataCount-cs.getLargestClassSize());
			}
		}
		// outlier count
		outlierCount = getOutlierClassStat().getDataCount();
		
		
		long [] classSize;
		// Additional statistic
		// Similarity between results
		int classCount = dataInfo.getClassCount();
		classSize = new long[classCount];
		Arrays.fill(classSize, 0);
		// first, calculate pairs with same cluster label and pairs with same class label
		for (int i = 0; i < clusterCount; i++) {
			ClassStatistics cs = (ClassStatistics) (getClusterClassStat(i));
			long csize = cs.getDataCount();
			// n*(n-1)/2 is the number of unordered pairs; it is 0 for n of 0 or 1.
			sameClusterPairs += csize*(csize-1)/2;
			for(int j=0;j<classCount;j++) {
				long c = cs.getClassSize(j);
				bothPairs += c*(c-1)/2;
				// Class totals sum only clustered records, so outliers take part in no pair.
				classSize[j] += c;
			}
		}
		// For clusters with class sizes [3,1] and [0,2]: there are 7 same-cluster pairs, or 3
		// after removing the 4 that also share a class. Class totals [3,3] give 6 same-class
		// pairs, or 2 after the removal.
		sameClusterPairs -= bothPairs;
		for(int i=0;i<classCount;i++) {
			sameClassPairs += classSize[i]*(classSize[i]-1)/2;
		}
		sameClassPairs -= bothPairs;
		// The 1L makes the product long so it cannot overflow int. In the example, 15 pairs in
		// total leave 15 - (4+2+3) = 6.
		differentPairs = clusteredRecordCount*(clusteredRecordCount-1L)/2 - (bothPairs +(sameClassPairs +sameClusterPairs));
	}
}
