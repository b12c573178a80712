package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.CategoricalAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.ManhattanScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * An implementation of the PROCLUS subspace clustering algorithm. <br>
 * The PROCLUS algorithm is accessible through the start() method.<br>
 */
public class PROCLUS extends PartitionalClusteringAlgorithm {
	/** Stop after this many consecutive iterations of no improvement. */
	private static final int MAX_NO_IMPROVE = 50;
	/** Clusters with less than this fraction of average are refreshed. */
	private static final float MIN_DEVIATION = 0.1f;

	/** Target number of clusters. */
	private int k = -1;
	/** Expected avg. number of selected dimensions for each cluster. */
	private int l = -1;
	/** Constants for determining sample size and number of cluster medoid. */
	private int A = -1, B = -1;
	/** Number of clustering rounds. */
	private int totClusRound = -1;

	/** Algorithm metadata */
	protected static ClusteringAlgorithmMetaData algoMetaData = null; // defined in the static block below

	/**
	 * Controls if outlier removal step should be enabled. Default: true. <br>
	 * Currently this step calculates the distances from each point to each of
	 * the medoids, and remove those points far from a medoid. <br>
	 * Note that with this step, it is possible to cause empty cluster. e.g.
	 * eclipsed cluster, extremely far away cluster
	 */
	private boolean enableOutlierRemoval = false;

	/** Minimum number of selected dimensions per cluster (mdpc). */
	private int minDimensionPerCluster = -1;

	private HashMap lastFullSpaceClosestMedoidList = null;
	private HashMap lastSurrRecList = null;

	private SimilarityScore simScore = null;
	private ManhattanScore manScore = null;

