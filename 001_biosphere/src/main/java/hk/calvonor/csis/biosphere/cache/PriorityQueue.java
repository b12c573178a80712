package hk.calvonor.csis.biosphere.cache;

import hk.calvonor.csis.biosphere.algorithm.HierarchicalClusterMergeInfo;
import hk.calvonor.csis.biosphere.algorithm.HierarchicalClusteringAlgorithm;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;

/**
 * The ClosestPairCache implementation using the priority queue structure to hold the 
 * similarity scores for the cluster pairs. 
 */
public class PriorityQueue extends ClosestPairCache {
	/** <tt>Map</tt> key for supplying the maximum number of cache entries (integer) allowed. */
	static public final String MAX_ENTRY_NAME = "maxEntry";
	
	/** the <tt>cluster List</tt> object. */
	protected LinkedHashSet clusterList;
	/** the <tt>global priority queue</tt> object. */
	protected TreeSet globalQueue;
	/** the map from each cluster to its local priority queue (<tt>TreeSet</tt>). */
	protected HashMap localQueues;
	
	/** 
	 * the maximum number of entries allowed per local priority queue.<br>
	 * The value -1 means no restriction on the number of queue entries. 
	 */
	protected int maxEntry = DEF_MAX_ENTRY;
	/** the default maximum number of entries allowed per local priority queue. */
	static final protected int DEF_MAX_ENTRY = -1;
	
	/** 
	 * the best entry pruned from the local queues; entries not better than it are dropped.
	 */
	protected HierarchicalClusterMergeInfo bestPrunedSimObj;
	
	/** 
	 * Create the ClosestPairCache object.
	 * @param <tt>clusterList</tt> the list of clusters. 
	 * @param <tt>sc</tt> the SimilarityScore object. 
	 * @param <tt>linkage</tt> a char indicating which linkage is used. 
	 */
	public PriorityQueue(List clusterList, SimilarityScore sc, char linkage) {
		this(clusterList, sc, linkage, null);
	}

	/** 
	 * Create the ClosestPairCache object.
	 * @param <tt>clusterList</tt> the list of clusters. 
	 * @param <tt>h</tt> the HierarchicalClusteringAlgorithm object. 
	 */
	public PriorityQueue(List clusterList, HierarchicalClusteringAlgorithm h) {
		this(clusterList, h, null);
	}

	/** 
	 * Create the ClosestPairCache object.
	 * @param <tt>clusterList</tt> the list of clusters. 
	 * @param <tt>sc</tt> the SimilarityScore object. 
	 * @param <tt>linkage</tt> a char indicating which linkage is used. 
	 * @param <tt>hm</tt> the Map of options. 
	 */
	public PriorityQueue(List clusterList, SimilarityScore sc, char linkage, Map hm) {
		super(clusterList, sc, linkage);
		// init must come first, because rebuild reads maxEntry.
		init(clusterList, hm);
		// The count of pairs with non-NaN scores is kept as initValidPairCount.
		initValidPairCount = rebuild(clusterList);
	}

	/** 
	 * Create the ClosestPairCache object.
	 * @param <tt>clusterList</tt> the list of clusters. 
	 * @param <tt>h</tt> the HierarchicalClusteringAlgorithm object. 
	 * @param <tt>hm</tt> the Map of options. 
	 */
	public PriorityQueue(List clusterList, HierarchicalClusteringAlgorithm h, Map hm) {
		super(clusterList, h);
		init(clusterList, hm);
		initValidPairCount = rebuild(clusterList);
	}

	/** 
	 * Return the Cluster-pair object with currently highest sim value. The object is not removed from the priority queue.
	 * @return the closest pair of clusters, or null if the cache is empty.
	 */
	public Cluster[] getClosestPair() {
		if ((globalQueue == null) || (globalQueue.size() == 0)) return null;

		HierarchicalClusterMergeInfo obj = (HierarchicalClusterMergeInfo)globalQueue.first();
		return new Cluster[] {obj.getCluster1(), obj.getCluster2()};
	}

