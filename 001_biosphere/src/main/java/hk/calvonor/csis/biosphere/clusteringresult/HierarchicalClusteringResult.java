package hk.calvonor.csis.biosphere.clusteringresult;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.DatasetInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * A clustering result that also keeps every node of the cluster tree, each at the position given
 * by its tree-list index.
 */
public class HierarchicalClusteringResult extends ClusteringResult {

	protected List treeClusterList = null;	// clusters in each node of the tree
	
	/**
	 * Instantiates an instance of this class with the given parameters. The value of gama is 
	 * set to the default one.
	 * 
	 * @param algorithm clustering algorithm which data are clustered according to 
	 * @param reader configurations of user-specified input configuration file
	 * @param dataInfo information about the dataset
	 * @param leafClusterList final list of leaf clusters
	 * @param outlierList list of outliers
	 * @param isRecordFiltered whether records have been filtered
	 * @param treeClusterList clusters in each node of the tree
	 */
	public HierarchicalClusteringResult(ClusteringAlgorithm algorithm, ConfigurationReader reader, 
			DatasetInfo dataInfo, List leafClusterList, List outlierList, boolean isRecordFiltered, List treeClusterList) {
		// Passes -1 as gama, which is the value this constructor uses by default.
		this(algorithm, reader, dataInfo, leafClusterList, outlierList, isRecordFiltered, treeClusterList, -1);
	}
	
	/**
	 * Instantiates an instance of this class with the given parameters.
	 * 
	 * @param algorithm clustering algorithm which data are clustered according to 
	 * @param reader configurations of user-specified input configuration file
	 * @param dataInfo information about the dataset
	 * @param clusterList final list of leaf clusters
	 * @param outlierList list of outliers
	 * @param isRecordFiltered whether records have been filtered
	 * @param treeClusterList clusters in each node of the tree
	 * @param gama the set value of gama
	 */
	public HierarchicalClusteringResult(ClusteringAlgorithm algorithm, ConfigurationReader reader, DatasetInfo dataInfo, List clusterList, 
			List outlierList, boolean isRecordFiltered, List treeClusterList, double gama) {
		
		super(algorithm, reader, dataInfo, clusterList, outlierList, isRecordFiltered, gama);
		this.treeClusterList = treeClusterList;
	}
	
	/**
	 * Frees lists of leaf clusters and outliers to conserve memory. Since it is not possible to an
	 * object to know when it is not being referenced by others, garbage collector does not free this 
	 * object. Classes that are dealing with large scale data sets should use this method to free the 
	 * lists that are no longer used.<br> 
	 * Note: this method is overriding super class' method.
	 */
	public void freeLists() {
		super.freeLists();
		
		// After this, getTreeClusterList returns null. System.gc only requests a collection.
		treeClusterList = null;
		System.gc();
	}

	/**
	 * Returns the recorded cluster list (in all nodes of the tree).<br>
	 * Note that each cluster object could be null value meaning that the relevant tree node is discarded by
	 * the algorithm and it must not be considered for finding parentNode, childNode1 and childNode2 of
	 * other clusters in the list. Also note that the getTreeClusterListIndex() value of all clusters 
	 * other than null must be equal to the index of the cluster in the list.<br>
	 * The returned list is a new instance to prevent any changes to internal data.
	 * 
	 * @return a new list of all clusters including the non-leaf clusters participated in the tree
	 */
	public List getTreeClusterList() {
		// Only the list is copied, not the clusters, so changes to a cluster object are seen by
		// this result and every caller.
		return treeClusterList == null? null: new ArrayList(treeClusterList);
	}
}
