package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;

/**
 * <code>BAHCCluster</code> is the implementation of a cluster used in hierarchical
 * clustering.
 */
public class BAHCCluster extends HierarchicalCluster {

	/**
	 * Constructor which creates a cluster holding a single record.
	 * 
	 * @param dataInfo
	 *            the `characteristics' of the dataset of the cluster
	 * @param record
	 *            the initial record of the cluster
	 * @param treeClusterListIndex
	 *            index of the cluster in the treeClusterList
	 */
	public BAHCCluster(DatasetInfo dataInfo, Record record, int treeClusterListIndex) {
		super(dataInfo, record, treeClusterListIndex);
	}

	/**
	 * Copy Constructor on shared objects.
	 */
	public BAHCCluster(Cluster c) {
		super(c);
	}

	/**
	 * Clones the cluster (without recursively cloning all data fields)
	 */
	public Object clone() {
		// The copy shares the data fields of this cluster instead of duplicating them.
		return new BAHCCluster(this);
	}

	/**
	 * Tests the merging of two clusters without changing either of them.
	 * 
	 * @param c
	 *            other cluster
	 * @param simScore
	 *            similarity score to be used
	 * @param linkType
	 *            link type between clusters
	 * @return <code> HierarchicalClusterMergeInfo(cluster1,cluster2,sim) </code> of the
	 *         test-merge, or null if the similarity is NaN.
	 */
	public HierarchicalClusterMergeInfo testMerge(BAHCCluster c,
			SimilarityScore simScore, char linkType) {
		// Neither cluster is modified; only the score is computed under the given link type.
		float sim = simScore.getSim(this, c, linkType);
		// Returning null on NaN lets callers skip pairs whose similarity cannot be computed,
		// instead of ranking a NaN score.
		return Float.isNaN(sim) ? null : new HierarchicalClusterMergeInfo(this, c, sim);
	}

}
