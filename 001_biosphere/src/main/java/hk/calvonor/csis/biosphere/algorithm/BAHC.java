package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.cache.ClosestPairCache;
import hk.calvonor.csis.biosphere.cache.CongaLine;
import hk.calvonor.csis.biosphere.cache.PriorityQueue;
import hk.calvonor.csis.biosphere.cache.QuadTree;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.clusteringresult.HierarchicalClusteringResult;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.InvalidLinkTypeException;
import hk.calvonor.csis.biosphere.similarityscore.PearsonScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * <code>BAHC</code>
 * is the implementation of a basic agglomerative hierarchical clustering algorithm. It
 * is enhanced by the clustering package so that it can: handle mixed types of
 * attributes, cater for different similarity measures and assume different link types
 * (single link, average link, complete link).
 * 
 * A simple outlier handling mechanism is adopted to remove single-record clusters when
 * the number of clusters remained reaches 1/3 of the total number of recrods.
 */
public class BAHC extends HierarchicalClusteringAlgorithm {

	/**
	 * Additional parameters for this algorithm.
	 */
	protected static ArrayList paramMetaDataList = null;

	/**
	 * This algorithm's meta data
	 */
	protected static ClusteringAlgorithmMetaData algoMetaData = null;

	static {
		// This copies the parent's list, so the additions below do not change the parent's
		// metadata.
		paramMetaDataList = new ArrayList(HierarchicalClusteringAlgorithm
				.getParamMetaDataList());
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("k", Integer.TYPE
				.getName(), true, true, "final no. of clusters"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("eor", Boolean.TYPE
				.getName(), false, true,
				"enabling outlier removal: {true|false} (default: true)"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("link",
				Character.TYPE.getName(), false, true,
				"link type in score calculation (default: "
						+ getDefaultLinkType() + ")"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("sim",
				String.class.getName(), false, true, "similarity score (default: "
						+ getDefaultSimScoreName() + ")"));

		StringWriter description = new StringWriter();
		PrintWriter intro = new PrintWriter(description);
		intro
				.print("This class is the implementation of a basic agglomerative hierarchical ");
		intro
				.print("clustering algorithm. It is enhanced by the clustering package so that ");
		intro.println("it can...");
		intro.println(". Handle mixed types of attributes");
		intro.println(". Cater for different similarity measures");
		intro
				.println(". Assume different link types (single link, average link, complete link)");
		intro
				.print("A simple outlier handling mechanism is adopted to remove single-record ");
		intro
				.print("clusters when the number of clusters remained reaches 1/3 of the total ");
		intro.print("number of recrods.");
		algoMetaData = new ClusteringAlgorithmMetaData(BAHC.class.getName(),
				description.toString(), "Hierarchical (agglomerative)", true, true,
				false, (ClusteringAlgorithmParamMetaData[]) paramMetaDataList
						.toArray(new ClusteringAlgorithmParamMetaData[0]));
	}

	/**
	 * final value for the k parameter (number of clusters to be found) specified from
	 * the command line
	 */
	protected int k = -1;

	/**
	 * similarity score used for distance calculation between records
	 */
	protected SimilarityScore simScore = null;

	/**
	 * link type used for cluster distance calculation
	 */
	protected char linkType = '?';

	/**
	 * flag for whether outlier records will be removed from the set of final clusters
	 */
	protected boolean enableOutlierRemoval = false;

	/**
	 * flag for whether outlier removal has been performed
	 */
	protected boolean outlierRemovalPerformed = false;

	/**
	 * <code>ClosestPairCache</code> used by the algorihtm
	 */
	protected ClosestPairCache cache = null;

	/**
	 * The main method to be called when executing the algorithm.
	 * 
	 * @param args
	 *            command line arguments specifying the parameter settings and input
	 *            data file
	 */
	public static void main(String[] args) {
		BAHC algo = null;
		try {
			algo = new BAHC(args);
			algo.start();
		} catch (Throwable e) {
			// algo is still null when the constructor itself threw.
			if (algo != null) {
				algo.finalize(e);
			}
			handleThrowable(e, getParamMetaDataList());
		}
	}

	/**
	 * Basic constructor which creates a new algorithm object based on the command
	 * line specified <code>args</code>.
	 * 
	 * @param args
	 *            command line arguments
	 * @throws ClusteringResultReporterInstantiationException
	 *             instantiation error for a <code>ClusteringResultReporter</code>
	 * @throws DatasetReaderInstantiationException
	 *             if instantiation for a <code>DatasetReader</code> fails
	 * @throws InvalidLinkTypeException
	 *             if an invalid <code>linkType</code> is specified
	 * @throws IOException
	 *             if an error occurs when opening a property file, a data file or when
	 *             creating a text result file in a reporter
	 * @throws SimilarityScoreInstantiationException
	 *             if an error occurs when trying to instantiate the similarity score
	 *             specified in the property file
	 */
	public BAHC(String[] args) throws ClusteringResultReporterInstantiationException,
			DatasetReaderInstantiationException, InvalidLinkTypeException,
			IOException, SimilarityScoreInstantiationException {
		this(Util.getStandardConfigReader(args));
	}

	/**
	 * Basic constructor which creates a new algorithm object based on a given
	 * <code>ConfigurationReader</code>.
	 * 
	 * @param configReader
	 *            Main <code>ConfigurationReader</code> with access to all input
	 *            parameters
	 * @throws ClusteringResultReporterInstantiationException
	 *             instantiation error for a <code>ClusteringResultReporter</code>
	 * @throws DatasetReaderInstantiationException
	 *             if instantiation for a <code>DatasetReader</code> fails
	 * @throws InvalidLinkTypeException
	 *             if an invalid <code>linkType</code> is specified
	 * @throws IOException
	 *             if an error occurs when opening a property file, a data file or when
	 *             creating a text result file in a reporter
	 * @throws SimilarityScoreInstantiationException
	 *             if an error occurs when trying to instantiate the similarity score
	 *             specified
	 */
	public BAHC(ConfigurationReader configReader)
			throws ClusteringResultReporterInstantiationException,
			DatasetReaderInstantiationException, InvalidLinkTypeException,
			IOException, SimilarityScoreInstantiationException {
		initBAHC(configReader);
	}

	/**
	 * Common initialization code for BAHC. Called from the constructor.
	 * 
	 * @param configReader
	 *            the properties resource for BAHC.
	 */
	protected void initBAHC(ConfigurationReader configReader)
			throws ClusteringResultReporterInstantiationException,
			DatasetReaderInstantiationException, InvalidLinkTypeException,
			IOException, SimilarityScoreInstantiationException {
		super.init(configReader);

		// k must be at least 1.
		k = configReader.getIntegerConfig("k", 1, Integer.MAX_VALUE, true, true, true)
				.intValue();
		simScore = getSimScore(configReader, dataInfo, true, getDefaultSimScoreName());
		linkType = getLinkType(configReader, dataInfo, true, getDefaultLinkType());

		// maxMI is optional. When it is absent, -1 marks "no limit" for buildCache.
		Integer maxMI = configReader.getIntegerConfig("maxMI", 1, Integer.MAX_VALUE,
				true, true, false);
		if (maxMI != null) {
			maxMergeInfo = maxMI.intValue();
		} else {
			maxMergeInfo = -1;
		}

		String enableOutlierR = configReader.getStringConfig("eor", false);
		// Only the value "false", in any case, disables outlier removal. Any other value, or no
		// value, enables it.
		if (enableOutlierR != null && enableOutlierR.equalsIgnoreCase("false")) {
			enableOutlierRemoval = false;
		} else { // default is true if property not specified
			enableOutlierRemoval = true;
		}

	}

	/**
	 * Getter method for the algoMetaData.
	 * 
	 * @return the algoMetaData.
	 */
	public static ClusteringAlgorithmMetaData getAlgoMetaData() {
		return algoMetaData;
	}

	/**
	 * Getter method for the paramMetaDataList.
	 * 
	 * @return the paramMetaDataList.
	 */
	public static List getParamMetaDataList() {
		// A copy is returned so callers cannot alter the shared static list.
		return (List) paramMetaDataList.clone();
	}

	/**
	 * This method starts the clustering process, logs the input parameters and
	 * returns the <code>ClusteringResult</code>.
	 * 
	 * @return the clustering result object
	 * @throws IOException
	 *             if an error occurs when creating a text result file in a reporter
	 */
	public ClusteringResult start() throws IOException {
		preStart();

		Util.println(fos, "Input parameters:", 1);
		Util.println(fos, "Target number of clusters (k): " + k, 1);
		Util.println(fos, "Similarity score (sim): " + simScore.getClass().getName(), 1);
		Util.println(fos, "Link type (link): " + linkType, 1);
		Util.println(fos, "Outlier removal option enabled (eor): " + enableOutlierRemoval,
				1);
		Util.println(fos, "", 1);

		int recordCount = dataInfo.getRecordCount();
		clusterList = new ArrayList(recordCount);
		// The capacity covers n single-record leaves plus at most n - 1 merged clusters.
		treeClusterList = new ArrayList(2 * recordCount); // keep references for
		// dendrogram creation
		for (int i = 0; i < recordCount; i++) {
			// Each leaf's tree index is the size before its add, so index and position agree from
			// the start.
			BAHCCluster c = new BAHCCluster(dataInfo, (Record) recordList.get(i),
					treeClusterList.size());
			clusterList.add(c);
			treeClusterList.add(c);
		}

		ClusteringResult result = startRound(0);

		postStart(new ClusteringResult[] { result });
		return result;
	}

	/**
	 * Returns the default value "N" for "linkType" property.
	 */
	public static char getDefaultLinkType() {
		return 'N';
	}

	/**
	 * Returns the default value for "simScore" property.
	 */
	public static String getDefaultSimScoreName() {
		return PearsonScore.class.getName();
	}

	/**
	 * Test-merges two clusters. The subclass is responsible for casting the type of
	 * the clusters to its cluster object type as stored in the
	 * <code>clusterList</code>.
	 * 
	 * @param c1
	 *            cluster 1
	 * @param c2
	 *            cluster 2
	 * @return the merge info object, or null if the similarity is NaN.
	 */
	public HierarchicalClusterMergeInfo getMergeInfo(Cluster c1, Cluster c2) {
		// The casts require every cluster in clusterList to be a BAHCCluster. start() and
		// mergeClusters() only ever add that type.
		return ((BAHCCluster) c1).testMerge((BAHCCluster) c2, simScore, linkType);
	}

	/**
	 * Starts one running round. Calls the preStartRound() and postStartRound()
	 * methods for the round.
	 * 
	 * @param roundId
	 *            round id (0-based).
	 * @return the clustering result of the running round.
	 */
	protected ClusteringResult startRound(int roundId) {
		preStartRound(roundId);

		// Outliers are collected per round, starting empty.
		outlierList = new ArrayList();
		buildCache(clusterList);
		Cluster[] cPair = cache.getClosestPair();
		for (; cPair != null; cPair = cache.getClosestPair()) {
			Util.println(osList, "Merging clusters...", 1);

			// This is computed once per cache build, and each merge lowers the size by one. With
			// 100 clusters and k = 5, at most 95 merges run before the count reaches k.
			int endMergePoint = clusterList.size() - k;
			for (int j = 0; j < endMergePoint; j++) {
				// Outlier removal runs at most once per instance, the first time the cluster count
				// falls to a third of the record count or below. For example, with 300 records it
				// fires when 100 clusters remain. The break leaves the inner loop so that the
				// cache is rebuilt without the removed clusters.
				if (enableOutlierRemoval && !outlierRemovalPerformed
						&& clusterList.size() * 3 <= dataInfo.getRecordCount()) {
					Util.println(osList, "Performing outlier removal...", 1);
					int removedCount = removeOutliers();
					Util.println(osList, removedCount + " records removed as outliers.",
							1);
					outlierRemovalPerformed = true;
					break; // rebuild the cache without the removed clusters
				}
				// This runs before the merge, so the report reflects the cluster count just
				// checked.
				if (isExtraReportingPoint(clusterList.size())) {
					Util
							.println(System.out,
									"Printing current result to log file", 1);
					Util.println(System.out, "", 1);
					Util.println(fos, "", 1);
					Util.println(fos, "Extra reporting point: when "
							+ clusterList.size() + " clusters remain:", 1);
					Util.println(fos, "--------------------------------------------------------",
							1);
					Util.println(fos, "", 1);

					// after this point, update the result file
					HierarchicalClusteringResult lastResult = new HierarchicalClusteringResult(
							this, configReader, dataInfo, clusterList,
							outlierList, true, treeClusterList);
					postStartRound(roundId, lastResult);
					logGlobal(new ClusteringResult[] { lastResult });
					// The report result can hold references to every cluster, so it is dropped
					// before the collector is asked to run.
					lastResult = null;
					System.gc();
				}
				if (!mergeClusters()) {
					break; // no more merges, we must jump out
				}
			}
			// The outer loop ends only when k clusters or fewer remain, or when a freshly built
			// cache reports no closest pair.
			if (clusterList.size() <= k) {
				break;
			}
			buildCache(clusterList);
		}
		orderResults();
		HierarchicalClusteringResult result = new HierarchicalClusteringResult(this,
				configReader, dataInfo, clusterList, outlierList, true,
				treeClusterList);

		postStartRound(roundId, result);
		return result;
	}

	/**
	 * Merge the current two cluster pairs and update the cache
	 * 
	 * @return true if a merge was performed
	 */
	public boolean mergeClusters() {
		Cluster[] cPair = null;
		cPair = cache.getClosestPair();
		if (cPair == null) {
			return false;
		}

		// The pair and its similarity are captured before the deletes below, because deleting them
		// changes what the cache reports as the closest pair.
		HierarchicalClusterMergeInfo info = new HierarchicalClusterMergeInfo(cPair[0],
				cPair[1], cache.getClosestPairSimFloat());
		Util.print(fos, "Best merge:", 2);
		Util.println(fos, info, 2);
		// Both parts leave the cache and the list before the merged cluster is inserted, so the
		// new cluster is never paired with its own parts.
		cache.delete(cPair[0]);
		cache.delete(cPair[1]);
		clusterList.remove(info.cluster1);
		clusterList.remove(info.cluster2);
		BAHCCluster pairNew;
		// merge into the cluster whose first record has the smaller id
		if (info.cluster1.getRecord(0).getId() < info.cluster2.getRecord(0).getId()) {
			pairNew = (BAHCCluster) ((BAHCCluster) info.cluster1).merge(
					(BAHCCluster) info.cluster2, info.getScore(), treeClusterList
							.size());
		} else {
			pairNew = (BAHCCluster) ((BAHCCluster) info.cluster2).merge(
					(BAHCCluster) info.cluster1, info.getScore(), treeClusterList
							.size());
		}
		// The index passed to merge is the current size, so after this add the new cluster's index
		// equals its position in treeClusterList.
		treeClusterList.add(pairNew);

		// only build the summary string when it will be printed
		if (Util.getCurrMsgLevel() >= 2) {
			Util.println(fos, "Summary of the merged cluster:", 2);
			Util.println(fos, pairNew.toSummaryString(), 2);
			Util.println(fos, "", 2);
		}

		cache.insert(pairNew);
		clusterList.add(pairNew);
		return true;
	}

	/**
	 * Removes small clusters (size 1). This method removes single-tone clusters
	 * (cluster with only one record in it) and adds their records to the outlier list.
	 * 
	 * @return number of outliers
	 */
	private int removeOutliers() {
		BAHCCluster c;
		for (int i = clusterList.size() - 1; i >= 0; i--) {
			c = (BAHCCluster) clusterList.get(i);
			// The loop runs backwards so that removing index i does not shift the entries still to
			// be visited.
			if (c.getRecordCount() == 1) {
				outlierList.addAll(c.getRecordList());
				clusterList.remove(i);
				nullSubTree(c);
				// The slot is set to null rather than removed, so the indices held by other tree
				// clusters stay valid.
				treeClusterList.set(c.getTreeClusterListIndex(), null);
			}
		}

		Util.println(fos, "New outliers:", 3);
		// This counts the whole outlierList. That list starts empty each round and removal runs
		// only once, so the count equals the records removed here.
		int numNewOutliers = outlierList.size();
		for (int i = 0; i < numNewOutliers; i++) {
			Util.println(fos, outlierList.get(i), 3);
		}
		return numNewOutliers;
	}

	/**
	 * Builds a <code>ClosestPairCache</code> object for the <code>clusterList</code>.
	 * The cache is saved in <code>this.cache</code>.
	 * 
	 * @param clusterList
	 *            cluster list
	 * @throws RuntimeException
	 *             if instantiation of user specified cache object fails
	 */
	protected void buildCache(List clusterList) throws RuntimeException {
		Map params = null;
		// When maxMergeInfo is -1 (no maxMI given), params stays null and no maxEntry limit is
		// passed.
		if (maxMergeInfo != -1) {
			params = new HashMap();
			params.put("maxEntry", maxMergeInfo + "");
		}
		if (cacheClass != null) { // use class from config file
			Util.println(osList, "Building cache using user specified class "
					+ cacheClass.getName() + " with " + this.clusterList.size()
					+ " clusters.", 1);
			try {
				// A user cache class must declare a public constructor taking (List,
				// SimilarityScore, char, Map). The Map is null when maxMI is not set. Any
				// reflective failure is rethrown unchecked.
				cache = (ClosestPairCache) cacheClass.getConstructor(
						new Class[] { List.class, SimilarityScore.class,
								Character.TYPE, Map.class }).newInstance(
						new Object[] { clusterList, simScore,
								new Character(linkType), params });
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		} else { // determine class automatically
			// The cache type follows from the square of the cluster count against maxMergeInfo.
			// With maxMergeInfo = 1000, 200 clusters (40000 > 10000) use CongaLine, 50 clusters
			// (2500 > 1000) use PriorityQueue, and 30 clusters (900) use QuadTree. Without maxMI,
			// QuadTree is always used.
			if (maxMergeInfo != -1
					&& clusterList.size() * clusterList.size() > maxMergeInfo * 10) {
				Util.println(osList, "Building cache using "
						+ CongaLine.class.getName() + " with "
						+ this.clusterList.size() + " clusters.", 1);
				cache = new CongaLine(clusterList, simScore, linkType);
			} else if (maxMergeInfo != -1
					&& clusterList.size() * clusterList.size() > maxMergeInfo) {
				Util.println(osList, "Building cache using "
						+ PriorityQueue.class.getName() + " with "
						+ this.clusterList.size() + " clusters.", 1);
				cache = new PriorityQueue(clusterList, simScore, linkType, params);
			} else {
				Util.println(osList, "Building cache using "
						+ QuadTree.class.getName() + " with " + this.clusterList.size()
						+ " clusters.", 1);
				cache = new QuadTree(clusterList, simScore, linkType);
			}
		}
		Util.println(osList, "Totally " + cache.getInitValidPairCount()
				+ " possible merges.", 1);
		Util.println(fos, "", 1);
	}
}