	protected static ArrayList paramMetaDataList = null;
	static {
		// Starts from the base parameter list and appends the PROCLUS-specific parameters.
		paramMetaDataList = new ArrayList<>(ClusteringAlgorithm
				.getParamMetaDataList());
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("A",
				int.class.getName(), true, true, "sampling factor A"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("B",
				int.class.getName(), true, true, "sampling factor B"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("k",
				int.class.getName(), true, true, "final no. of clusters"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("l",
				int.class.getName(), true, true,
				"avg. no. of relating attrs per cluster"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("tcr",
				int.class.getName(), true, true, "total no. of clustering rounds"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("eor",
				boolean.class.getName(), false, true,
				"enabling outlier removal: {true|false} (default: true)"));
		paramMetaDataList
				.add(new ClusteringAlgorithmParamMetaData(
						"mdpc",
						int.class.getName(),
						false,
						true,
						"minimum number of selected dimensions per cluster (default: 2)"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("sim",
				String.class.getName(), false, true,
				"similarity score (default: " + getDefaultSimScoreName()
						+ ")]"));

		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(sWriter);

		pWriter
				.print("This programme is a modified version of PROCLUS (\"Fast Algorithms for ");
		pWriter
				.print("Projected Clustering\", C. C. Aggarwal, C. Procopiuc, J. L. Wolf, ");
		pWriter.print("P. S. Yu and S. P. Jong, SIGMOD 1999) that can handle categorical ");
		pWriter.println("dimensions.");
		pWriter
				.print("For categorical attributes, the distance between 2 points w.r.t. the ");
		pWriter
				.print("attribute is 0 if the two points have the same values, or 1 if the ");
		pWriter.print("values are different.");

		algoMetaData = new ClusteringAlgorithmMetaData(PROCLUS.class.getName(),
				sWriter.toString(), "Partitional (k-medoid)", true, true, true,
				(ClusteringAlgorithmParamMetaData[]) paramMetaDataList
						.toArray(new ClusteringAlgorithmParamMetaData[0]));
	}

	/**
	 * Starts an PROCLUS instance using the given parameter.
	 * 
	 * @param args
	 *            String[] in the format of: [-paramName="paramValue"]+
	 */
	public static void main(String[] args) {
		PROCLUS proclus = null;
		try {
			proclus = new PROCLUS(args);
			proclus.start();
		} catch (Throwable t) {
			// The constructor may have thrown before assignment, in which case there is nothing to
			// finalize.
			if (proclus != null) {
				proclus.finalize(t);
			}
			handleThrowable(t, getParamMetaDataList());
		}
	}

	/**
	 * Creates an instance of PROCLUS using parameters obtained from the
	 * command line arguments.
	 */
	public PROCLUS(String[] commandLineArgs)
			throws ClusteringResultReporterInstantiationException,
			DatasetReaderInstantiationException,
			IOException,
			SimilarityScoreInstantiationException {
		this(Util.getStandardConfigReader(commandLineArgs));
	}

	public PROCLUS(ConfigurationReader configReader)
			throws ClusteringResultReporterInstantiationException,
			DatasetReaderInstantiationException, IOException,
			SimilarityScoreInstantiationException {
		initPROCLUS(configReader);
	}

	protected void initPROCLUS(ConfigurationReader configReader)
			throws ClusteringResultReporterInstantiationException,
			DatasetReaderInstantiationException, IOException,
			SimilarityScoreInstantiationException {
		super.init(configReader);

		k = configReader.getIntegerConfig("k", 1, Integer.MAX_VALUE, true,
				true, true);
		l = configReader.getIntegerConfig("l", 1, Integer.MAX_VALUE, true,
				true, true);
		A = configReader.getIntegerConfig("A", 2, Integer.MAX_VALUE, true,
				true, true);
		B = configReader.getIntegerConfig("B", 2, Integer.MAX_VALUE, true,
				true, true);

		simScore = ClusteringAlgorithm.getSimScore(configReader, dataInfo,
				true, getDefaultSimScoreName());
		totClusRound = configReader.getIntegerConfig("tcr", 1,
				Integer.MAX_VALUE, true, true, true);

		String alingningDimensionOption = configReader.getStringConfig("eor",
				false);
		// Only the literal "false", in any case, disables outlier removal. An absent option or any
		// other value enables it.
		if (alingningDimensionOption != null
				&& alingningDimensionOption.equalsIgnoreCase("false")) {
			enableOutlierRemoval = false;
		} else {
			// default is true
			enableOutlierRemoval = true;
		}

		// Defaults to 2 when absent.
		minDimensionPerCluster = configReader.getIntegerConfig("mdpc", 1,
				Integer.MAX_VALUE, true, true, 2);

		manScore = new ManhattanScore(dataInfo);
	}

	public static ClusteringAlgorithmMetaData getAlgoMetaData() {
		return algoMetaData;
	}

	/** Returns a list of parameters accepted by this algorithm. */
	public static List getParamMetaDataList() {
		// A shallow copy, so callers cannot alter the shared static list.
		return (List) paramMetaDataList.clone();
	}

	/**
	 * Executes the PROCLUS algorithm and obtain a ClusteringResult object as
	 * the final best found clustering result.
	 */
	public ClusteringResult start() throws IOException {
		preStart();

		Util.println(fos, "Input parameters:", 1);
		// Capped so that sampling and medoid selection never ask for more records than exist.
		if (k <= dataInfo.getRecordCount()) {
			Util.println(fos, "Target number of clusters (k): " + k, 1);
		} else {
			k = dataInfo.getRecordCount();
			Util.println(fos, "Target number of clusters (k): (fixed) " + k, 1);
		}
		Util.println(fos,
				"Average number of relating attributes per cluster (l): " + l, 1);
		Util.println(fos, "Sampling factors (A): " + A + ", (B): " + B, 1);
		Util.println(fos, "Similarity score: " + simScore.getClass().getName(), 1);
		Util.println(fos, "Outlier removal option enabled: "
				+ enableOutlierRemoval, 1);
		Util.println(fos, "Number of clustering rounds: " + totClusRound, 1);

		Util.println(fos, "", 1);
		Util.println(fos, "Bad cluster threshold (MIN_DEVIATION): "
				+ MIN_DEVIATION, 1);
		Util.println(fos, "Max consecutive no improvement before stop: "
				+ MAX_NO_IMPROVE, 1);
		Util.println(fos,
				"Minimum number of relating attributes per cluster (mdpc): "
						+ minDimensionPerCluster, 1);
		Util.println(fos, "", 1);

		final TreeSet clusResultSet = new TreeSet();

		// run the clustering rounds, keeping the lists of the best result only
		for (int i = 0; i < totClusRound; i++) {
			ClusteringResult clusResult = startRound(i);
			System.gc();
			if (i == 0) {
				clusResultSet.add(clusResult);
			} else {
				ClusteringResult cr = (ClusteringResult) clusResultSet.first();
				clusResultSet.add(clusResult);
				// The TreeSet orders results best-first. Whichever of the new result and the
				// previous best is not first has its lists freed, so only the best result keeps
				// them.
				if (clusResultSet.first() != clusResult) {
					clusResult.freeLists();
				} else {
					cr.freeLists();
				}
			}
		}

		postStart((ClusteringResult[]) clusResultSet
				.toArray(new ClusteringResult[totClusRound]));
		return (ClusteringResult) clusResultSet.first();
	}

	public static String getDefaultSimScoreName() {
		return ManhattanScore.class.getName();
	}

	/**
	 * The PROCLUS algorithm consists of 3 phases: Initialization, Iterative and
	 * Refinement.
	 */
	protected ClusteringResult startRound(int roundNum) {
		preStartRound(roundNum);

		// phase 1: Initialization

		Util.println(osList, "-= Initialization Phase =-", 1);

		/* pick *randomly* a sample set S from D s.t. |S| = A * k */
		int sampleSize = A * k;
		ArrayList sampleSet = drawRandomObjects(recordList, sampleSize, false);
		Util.println(osList, "Sample set S created with " + sampleSet.size()
				+ " records", 1);
		Util.println(fos, "Sample points: ", 3);
		for (int i = 0; i < sampleSet.size(); i++) {
			Util.println(fos, sampleSet.get(i), 3);
		}
		Util.println(fos, "", 3);

		/*
		 * from the above sampled set S, select a set of B * k points by a
		 * greedy algorithm
		 */
		int numOfMedoidCandidate = B * k;
		// Capped at N, which keeps the candidate count at least k because k <= N.
		if (numOfMedoidCandidate > dataInfo.getRecordCount()) {
			numOfMedoidCandidate = dataInfo.getRecordCount();
		}
		ArrayList medoidCandidateList = new ArrayList(numOfMedoidCandidate);
		float[] distMemory = new float[sampleSet.size()];
		for (int i = 0; i < sampleSet.size(); i++) {
			distMemory[i] = Float.MAX_VALUE;
		}
		Record latestMedoid = null;
		// Default-seeded, so repeated runs and rounds give different results.
		Random r = new Random();
		int maxIndex = -1;
		// Greedy farthest-first selection. distMemory[j] holds the smallest distance from sample j
		// to any candidate chosen so far, and each step picks the sample whose value is largest.
		for (int i = 0; i < numOfMedoidCandidate; i++) {
			if (i == 0) {
				// pick a medoid in medoid set M: *randomly*
				maxIndex = r.nextInt(sampleSet.size());
			} else {
				float max = 0f;
				maxIndex = -1;
				for (int j = 0; j < sampleSet.size(); j++) {
					Record x = (Record) sampleSet.get(j);
					if (x == null) {
						continue;
					}
					float dist = simScore.getDist(latestMedoid, x);
					if (!Float.isNaN(dist) && dist < distMemory[j]) {
						distMemory[j] = dist;
					}
					// check this value, see if it is the maximum; the first remaining sample stands in
					// until one with a measured distance beats it
					if (maxIndex == -1 || (distMemory[j] != Float.MAX_VALUE
							&& (distMemory[j] > max || max == Float.MAX_VALUE))) {
						max = distMemory[j];
						maxIndex = j;
					}
				}
			}

			// OK, insert record x to the medoid set.
			latestMedoid = (Record) sampleSet.get(maxIndex);
			medoidCandidateList.add(latestMedoid);
			// Nulling the slot stops a chosen sample from being measured or picked again.
			sampleSet.set(maxIndex, null);
		}
		Util.println(osList, "Sample set M created with "
				+ medoidCandidateList.size() + " records", 1);
		Util.println(fos, "Sample points:", 3);
		for (int i = 0; i < medoidCandidateList.size(); i++) {
			Util.println(fos, medoidCandidateList.get(i), 3);
		}
		Util.println(osList, "", 1);

		// phase 2: Iterative
		Util.println(osList, "-= Iterative Phase =-", 1);

		// select k rcd from medoidCandidateList randomly as medoidSet
		ArrayList medoidSet = new ArrayList(k);
		for (int i = 0; i < k; i++) {
			// Removing each pick prevents duplicate medoids. What remains is the pool that
			// replaceMedoids draws from.
			int index = r.nextInt(medoidCandidateList.size());
			medoidSet.add(medoidCandidateList.get(index));
			medoidCandidateList.remove(index);
		}
		ArrayList bestClusterListSoFar = null;
		ArrayList bestClusters = null; // the clusters of bestClusterListSoFar
		float bestScoreSoFar = Float.MAX_VALUE;
		int iteration = 0;
		int noImproveCount = 0; // how many iterations of no improvement?

		// The caches are keyed by medoid record and reset every round.
		lastFullSpaceClosestMedoidList = new HashMap();
		lastSurrRecList = new HashMap();
		while (noImproveCount < MAX_NO_IMPROVE) {
			Util.println(osList, "Iteration " + iteration, 2);
			BitSet[] bitSets = findDimensions(
					(ArrayList) (medoidSet));
			clusterList = assignPoints(medoidSet, bitSets);
			float score = evaluateClusters(clusterList);
			if (score < bestScoreSoFar) {
				bestScoreSoFar = score;
				// Cloned because replaceMedoids changes medoidSet and clusterList in place.
				bestClusterListSoFar = (ArrayList) medoidSet.clone();
				bestClusters = (ArrayList) clusterList.clone();
				noImproveCount = 0;

				Util.println(fos, "Got some improvement, new score = " + score, 1);
				Util.println(fos, "", 1);
			} else {
				noImproveCount++;
				Util.println(fos, "No improvement, stopping count = "
						+ noImproveCount + " / " + MAX_NO_IMPROVE, 1);
				Util.println(fos, "", 1);
			}
			// No replacement after the final iteration; the refinement below starts from the
			// best medoid set, not from medoidSet.
			if (noImproveCount < MAX_NO_IMPROVE) {
				replaceMedoids(medoidSet, clusterList, medoidCandidateList);
			}
			iteration++;
		}
		Util.println(System.out, "", 1);

		Util.println(osList, "-= Refinement Phase =-", 1);
		Util.println(osList, "", 1);

		/**
		 * reconsider updates to the dimension associated with each medoid until
		 * the no. of dimensions has been decided
		 */
		clusterList = bestClusters;
		BitSet[] bitSets = findDimensions(
				(ArrayList) (clusterList));
		clusterList = assignPoints(bestClusterListSoFar, bitSets);
		// Outlier removal runs after the final assignment, so the clusters passed to the result
		// and its score exclude the outliers.
		outlierList = removeOutlier(clusterList);

		orderResults();

		ClusteringResult clusteringResult = new ClusteringResult(this,
				configReader, dataInfo, clusterList, outlierList, true,
				evaluateClusters(clusterList));
		postStartRound(roundNum, clusteringResult);
		return clusteringResult;
	}

	/** Finds the medoid closest to the given record, other than itself. */
	private Record findClosestMedoid(Record x, ArrayList medoidSet) {
		float min = Float.MAX_VALUE;
		Record min_m = null;
		for (int i = 0; i < medoidSet.size(); i++) {
			Record y = (Record) medoidSet.get(i);
			if (x == y) {
				continue;
			}
			float dist = simScore.getDist(x, y);
			if (Float.isNaN(dist)) {
				continue;
			}
			if (dist < min) {
				min = dist;
				min_m = y;
			}
		}
		return min_m;
	}

	/**
	 * Distance is measured in x's selected attributes, so it is not symmetric. Returns -1 when no
	 * other cluster has a non-NaN distance.
	 */
	private int findClosestCluster(PROCLUSCluster x, ArrayList cluster_list) {
		float min = Float.MAX_VALUE;
		int minI = -1;
		int size = cluster_list.size();
		for (int i = 0; i < size; i++) {
			PROCLUSCluster y = (PROCLUSCluster) cluster_list.get(i);
			if (x == y) {
				continue;
			}
			float dist = simScore.getDist(x.getMedoid(), y.getMedoid(), x
					.getSelectedAttrs());
			if (Float.isNaN(dist)) {
				continue;
			}
			if (dist < min) {
				min = dist;
				minI = i;
			}
		}
		return minI;
	}

	/**
	 * Ordered by score, then medoid index, then attribute index. The tie-breakers matter because a
	 * TreeSet drops any element that compares equal to one it already holds.
	 */
	class MedoidDimensionScore implements Comparable {
		int medoidIndex;
		int dimensionIndex;
		float score;

		MedoidDimensionScore(int medoidIndex, int dimensionIndex, float score) {
			this.medoidIndex = medoidIndex;
			this.dimensionIndex = dimensionIndex;
			this.score = score;
		}

		public int compareTo(Object o) {
			MedoidDimensionScore that = (MedoidDimensionScore) o;
			if (this.score < that.score) {
				return -1;
			} else if (this.score > that.score) {
				return 1;
			} else if (this.medoidIndex < that.medoidIndex) {
				return -1;
			} else if (this.medoidIndex > that.medoidIndex) {
				return 1;
			} else if (this.dimensionIndex < that.dimensionIndex) {
				return -1;
			} else if (this.dimensionIndex > that.dimensionIndex) {
				return 1;
			} else {
				return 0;
			}
		}
	}

	/*
	 * If medoidList contains Record list, the process is for iterative phase;
	 * otherwise, it is for refinement.
	 */
	private BitSet[] findDimensions(ArrayList medoidList) {
		// determine the locality of the medoid
		ArrayList recordListNearMedoid = null;
		// used for sorting by zij medoid neighbours' averages
		TreeSet medoidDimensionScoreSet = new TreeSet();
		// used for sorting a complete BitSet[] array
		TreeSet allMedoidDimensionScoreSet = new TreeSet();

		BitSet[] bitSet = new BitSet[medoidList.size()];
		for (int i = 0; i < medoidList.size(); i++) {
			bitSet[i] = new BitSet(dataInfo.getAttrCount());
		}

		ArrayList fullSpaceClosestM_list = null;
		if (medoidList.size() > 0 && !(medoidList.get(0) instanceof Record)) {
			fullSpaceClosestM_list = new ArrayList(medoidList.size());
			for (int i = 0; i < medoidList.size(); i++) {
				fullSpaceClosestM_list
						.add(((PROCLUSCluster) clusterList.get(i)).getMedoid());
			}
		} else {
			fullSpaceClosestM_list = medoidList;
		}

		for (int i = 0; i < fullSpaceClosestM_list.size(); i++) {
			Record m = (Record) fullSpaceClosestM_list.get(i);
			Record m2 = findClosestMedoid(m, fullSpaceClosestM_list);
			float dist = (m2 == null) ? Float.MAX_VALUE : simScore.getDist(m, m2);

			/**************************************************
			 * identify the localities of the current medoids
			 * 
			 * consists of the records within the distance to the closest medoid
			 **************************************************/
			if (medoidList.get(i) instanceof Record) {
				Record oldMedoid = (Record) lastFullSpaceClosestMedoidList
						.get(m);
				// Compared by identity. The locality is rebuilt only when this medoid's nearest
				// other medoid has changed; otherwise the cached record list is reused.
				if (oldMedoid == null || oldMedoid != m2) {
					// OK, a new pair of m-m2 is detected,
					// need to calculate it from start,
					// else, do nothing but to use the earlier stored pointSet.
					recordListNearMedoid = new ArrayList();
					for (int j = 0; j < dataInfo.getRecordCount(); j++) {
						Record x = (Record) recordList.get(j);
						float dist2 = simScore.getDist(m, x);
						if (Float.isNaN(dist2)) {
							continue;
						}
						// Strict comparison, so the locality holds only records strictly closer to
						// m than m's nearest other medoid is.
						if (dist2 < dist) {
							recordListNearMedoid.add(x);
						}
					}
					lastFullSpaceClosestMedoidList.put(m, m2);
					lastSurrRecList.put(m, recordListNearMedoid);
				} else {
					recordListNearMedoid = (ArrayList) lastSurrRecList.get(m);
				}
			} else {
				recordListNearMedoid = ((Cluster) medoidList.get(i))
						.getRecordList();
			}

			/*************************************************
			 * find the average distance along each dimension within the
			 * localities above. Dimensions without any valid distance are set
			 * to NaN.
			 * 
			 * consists of record's average distance to the medoid in each
			 * dimension This array is mainly for sorting
			 *************************************************/
			float[] avg_d = new float[dataInfo.getAttrCount()];
			for (int j = 0; j < dataInfo.getAttrCount(); j++) {
				avg_d[j] = 0.0f;
				int count = 0;
				for (int k = 0; k < recordListNearMedoid.size(); k++) {
					Record x = (Record) recordListNearMedoid.get(k);
					// Per-attribute distances always use the Manhattan score, whatever similarity
					// score was configured.
					float attrDist = manScore.getAttrValDist(m, x, j);
					if (Float.isNaN(attrDist)) {
						continue;
					}
					avg_d[j] += attrDist;
					count++;
				}
				if (count != 0) {
					avg_d[j] = avg_d[j] / count;
				} else {
					// NaN marks an attribute with no valid values in the locality. It is left out
					// of the mean, the deviation and the selection.
					avg_d[j] = Float.NaN;
				}
			}

			/************************************************
			 * acquire the average of each averaged zij (that i is fixed, j
			 * iterates over all the dimensions)
			 ************************************************/
			int count = 0;
			float avg_avg_d = 0.0f;
			for (int j = 0; j < dataInfo.getAttrCount(); j++) {
				if (!Float.isNaN(avg_d[j])) {
					avg_avg_d += avg_d[j];
					count++;
				}
			}

			avg_avg_d = avg_avg_d / count;

			float sigma_i = 0.0f;
			for (int k = 0; k < dataInfo.getAttrCount(); k++) {
				if (!Float.isNaN(avg_d[k])) {
					sigma_i += (avg_d[k] - avg_avg_d)
							* (avg_d[k] - avg_avg_d);
				}
			}

			// Sample standard deviation, dividing by the count of non-NaN attributes minus one.
			sigma_i = (float) Math.pow((sigma_i / (count - 1)), 0.5);

			medoidDimensionScoreSet.clear();
			for (int j = 0; j < dataInfo.getAttrCount(); j++) {
				if (!Float.isNaN(avg_d[j])) {
					// A low z-score means the locality is tighter along this attribute than on
					// average, so it sorts first and is picked first. Example: avg_d = {1, 2, 3}
					// gives avg_avg_d = 2, sigma_i = sqrt((1+0+1)/2) = 1 and z = {-1, 0, 1}, so
					// attribute 0 wins.
					float z_ij = (avg_d[j] - avg_avg_d) / sigma_i;
					medoidDimensionScoreSet
							.add(new MedoidDimensionScore(i, j, z_ij));
				}
			}

			// This writes back to the field, so the clamp persists into later calls.
			if (minDimensionPerCluster >= dataInfo.getAttrCount()) {
				// trivial case
				minDimensionPerCluster = dataInfo.getAttrCount();
			}
			Iterator itr = medoidDimensionScoreSet.iterator();
			for (int j = 0; j < minDimensionPerCluster && itr.hasNext(); j++) {
				MedoidDimensionScore mds = (MedoidDimensionScore) itr.next();
				bitSet[i].set(mds.dimensionIndex);
			}
			if (minDimensionPerCluster != dataInfo.getAttrCount() && itr.hasNext()) {
				// non-trivial case
				allMedoidDimensionScoreSet
						.addAll(medoidDimensionScoreSet.tailSet(itr.next()));
			} // else allMedoidDimensionScoreSet should be empty
		}

		Iterator iter = allMedoidDimensionScoreSet.iterator();
		// The loop does nothing when l <= minDimensionPerCluster.
		for (int i = 0; i < (k * (l - minDimensionPerCluster)); i++) {
			if (!iter.hasNext()) {
				Util
						.println(osList,
								"Warning: due to missing values, the algorithm cannot pick the required number of attributes.",
								1);
				break;
			}
			MedoidDimensionScore mds = (MedoidDimensionScore) iter.next();
			bitSet[mds.medoidIndex].set(mds.dimensionIndex);
		}
		return bitSet;
	}

	/** Assigns each record to the closest medoid within its selected dimensions. */
	private ArrayList assignPoints(ArrayList medoidSet,
			BitSet[] dimSetOfEachM) {
		// generate k clusters given the allocated dimension set for each medoid
		ArrayList clusterList = new ArrayList(k);
		for (int i = 0; i < k; i++) {
			// assume the medoidSet and dimSetOfEachM match
			clusterList.add(new PROCLUSCluster(dataInfo, dimSetOfEachM[i],
					(Record) medoidSet.get(i)));
		}

		// assign each point to the cluster with the nearest medoid, skipping
		// NaN distances
		float dist = 0f, min = 0f;
		int minM = 0;
		// closestcluster(x) = arg min (i) { distance suggested by Di(xl,mi) }
		for (int i = 0; i < dataInfo.getRecordCount(); i++) {
			Record x = (Record) recordList.get(i);

			min = Float.MAX_VALUE;
			// Records whose distance to every medoid is NaN end up in cluster 0.
			minM = 0;
			for (int j = 0; j < k; j++) {
				// Compares the record id with its position in recordList. A medoid is placed in
				// its own cluster without measuring any distance.
				if (((Record) medoidSet.get(j)).getId() == i) {
					minM = j;
					break;
				}
				Record m = (Record) medoidSet.get(j);
				dist = simScore.getDist(m, x, dimSetOfEachM[j]);
				if (Float.isNaN(dist)) {
					continue;
				}
				if (dist < min) {
					min = dist;
					minM = j;
				}
			}
			((PROCLUSCluster) clusterList.get(minM)).addRecord(x);
		}
		return clusterList;
	}

	/**
	 * Evaluates clusters using average distance of points to the centroid of
	 * their cluster dimensions. <br>
	 * This methods return the value of w_i * (X_i/|D_i|) / N.<br>
	 */
	private float evaluateClusters(ArrayList cluster_list) {
		float score = 0.0f;
		int size = cluster_list.size();
		for (int i = 0; i < size; i++) {
			Cluster u = (Cluster) cluster_list.get(i);

			float temp = 0.0f;
			int from = 0;
			for (int j = 0; j < dataInfo.getAttrCount(); j++) {
				AttributeStatistics attr_stat = u.getAttrStat(j);
				// Unselected attributes and attributes with no valid values neither add to temp
				// nor count in from.
				if (!u.getSelectedAttrs().get(j)
						|| attr_stat.getAttrValidDataCount() == 0) {
					continue;
				} else {
					from++;
				}

				if (!dataInfo.getAttrType(j).equals(AttributeType.CAT_TYPE)) {
					NumericAttributeStatistics nas = (NumericAttributeStatistics) attr_stat;
					float myavg = nas.getAttrMean();

					float tempX = 0;
					for (int k = 0; k < u.getRecordCount(); k++) {
						if (!u.getRecord(k).hasMissValue(j)) {
							tempX += Math.abs(myavg
									- u.getRecord(k).getNumAttrValue(j));
						}
					}
					temp += tempX / nas.getAttrValidDataCount();
				} else {
					CategoricalAttributeStatistics nas = (CategoricalAttributeStatistics) attr_stat;
					float tempX = (float) u.getRecordCount()
							- nas.getAttrModeValueCount();

					temp += tempX / nas.getAttrValidDataCount();
				}
			}
			temp = temp / from;
			score += temp * u.getRecordCount();
		}
		return score / dataInfo.getRecordCount();
	}

	/**
	 * Replaces the medoids of bad clusters, where a bad cluster is defined as
	 * (a) the cluster with the least number of points, or (b) a cluster with
	 * fewer points than MIN_DEVIATION times the average cluster size.
	 */
	private void replaceMedoids(ArrayList medoidSet, ArrayList cluster_list,
			ArrayList medoidCandidateList) {
		// find the cluster with the least no. of pts in it
		int least_num_of_pts = Integer.MAX_VALUE;
		int least_num_of_pts_index = -1;
		int size = cluster_list.size();
		for (int i = 0; i < size; i++) {
			PROCLUSCluster u = (PROCLUSCluster) cluster_list.get(i);
			if (u.getRecordCount() < least_num_of_pts) {
				least_num_of_pts = u.getRecordCount();
				least_num_of_pts_index = i;
			}
		}
		// patch the deficit of this least_num_of_pts_cluster
		PROCLUSCluster deficit = (PROCLUSCluster) cluster_list
				.get(least_num_of_pts_index);
		medoidCandidateList.add(deficit.getMedoid());
		medoidSet.remove(least_num_of_pts_index);
		cluster_list.remove(least_num_of_pts_index);
		// update the status of the 2 closest medoids lists
		lastFullSpaceClosestMedoidList.remove(deficit.getMedoid());
		lastSurrRecList.remove(deficit.getMedoid());

		// the thresh is set to around 0.1 * N/k
		int thresh = (int) (dataInfo.getRecordCount() / (float) k * MIN_DEVIATION);
		// Iterates backwards so that removals don't shift unvisited indices. medoidSet and
		// cluster_list are parallel, so both are removed at the same index.
		for (int i = cluster_list.size() - 1; i >= 0; i--) {
			// find all (other) clusters with less than thresh pts
			PROCLUSCluster obscure_cluster = (PROCLUSCluster) cluster_list
					.get(i);
			if (obscure_cluster.getRecordCount() < thresh) {
				medoidCandidateList.add(obscure_cluster.getMedoid());
				medoidSet.remove(i);
				cluster_list.remove(i);
				// update the status of the 2 closest medoids lists
				lastFullSpaceClosestMedoidList.remove(obscure_cluster
						.getMedoid());
				lastSurrRecList.remove(obscure_cluster.getMedoid());
			}
		}
		Util.println(fos, "1 cluster with the least number of points and "
				+ ((k - medoidSet.size()) - 1) + " clusters with fewer than "
				+ thresh + " points have their medoids replaced", 2);

		// randomly select one point to replace each of those "deficit" medoids
		Random r = new Random();
		while (medoidSet.size() < k) {
			int pos = r.nextInt(medoidCandidateList.size());
			medoidSet.add(medoidCandidateList.get(pos));
			medoidCandidateList.remove(pos);
		}
	}

	/**
	 * A record becomes an outlier when its distance to its medoid, measured in the cluster's
	 * selected attributes, is NaN or greater than the distance to the nearest other medoid.
	 * Clusters with no measurable neighbour are left untouched. Returns an empty list when removal
	 * is off.
	 */
	private ArrayList removeOutlier(ArrayList cluster_list) {
		if (!enableOutlierRemoval) {
			return new ArrayList();
		}

		ArrayList outlierList = new ArrayList();
		// distance from each point to the medoid of its cluster
		for (int i = 0; i < cluster_list.size(); i++) {
			PROCLUSCluster u = (PROCLUSCluster) cluster_list.get(i);
			// determine the min_dist_i
			int j = findClosestCluster(u, cluster_list);
			if (j == -1) {
				continue;
			}
			PROCLUSCluster closest_cluster = (PROCLUSCluster) cluster_list
					.get(j);
			float min_dist_i = simScore.getDist(u.getMedoid(), closest_cluster
					.getMedoid(), u.getSelectedAttrs());
			// move some points from this cluster to outlierList if their
			// distance is longer than min_dist_i
			for (int k = u.getRecordCount() - 1; k >= 0; k--) {
				Record x = u.getRecord(k);
				float dist_x = simScore.getDist(u.getMedoid(), x, u
						.getSelectedAttrs());
				if (Float.isNaN(dist_x) || dist_x > min_dist_i) {
					outlierList.add(x);
					u.removeRecord(x); // x is a pt which has longer distance
										// than min_dist_i, so
					// defined as outlier in this cluster
				}
			}
		}
		return outlierList;
	}

}