	/** 
	 * Return the sim-score of the Cluster-pair object with currently highest sim value in <tt>float</tt>.   
	 * @return return Float.NaN if the cache is empty.
	 * @throws ClassCastException if the least element is not an object of HierarchicalClusterMergeInfo.
	 */
	public float getClosestPairSimFloat() throws ClassCastException {
		if ((globalQueue == null) || (globalQueue.size() == 0)) return Float.NaN;
		
		return ((HierarchicalClusterMergeInfo)globalQueue.first()).getScore();
	}
	
	/** 
	 * Return the HierarchicalClusterMergeInfo object of the entry with currently highest sim-score.
	 *
	 * @return return null if the cache is empty.
	 * @throws ClassCastException if the least element is not an object of HierarchicalClusterMergeInfo.
	 */
	public HierarchicalClusterMergeInfo getClosestPairSimObj() throws ClassCastException {
		if ((globalQueue == null) || (globalQueue.size() == 0)) return null;
		
		return (HierarchicalClusterMergeInfo)globalQueue.first();
	}
	
	/** 
	 * Add a cluster entry in the cluster list and all the application pairs of clusters into corresponding map entries.<br> 
	 * Cluster is added into corresponding map by TreeSet.add().
	 * @param <tt>cluster</tt> the Cluster object. The cluster should not be contained in the original cluster list. 
	 */
	public void insert(Cluster cluster) {
		TreeSet clusterSet = new TreeSet();
		// Each queue's share of maxEntry counts the new cluster as well. For example, 10 entries
		// and 4 existing queues give 10 / 5 = 2 per queue. A share of 0 throws, unless there is no
		// limit (-1).
		int maxQueueSize = (localQueues.size() == 0) ? 1 : (maxEntry / (localQueues.size() + 1));
		if ((maxEntry != -1) && (maxQueueSize == 0)) throw new RuntimeException("Cannot proceed as the maximum allowed number of entries in each local queue is 0.");
		HierarchicalClusterMergeInfo simObj;
		HierarchicalClusterMergeInfo bestSimObj;
		
		Iterator clusters = localQueues.keySet().iterator();
		while (clusters.hasNext()) {
			Cluster c2 = (Cluster)clusters.next();
			simObj = (simScore != null) ?
					 new HierarchicalClusterMergeInfo(cluster, c2, simScore.getSim(cluster, c2, linkType)) :
					 algo.getMergeInfo(cluster, c2);
			if (simObj == null) continue;
			// When the limit has pruned entries, a new pair is cached only if it ranks ahead of
			// the best pruned entry. Anything at or after that cutoff could be outranked by a pair
			// that is no longer held.
			if ((bestPrunedSimObj == null) || (simObj.compareTo(bestPrunedSimObj) < 0)) {
				TreeSet pq1 = (TreeSet)localQueues.get(c2);
				bestSimObj = (pq1.size() != 0) ? (HierarchicalClusterMergeInfo)pq1.first() : null;
				clusterSet.add(simObj);
				pq1.add(simObj);
				// The identity check asks whether simObj became the head of c2's queue. Only then
				// does the global queue, which holds local heads, need updating.
				if (pq1.first() == simObj) {
					//simObj becomes the new best of the cluster c2; hence the original best of cluster c2 can be deleted from global queue
					// check to avoid deletion of bestSimObj if it is also the best of other (cluster - c2) pairs
					if (bestSimObj != null) {
						// The old head stays in the global queue while it still heads the local
						// queue of either of its two clusters.
						if (((TreeSet)localQueues.get(bestSimObj.getCluster1())).first() != bestSimObj) {
							if (((TreeSet)localQueues.get(bestSimObj.getCluster2())).first() != bestSimObj) {
								globalQueue.remove(bestSimObj);
							}
						}
					}
					globalQueue.add(simObj); 
				}
			}
		}
		// The new queue is stored only after the loop, so the key iteration never pairs the
		// cluster with itself.
		localQueues.put(cluster, clusterSet);
		if (clusterSet.size() != 0) globalQueue.add(clusterSet.first());
		clusterList.add(cluster);
	}
	
