package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.IllegalConfigurationException;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.EuclideanScore;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Date;
import java.util.List;
import java.util.Random;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * Semi-supervised projected clustering. Each cluster has a medoid and a set of selected
 * attributes, those on which its members vary less than the baseline set by m. Records join the
 * cluster whose gain in phi over the baseline is largest. The user may give, per class, some
 * member records (Io) and some relevant attributes (Iv) to seed the clusters; input records stay
 * in their class's cluster and input attributes stay selected. Values are assumed standardized.
 */
public class SSPC extends PartitionalClusteringAlgorithm {
	private static final int MAX_NO_IMPROVE = 5;
	private static final int MAX_ITERATION = 50;
	/** Number of random medoid candidates tried for each seed found without input. */
	private static final int SEED_TRIALS = 10;

	public static final char OBJ_INPUT = 'O';
	public static final char DIM_INPUT = 'D';
	public static final char MIX_INPUT = 'M';

	private int k = -1;
	private float m = -1;
	private int totClusRound = -1;
	private boolean enableOutlierRemoval = true;
	private int gridUnitPerDim = -1;
	private char inputType = MIX_INPUT;
	private String inputObjects = null, inputDims = null;

	// per cluster: the input records and attributes (empty when the class has none)
	private ArrayList[] inputRecords = null;
	private BitSet[] inputAttrs = null;
	private Random random = null;

