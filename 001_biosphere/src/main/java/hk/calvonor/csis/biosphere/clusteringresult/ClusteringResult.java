/*
 * ClusteringResult holds one clustering outcome: the cluster and outlier record lists, a score,
 * and per-cluster class and attribute statistics that are copied out at construction. Because
 * those statistics are kept apart from the lists, they stay readable after freeLists drops the
 * records, for example when keepLists is false. Outlier class statistics are built from the
 * outliers' class labels. compareTo orders results by score, then by outlier count, then by hash
 * code.
 */
package hk.calvonor.csis.biosphere.clusteringresult;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.ClassStatistics;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class ClusteringResult implements Comparable, Serializable {

	/**
	 * Left out of serialization; the class name stored next to it is captured from the algorithm
	 * at construction, so it stays available after deserialization.
	 */
	protected transient ClusteringAlgorithm clusteringAlgorithm = null;
	protected String clusteringAlgorithmName = null;
	protected ConfigurationReader configReader = null;
	protected DatasetInfo dataInfo = null;
	/**
	 * Either list may be null, when none was given or after freeLists; the getters then return
	 * null.
	 */
	protected List clusterList = null;
	protected List outlierList = null;
	/** -1 for not set */ 
	protected double clusteringScore = -1;
	protected ClassStatistics[] clustersClassStatList = null;
	protected AttributeStatistics[][] clustersAttrStatList = null;
	protected ClassStatistics outlierClassStat = null;


	public ClusteringResult(ClusteringAlgorithm clusteringAlgorithm, 
			ConfigurationReader configReader, 
			DatasetInfo dataInfo, 
			List clusterList, 
			List outlierList,
			boolean keepLists) {
		// A score of -1 marks the score as not set.
		this(clusteringAlgorithm, configReader, dataInfo, clusterList,
				outlierList, keepLists, -1);
	}
	public ClusteringResult(ClusteringAlgorithm clusteringAlgorithm, 
			ConfigurationReader configReader, 
			DatasetInfo dataInfo, 
			List clusterList, 
			List outlierList,
			boolean keepLists,
			double clusteringScore) {
		this.clusteringAlgorithm = clusteringAlgorithm;
		clusteringAlgorithmName = clusteringAlgorithm.getClass().getName();
		this.configReader = configReader;
		this.dataInfo = dataInfo;
		this.clusterList = clusterList;
		this.outlierList = outlierList;
		this.clusteringScore = clusteringScore;
		final int attrCount = dataInfo.getAttrCount();
		final int clusterCount;
		// A null cluster list still gives zero-length statistic arrays, never null arrays, so the
		// loops and callers that read their length need no null check.
		if (clusterList==null) { // a null list means no clusters
			clusterCount = 0;
		} else {
			clusterCount = clusterList.size();
		}
		clustersClassStatList = new ClassStatistics[clusterCount];
		clustersAttrStatList = new AttributeStatistics[clusterCount][];
		for (int i = 0; i < clusterCount; i++) {
			Cluster cluster = (Cluster) clusterList.get(i);
			clustersClassStatList[i] = cluster.getClassStat();
			// One row per cluster, holding one entry per attribute; for example, 3 clusters and 5
			// attributes give a 3-by-5 array.
			clustersAttrStatList[i] = new AttributeStatistics[attrCount];
			for (int j = 0; j < attrCount; j++) {
				clustersAttrStatList[i][j] = cluster.getAttrStat(j);
			}
		}
		// Always created, even with no outliers, so compareTo and the result info can always read
		// its data count.
		outlierClassStat = dataInfo.getNewClassStat();
		final int outlierCount;
		if (outlierList == null) {
			outlierCount = 0;
		} else {
			outlierCount = outlierList.size();
		}
		// the class stat of outliers is not part of clustersClassStatList,
		// so it is built here from the outlier records
		for (int i = 0; i < outlierCount; i++) {
			outlierClassStat.addData(((Record)(outlierList.get(i))).getClassLabel());
		}
		// Once the lists are freed, only the statistics remain, so callers that walk the records
		// themselves need keepLists set to true.
		if (!keepLists) {
			freeLists();
		}
	}
	public void freeLists() {
		this.clusterList = null;
		this.outlierList = null;
		System.gc(); // garbage collection
	}

	public ClusteringAlgorithm getClusteringAlgorithm() {
		return clusteringAlgorithm;
	}
	public String getClusteringAlgorithmName() {
		return clusteringAlgorithmName;
	}
	public ConfigurationReader getConfigReader() {
		return configReader;
	}
	public DatasetInfo getDatasetInfo() {
		return dataInfo;
	}
	public List getClusterList() {
		if (clusterList == null) {
			return null;
		} else {
			// A new list is returned, so callers cannot reorder or resize the stored list, though
			// they share its elements.
			return new ArrayList(this.clusterList);
		}
	}
	public List getOutlierList() {
		if (outlierList == null) {
			return null;
		} else {
			return new ArrayList(this.outlierList);
		}
	}
	public double getClusteringScore() {
		return clusteringScore;
	}
	public void setClusteringScore(double clusteringScore) {
		this.clusteringScore = clusteringScore;
	}
	public AttributeStatistics[][] getClustersAttrStatList() {
		return clustersAttrStatList;
	}
	public ClassStatistics[] getClustersClassStatList() {
		return clustersClassStatList;
	}
	public ClassStatistics getOutlierClassStat() {
		return outlierClassStat;
	}
	/**
	 * Lower score comes first. With equal scores, fewer outliers comes first; for example, 3
	 * against 7 outliers returns -1. The result is 0 only when the hash codes are also equal.
	 */
	public int compareTo(Object o) {
		ClusteringResult cr = (ClusteringResult) o;
		if (clusteringScore < cr.clusteringScore) {
			return -1;
		} else if (clusteringScore > cr.clusteringScore) {
			return 1;
		} else { // tie breaking #1: number of outliers
			int outlierCount = this.outlierClassStat.getDataCount();
			int outlierCount2 = cr.outlierClassStat.getDataCount();
			if (outlierCount < outlierCount2) {
				return -1;
			}
			if (outlierCount > outlierCount2) {
				return 1;
			}
		}
		// tie breaking #2: based on hashcode
		if(this.hashCode() < cr.hashCode()) {
			return -1;
		} else if(this.hashCode() > cr.hashCode()) {
			return 1;
		} else {
			return 0;
		}
	}
}