	/** 
	 * Remove a cluster from the cluster list and remove all the relevant applications of pairs of clusters from corresponding map entries. 
	 * Delete the cluster's entry in the map and remove all the elements in the sets of the other clusters that pair them 
	 * with the <tt>cluster</tt>.
	 *
	 * @param <tt>cluster</tt> the Cluster object. The cluster should be contained in the original cluster list. 
	 */
	public void delete(Cluster cluster) {
		Cluster c2;
		HierarchicalClusterMergeInfo simObj;

		// Every pair holding this cluster is also in the partner's queue, so each one is removed
		// there too.
		Iterator setIterator = ((TreeSet)localQueues.get(cluster)).iterator();
		while (setIterator.hasNext()) {
			simObj = (HierarchicalClusterMergeInfo)setIterator.next();
			if (simObj.getCluster1() == cluster)
				c2 = simObj.getCluster2();
			else
				c2 = simObj.getCluster1();
			TreeSet pq1 = (TreeSet)localQueues.get(c2);
			pq1.remove(simObj);
			// A pair in the global queue was a head. When it is dropped, the partner's next entry
			// is promoted. Adding an entry already present leaves the TreeSet unchanged.
			if (globalQueue.contains(simObj)) {
				globalQueue.remove(simObj);
				if (pq1.size() != 0) globalQueue.add(pq1.first());
			}
		}
		localQueues.remove(cluster);
		clusterList.remove(cluster);
		// Once the cached entries run out while some were pruned, the remaining pairs are
		// recomputed. The copy gives rebuild the index access it needs.
		if ((globalQueue.size() == 0) && (bestPrunedSimObj != null)) rebuild(new ArrayList(clusterList));
	}
	
	/** 
	 * Initialize the LinkedHashSet from the original clusterList and read the maximum number of entries.
	 * @param <tt>clusterList</tt> the original cluster list. 
	 * @param <tt>hm</tt> the Map of options, may be null. 
	 */
	protected void init(List clusterList, Map hm) throws IllegalArgumentException {
		// simulating the original clusterList as a LinkedHashSet faciliate quick search of a cluster
		this.clusterList = new LinkedHashSet(clusterList);
		//set maxEntry
		if (hm != null && hm.containsKey(MAX_ENTRY_NAME)) {
			try {
				// The option must be a String. A wrong type, an unparsable value, or any value
				// below 1 other than -1 is reported as IllegalArgumentException.
				maxEntry = Integer.parseInt((String)hm.get(MAX_ENTRY_NAME));
				if (maxEntry != -1 && maxEntry < 1) throw new RuntimeException();
			} catch (Exception e) {
				throw new IllegalArgumentException("Illegal maximum cache entry ["+hm.get(MAX_ENTRY_NAME)+"], must be a positive integer.");
			}
		}
	}