	protected static ClusteringAlgorithmMetaData algoMetaData = null;
	protected static ArrayList paramMetaDataList = null;
	static {
		paramMetaDataList = new ArrayList<>(ClusteringAlgorithm.getParamMetaDataList());
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("k",
				int.class.getName(), true, true, "final no. of clusters"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("m",
				float.class.getName(), true, true,
				"max. variance ratio of a selected attribute to the dataset (baseline), in (0, 1)"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("tcr",
				int.class.getName(), true, true, "total no. of clustering rounds"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("eor",
				boolean.class.getName(), false, true,
				"enabling outlier removal: {true|false} (default: true)"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("gridUnitPerDim",
				int.class.getName(), false, true,
				"no. of grid units per attribute used in seeding (default: 5)"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("inputType",
				char.class.getName(), false, true,
				"input used: {'O':objects | 'D':dimensions | 'M':both (default)}"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("Io",
				String.class.getName(), false, true,
				"input objects: ';'-separated fields, one per class, of ','-separated record positions"));
		paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("Iv",
				String.class.getName(), false, true,
				"input dimensions: ';'-separated fields, one per class, of ','-separated attribute indices"));

		StringWriter sWriter = new StringWriter();
		PrintWriter pWriter = new PrintWriter(sWriter);
		pWriter.print("Semi-supervised projected clustering of numeric (standardized) data. ");
		pWriter.print("Input objects and dimensions of some classes, if given, seed the clusters; ");
		pWriter.print("the other clusters are seeded from dense grid neighbourhoods.");

		algoMetaData = new ClusteringAlgorithmMetaData(SSPC.class.getName(),
				sWriter.toString(), "Partitional (k-medoid, projected)", true, true, true,
				(ClusteringAlgorithmParamMetaData[]) paramMetaDataList
						.toArray(new ClusteringAlgorithmParamMetaData[0]));
	}

	public static void main(String[] args) {
		SSPC sspc = null;
		try {
			sspc = new SSPC(args);
			sspc.start();
		} catch (Throwable t) {
			if (sspc != null) {
				sspc.finalize(t);
			}
			handleThrowable(t, getParamMetaDataList());
		}
	}

	public SSPC(String[] commandLineArgs) throws ClusteringResultReporterInstantiationException,
			DatasetReaderInstantiationException, IOException {
		this(Util.getStandardConfigReader(commandLineArgs));
	}

	public SSPC(ConfigurationReader configReader) throws ClusteringResultReporterInstantiationException,
			DatasetReaderInstantiationException, IOException {
		initSSPC(configReader);
	}

	protected void initSSPC(ConfigurationReader configReader) throws ClusteringResultReporterInstantiationException,
			DatasetReaderInstantiationException, IOException {
		super.init(configReader);

		// SSPCCluster reads every attribute as numeric.
		if (dataInfo.getCatAttrCount() > 0)
			throw new IllegalConfigurationException("The dataset contains categorical attributes, "
					+ "which are not supported by the programme.");

		k = configReader.getIntegerConfig("k", 1, Integer.MAX_VALUE, true, true, true).intValue();
		m = configReader.getFloatConfig("m", 0, 1, false, false, true).floatValue();
		totClusRound = configReader.getIntegerConfig("tcr", 1, Integer.MAX_VALUE, true, true, true).intValue();
		String eor = configReader.getStringConfig("eor", false);
		enableOutlierRemoval = !(eor != null && eor.equalsIgnoreCase("false"));
		gridUnitPerDim = configReader.getIntegerConfig("gridUnitPerDim", 1, Integer.MAX_VALUE, true, true, 5).intValue();
		inputType = configReader.getCharConfig("inputType", new char[] { OBJ_INPUT, DIM_INPUT, MIX_INPUT },
				MIX_INPUT).charValue();
		inputObjects = (inputType == DIM_INPUT) ? null : configReader.getStringConfig("Io", false);
		inputDims = (inputType == OBJ_INPUT) ? null : configReader.getStringConfig("Iv", false);
	}

	public static ClusteringAlgorithmMetaData getAlgoMetaData() {
		return algoMetaData;
	}

	public static List getParamMetaDataList() {
		return (List) paramMetaDataList.clone();
	}

	public static String getDefaultSimScoreName() {
		return EuclideanScore.class.getName();
	}

	public ClusteringResult start() throws IOException {
		preStart();

		if (k > dataInfo.getRecordCount())
			k = dataInfo.getRecordCount();
		Util.println(fos, "Input parameters:", 1);
		Util.println(fos, "Target number of clusters (k): " + k, 1);
		Util.println(fos, "Baseline variance ratio (m): " + m, 1);
		Util.println(fos, "Outlier removal option enabled: " + enableOutlierRemoval, 1);
		Util.println(fos, "Grid units per attribute: " + gridUnitPerDim, 1);
		Util.println(fos, "Input type: " + inputType, 1);
		Util.println(fos, "Input objects (Io): " + (inputObjects == null ? "" : inputObjects), 1);
		Util.println(fos, "Input dimensions (Iv): " + (inputDims == null ? "" : inputDims), 1);
		Util.println(fos, "Number of clustering rounds: " + totClusRound, 1);
		Util.println(fos, "", 1);

		// Io holds positions in the file, so they are resolved before any reordering.
		inputRecords = new ArrayList[k];
		inputAttrs = new BitSet[k];
		String[] objFields = splitFields(inputObjects), dimFields = splitFields(inputDims);
		for (int i = 0; i < k; i++) {
			inputRecords[i] = new ArrayList();
			inputAttrs[i] = new BitSet(dataInfo.getAttrCount());
			StringTokenizer st = new StringTokenizer(i < objFields.length ? objFields[i] : "", ",");
			while (st.hasMoreTokens())
				inputRecords[i].add(recordList.get(parseIndex(st.nextToken(), recordList.size(), "Io")));
			st = new StringTokenizer(i < dimFields.length ? dimFields[i] : "", ",");
			while (st.hasMoreTokens())
				inputAttrs[i].set(parseIndex(st.nextToken(), dataInfo.getAttrCount(), "Iv"));
		}
		random = new Random(new Date().getTime());

		TreeSet clusResultSet = new TreeSet();
		for (int i = 0; i < totClusRound; i++) {
			ClusteringResult clusResult = startRound(i);
			System.gc();
			if (i == 0) {
				clusResultSet.add(clusResult);
			} else {
				ClusteringResult cr = (ClusteringResult) clusResultSet.first();
				clusResultSet.add(clusResult);
				// Only the best result keeps its lists.
				if (clusResultSet.first() != clusResult) {
					clusResult.freeLists();
				} else {
					cr.freeLists();
				}
			}
		}
		postStart((ClusteringResult[]) clusResultSet.toArray(new ClusteringResult[totClusRound]));
		return (ClusteringResult) clusResultSet.first();
	}

	private static String[] splitFields(String input) {
		// A trailing empty field is kept, so ";1,2" and "1,2;" both have two fields.
		return (input == null) ? new String[0] : input.split(";", -1);
	}

	private static int parseIndex(String s, int size, String name) {
		int index;
		try {
			index = Integer.parseInt(s.trim());
		} catch (NumberFormatException e) {
			index = -1;
		}
		if (index < 0 || index >= size)
			throw new IllegalConfigurationException("invalid " + name + " index [" + s + "], should be an integer "
					+ "between 0 (inclusive) and " + size + " (exclusive)");
		return index;
	}

	protected ClusteringResult startRound(int roundNum) {
		preStartRound(roundNum);

		// initialization: one seed cluster per class, from its input if any
		SSPCCluster[] seeds = new SSPCCluster[k];
		ArrayList pool = new ArrayList(recordList);
		for (int i = 0; i < k; i++) {
			for (int j = 0; j < inputRecords[i].size(); j++)
				pool.remove(inputRecords[i].get(j));
		}
		for (int i = 0; i < k; i++) {
			if (inputRecords[i].size() > 0 || inputAttrs[i].cardinality() > 0) {
				seeds[i] = seedFromInput(i, pool);
				Util.println(osList, "Seed " + i + " from input: " + seeds[i].getRecordCount()
						+ " records, attributes " + seeds[i].getSelectedAttrs(), 1);
			}
		}
		for (int i = 0; i < k; i++) {
			if (seeds[i] == null) {
				seeds[i] = seedWithoutInput(pool);
				Util.println(osList, "Seed " + i + " without input: " + seeds[i].getRecordCount()
						+ " records, attributes " + seeds[i].getSelectedAttrs(), 1);
			}
		}

		// iterative phase: assign the records, then replace each medoid by the median of its
		// members and reselect the attributes; keep the best assignment
		SSPCCluster[] best = null;
		ArrayList bestOutliers = null;
		double bestScore = -Double.MAX_VALUE;
		int noImprove = 0;
		for (int iteration = 0; iteration < MAX_ITERATION && noImprove < MAX_NO_IMPROVE; iteration++) {
			ArrayList outliers = new ArrayList();
			SSPCCluster[] clusters = assign(seeds, outliers);
			double score = evaluateClusters(clusters);
			if (score > bestScore) {
				bestScore = score;
				best = new SSPCCluster[k];
				for (int i = 0; i < k; i++)
					best[i] = (SSPCCluster) clusters[i].clone();
				bestOutliers = outliers;
				noImprove = 0;
				Util.println(fos, "Iteration " + iteration + ": improved, score = " + score, 1);
			} else {
				noImprove++;
				Util.println(fos, "Iteration " + iteration + ": no improvement (" + noImprove + " / "
						+ MAX_NO_IMPROVE + ")", 1);
			}
			for (int i = 0; i < k; i++) {
				// A cluster with fewer than two records keeps its medoid and attributes.
				if (clusters[i].getRecordCount() >= 2)
					seeds[i] = rebuild(clusters[i], i);
			}
		}

		// outlier removal: members that no longer beat the baseline of their cluster leave it
		clusterList = new ArrayList(k);
		outlierList = bestOutliers;
		for (int i = 0; i < k; i++) {
			SSPCCluster c = best[i];
			if (enableOutlierRemoval) {
				int n = c.getRecordCount();
				for (int j = n - 1; j >= 0 && n >= 2; j--) {
					Record r = c.getRecord(j);
					if (!inputRecords[i].contains(r) && c.getDeltaPhiI(r) <= c.getBaselineDeltaPhiI(n)) {
						c.removeRecord(j);
						outlierList.add(r);
					}
				}
			}
			if (c.getRecordCount() > 0)
				clusterList.add(c);
		}
		Util.println(osList, "Clusters formed: " + clusterList.size() + ", outliers: " + outlierList.size(), 1);

		orderResults();
		// The best result has the largest phi gain; ClusteringResult ranks the smallest score first.
		ClusteringResult clusteringResult = new ClusteringResult(this, configReader, dataInfo,
				clusterList, outlierList, true, -bestScore);
		postStartRound(roundNum, clusteringResult);
		return clusteringResult;
	}

	/** Sum over the clusters of their phi above the baseline on their selected attributes. */
	private double evaluateClusters(SSPCCluster[] clusters) {
		double score = 0;
		for (int i = 0; i < clusters.length; i++) {
			int n = clusters[i].getRecordCount();
			if (n >= 2)
				score += clusters[i].getFixedPhiI() - clusters[i].getBaselineDeltaPhiI(n) * (n - 1);
		}
		return score;
	}

	/**
	 * Each record joins the cluster whose phi gain over the baseline is largest; input records join
	 * their own class's cluster. A record that beats no baseline is an outlier when eor is on.
	 */
	private SSPCCluster[] assign(SSPCCluster[] seeds, List outliers) {
		SSPCCluster[] clusters = new SSPCCluster[k];
		for (int i = 0; i < k; i++)
			clusters[i] = newCluster(seeds[i].getMedoid(), seeds[i].getSelectedAttrs());
		for (int j = 0; j < recordList.size(); j++) {
			Record r = (Record) recordList.get(j);
			int bestCluster = -1;
			float bestGain = -Float.MAX_VALUE;
			for (int i = 0; i < k; i++) {
				if (inputRecords[i].contains(r)) {
					bestCluster = i;
					bestGain = Float.MAX_VALUE;
					break;
				}
				float gain = seeds[i].getDeltaPhiI(r) - seeds[i].getBaselineDeltaPhiI(Math.max(2, seeds[i].getRecordCount()));
				if (gain > bestGain) {
					bestGain = gain;
					bestCluster = i;
				}
			}
			if (bestGain <= 0 && enableOutlierRemoval)
				outliers.add(r);
			else
				clusters[bestCluster].addRecord(r);
		}
		return clusters;
	}

	/** The cluster's records with the median as medoid and the attributes above the baseline. */
	private SSPCCluster rebuild(SSPCCluster c, int i) {
		BitSet dims = c.selectDims(false);
		dims.or(inputAttrs[i]);
		if (dims.cardinality() == 0)
			dims = c.getSelectedAttrs();
		SSPCCluster rebuilt = newCluster(c.getMedian(), dims);
		rebuilt.addRecords(c);
		return rebuilt;
	}

	private SSPCCluster newCluster(Record medoid, BitSet dims) {
		return new SSPCCluster(dataInfo, medoid, (BitSet) dims.clone(), m, null, null, false);
	}

	/**
	 * Seeds the cluster of class i. Its input records form the seed group; with fewer than two,
	 * the group is taken around the first input record or, with input attributes only, from the
	 * densest grid cell on those attributes.
	 */
	private SSPCCluster seedFromInput(int i, List pool) {
		List group;
		if (inputRecords[i].size() >= 2) {
			group = inputRecords[i];
		} else if (inputRecords[i].size() == 1) {
			group = neighbourhood((Record) inputRecords[i].get(0), pool, inputAttrs[i]);
			group.add(inputRecords[i].get(0));
		} else {
			group = densestCell(pool, inputAttrs[i]);
		}
		return claim(seedFromGroup(group, inputAttrs[i]), pool);
	}

	/** The best of several neighbourhoods of random records, by their phi gain. */
	private SSPCCluster seedWithoutInput(List pool) {
		SSPCCluster best = null;
		double bestScore = -Double.MAX_VALUE;
		List candidates = (pool.size() >= 2) ? pool : recordList;
		for (int t = 0; t < SEED_TRIALS; t++) {
			Record x = (Record) candidates.get(random.nextInt(candidates.size()));
			List group = neighbourhood(x, candidates, null);
			SSPCCluster c = seedFromGroup(group, new BitSet(dataInfo.getAttrCount()));
			double score = evaluateClusters(new SSPCCluster[] { c });
			if (best == null || score > bestScore) {
				best = c;
				bestScore = score;
			}
		}
		return claim(best, pool);
	}

	/** The records the seed would take leave the pool, so the next seed is sought elsewhere. */
	private SSPCCluster claim(SSPCCluster seed, List pool) {
		float baseline = seed.getBaselineDeltaPhiI(Math.max(2, seed.getRecordCount()));
		for (int j = pool.size() - 1; j >= 0; j--) {
			if (seed.getDeltaPhiI((Record) pool.get(j)) > baseline)
				pool.remove(j);
		}
		for (int j = 0; j < seed.getRecordCount(); j++)
			pool.remove(seed.getRecord(j));
		return seed;
	}

	/**
	 * A cluster of the group's records around their median, on the given attributes and those the
	 * group is compact on.
	 */
	private SSPCCluster seedFromGroup(List group, BitSet bs) {
		SSPCCluster c = newCluster(null, bs);
		for (int j = 0; j < group.size(); j++)
			c.addRecord((Record) group.get(j));
		int p = dataInfo.getAttrCount();
		float[][] goodness = c.selectBestDim(p - bs.cardinality(), bs);
		BitSet dims = new BitSet(p);
		for (int j = 0; j < goodness.length; j++)
			dims.set((int) goodness[j][0]);
		SSPCCluster seed = newCluster(c.getMedian(), dims);
		seed.addRecords(c);
		return seed;
	}

	/** The grid cell of a value: the attribute's range cut into gridUnitPerDim units. */
	private int gridUnit(Record r, int j) {
		float min = dataInfo.getNumAttrMinValue(j), max = dataInfo.getNumAttrMaxValue(j);
		if (max <= min)
			return 0;
		return Math.min(gridUnitPerDim - 1, (int) ((r.getNumAttrValue(j) - min) / (max - min) * gridUnitPerDim));
	}

	/**
	 * The records of the pool nearest to x, counting the attributes (all, or those in dims) on
	 * which they fall in another grid cell than x; the group is half the average cluster size.
	 */
	private List neighbourhood(Record x, List pool, BitSet dims) {
		int p = dataInfo.getAttrCount();
		int size = Math.max(2, recordList.size() / (2 * k));
		// the attributes compared, and x's grid cell on each, are worked out once
		BitSet compared = new BitSet(p);
		if (dims == null || dims.cardinality() == 0)
			compared.set(0, p);
		else
			compared.or(dims);
		int[] xUnits = new int[p];
		for (int a = compared.nextSetBit(0); a >= 0; a = compared.nextSetBit(a + 1))
			xUnits[a] = gridUnit(x, a);
		List sorted = new ArrayList(pool);
		final int[] mismatch = new int[recordList.size()];
		for (int j = 0; j < sorted.size(); j++) {
			Record r = (Record) sorted.get(j);
			for (int a = compared.nextSetBit(0); a >= 0; a = compared.nextSetBit(a + 1)) {
				if (gridUnit(r, a) != xUnits[a])
					mismatch[r.getId()]++;
			}
		}
		sorted.sort((a, b) -> mismatch[((Record) a).getId()] - mismatch[((Record) b).getId()]);
		return new ArrayList(sorted.subList(0, Math.min(size, sorted.size())));
	}

	/** The records of the most populated grid cell on the given attributes. */
	private List densestCell(List pool, BitSet dims) {
		java.util.HashMap cells = new java.util.HashMap();
		List densest = new ArrayList();
		for (int j = 0; j < pool.size(); j++) {
			Record r = (Record) pool.get(j);
			StringBuffer key = new StringBuffer();
			for (int a = dims.nextSetBit(0); a >= 0; a = dims.nextSetBit(a + 1))
				key.append(gridUnit(r, a)).append(',');
			List cell = (List) cells.get(key.toString());
			if (cell == null)
				cells.put(key.toString(), cell = new ArrayList());
			cell.add(r);
			if (cell.size() > densest.size())
				densest = cell;
		}
		return new ArrayList(densest);
	}
}