	/** 
	 * Rebuild the priority queue based on an input cluster list 
	 * @param <tt>clusterList</tt> the list of clusters. 
	 * @return number of valid pair count; the sim.-score values cannot be NaN
	 */
	protected int rebuild(List clusterList) {
		HierarchicalClusterMergeInfo simObj;
		int count = 0;
		int clusterListSize = clusterList.size();
		
		globalQueue = new TreeSet();
		localQueues = new HashMap(clusterListSize);
		for (int i = 0; i < clusterListSize; i++) {
			localQueues.put(clusterList.get(i), new TreeSet());
		}
		// Per-queue limit. For example, maxEntry 100 over 8 clusters gives 12.
		int max = (clusterListSize == 0) ? maxEntry : (maxEntry / clusterListSize);
		if ((maxEntry != -1) && (max == 0)) throw new RuntimeException("Cannot proceed as the maximum allowed number of entries in each local queue is 0");
		
		bestPrunedSimObj = null;
		for (int i = 0; i < (clusterListSize - 1); i++) {
			Cluster c1 = (Cluster)clusterList.get(i);
			TreeSet pq1 = (TreeSet)localQueues.get(c1);
			for (int j = i + 1; j < clusterListSize; j++) {
				Cluster c2 = (Cluster)clusterList.get(j);
				TreeSet pq2 = (TreeSet)localQueues.get(c2);
				simObj = (simScore != null) ?
						 new HierarchicalClusterMergeInfo(c1, c2, simScore.getSim(c1, c2, linkType)) :
						 algo.getMergeInfo(c1, c2);
				if (simObj != null) {
					// With a limit set, pairs at or after the current cutoff are not cached. They
					// are still counted below.
					if ((maxEntry == -1) || ((bestPrunedSimObj == null) || (bestPrunedSimObj.compareTo(simObj) > 0))) {
						pq1.add(simObj);
						pq2.add(simObj);
					}
					// Only pairs with a non-NaN score are counted, whether or not they were
					// cached.
					if (!Float.isNaN(simObj.getScore())) count++;
				}
			}
			// Only c1's queue is trimmed here. Queues of later clusters keep receiving this row's
			// pairs.
			if ((maxEntry != -1) && (max < pq1.size())) {
				Iterator iterator = pq1.iterator();
				HierarchicalClusterMergeInfo simObj2 = null;
				int tmpCount = 0;
				// The loop advances max + 1 times, so simObj2 is the first entry cut. With max 2,
				// two entries are kept and the third becomes simObj2.
				while (tmpCount <= max) {
					simObj2 = (HierarchicalClusterMergeInfo)iterator.next();
					tmpCount++;
				}
				// The cutoff is the best first-cut entry over all rows so far.
				if ((bestPrunedSimObj == null) || (bestPrunedSimObj.compareTo(simObj2) > 0)) bestPrunedSimObj = simObj2;
				// subSet excludes simObj2, which leaves exactly max entries. Copying detaches the
				// new queue from the old one.
				localQueues.put(c1, new TreeSet(pq1.subSet(pq1.first(), simObj2)));
			}
		} // end for (i)

		// Queues filled before the cutoff was lowered can still hold entries at or after it, so
		// every queue is trimmed again.
		if ((maxEntry != -1) && (bestPrunedSimObj != null)) {
			for (int i = 0; i < clusterListSize; i++) { // remove values >= pruned cutoff-value for all clusters
				Cluster c1 = (Cluster)clusterList.get(i);
				TreeSet pq1 = (TreeSet)localQueues.get(c1);
				if (pq1.size() != 0) {
					// A queue whose last entry is ahead of the cutoff needs no trimming.
					if (((HierarchicalClusterMergeInfo)pq1.last()).compareTo(bestPrunedSimObj) >= 0) {
						Iterator iterator = pq1.iterator();
						HierarchicalClusterMergeInfo simObj2 = null;
						TreeSet newPQ = new TreeSet();
						while (iterator.hasNext()) {
							simObj2 = (HierarchicalClusterMergeInfo)iterator.next();
							// Entries are in order, so everything from here on is at or after the
							// cutoff.
							if (simObj2.compareTo(bestPrunedSimObj) >= 0) break;
							newPQ.add(simObj2);
						}
						localQueues.put(c1, newPQ);
					}
				}
			}
		}

		for (int i = 0; i < clusterListSize; i++) {
			Cluster c1 = (Cluster)clusterList.get(i);
			TreeSet pq1 = (TreeSet)localQueues.get(c1);
			// A pair heading both of its clusters' queues is added only once.
			if (pq1.size() != 0) globalQueue.add(pq1.first());
		}
		
		return count;
	}
}
