/*
 * Runs an agglomerative projected clustering. Every record starts as its own cluster, and the
 * closest valid pair is merged over and over, taken from a closest-pair cache under a
 * minimum-relevance threshold and a minimum-attribute-count threshold. When no pair qualifies,
 * those thresholds are loosened step by step. The constructors read the parameters through
 * initHARP1, then start() fills in defaults, optionally samples records, seeds the singleton
 * clusters and runs startRound(0). That round shares clusterList, outlierList, treeClusterList,
 * the cache and thresholdVars with the merge, outlier-removal, fill-back and reassignment helpers.
 * Whenever thresholds change or clusters are removed outside mergeClusters, the cache has to be
 * rebuilt.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.cache.ClosestPairCache;
import hk.calvonor.csis.biosphere.cache.CongaLine;
import hk.calvonor.csis.biosphere.cache.PriorityQueue;
import hk.calvonor.csis.biosphere.cache.QuadTree;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.clusteringresult.HierarchicalClusteringResult;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.HARP1Score;
import hk.calvonor.csis.biosphere.similarityscore.InvalidLinkTypeException;
import hk.calvonor.csis.biosphere.similarityscore.RelativeVarianceScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The HARP core algorithm implementation.
 */
public class HARP1 extends HierarchicalClusteringAlgorithm {

  /**
   * Sync style advances the relevance step and the attribute-count step together; see
   * loosenRestrictions.
   */
  public static final char SYNC_LOOSENING = 'S';
  /**
   * Aggressive style advances one step at a time, choosing the one whose loosened thresholds give
   * more valid pairs when the cache is rebuilt.
   */
  public static final char AGGR_LOOSENING = 'A';
  /**
   * Passed to getCharConfig in initHARP1 as the only characters accepted for "lstyle".
   */
  public static final char VALID_LOOSENING_STYLES[] =
    {SYNC_LOOSENING, AGGR_LOOSENING};
    
  /** A parameter used during reassignment to avoid infinite loop */
  private static final int MAX_ITER = 100;
    
  /** 
   * Parameter declarations, they should adhere to the value specified
   * in the attribute descriptions
   */
  /** Target number of clusters */
  private int k = -1;
  /** Initial minimum number of relating attributes per cluster */
  private int initMinAttrPerCluster = -1;
  /** Absolute minimum number of relating attributes per cluster */
  private int minMinAttrPerCluster = -1;
  /** Maximum no. of threshold loosening steps */
  private int maxLooseningStep = -1;
  /** Maximum percentage of outliers */
  private int maxOutlierPercent = -1;
  /** Maximum no. of outliers allowed (computed from the %) */
  private int maxOutlier = -1;
  /** Maximum no. of records per round, for sampling */
  private int maxRecsPerRound = -1;
  /** Similarity score (mainly for calculating relevance) */
  private SimilarityScore simScore = null;
  /** HARP1 score */
  private HARP1Score harp1Score = null;
  /** Link type for linking clusters */
  private char linkType = '?';
  /** Threshold loosening style */
  private char looseningStyle = '?';
  /** Reassignment of records or not */
  private boolean reassignment = false;
  /** Histogram validation or not */
  private boolean histogramValidation = true;
  /** Pattern-based clustering or not */
  private boolean patternBasedClustering = false;
  

  /* Statistics and variable to keep track of the current clustering progress */
  private List unsampledRecordList = null;
  /**
   * Indexed by record id, holding that record's position in the sampled recordList or -1 for a
   * held-out record. It is allocated only when sampling happens, and that position indexes
   * singleRecClusters and the cached merge-info arrays.
   */
  private int sampledIndexList[] = null;
  /**
   * Runs from 0 up to maxLooseningStep and sets currMinRelevance = 1 - step/mls; with mls 4, step
   * 1 gives 0.75 and step 4 gives 0.
   */
  private int currRelLooseningStep = -1;
  /**
   * Sets currMinAttrPerCluster = imapc - (imapc - mmapc) * step / mls in integer arithmetic; with
   * imapc 10, mmapc 2 and mls 4, step 1 gives 10 - 8 = 8 and step 3 gives 10 - 6 = 4.
   */
  private int currAttrLooseningStep = -1;
  /**
   * A value of -1 means no starting threshold has been set; startRound checks this after the
   * prediction step to decide whether to start from 1.
   */
  private float currMinRelevance = -1f;
  /**
   * Step 0 gives imapc and step mls gives mmapc, so the value moves from the initial minimum down
   * to the absolute minimum.
   */
  private int currMinAttrPerCluster = -1;
  /**
   * A new object is made on every threshold change rather than mutating the old one, and it is
   * passed to selectAttrs, testMerge, merge and the new cluster constructors.
   */
  private ThresholdVariables thresholdVars = null;
  /**
   * Set to null by loosenRestrictions to mark that the thresholds changed; it is rebuilt by
   * buildCache before the merge loop reads it again.
   */
  private ClosestPairCache cache = null;
  /**
   * These three flags order the outlier phases within a round: phase 1 removal, then fill back,
   * then phase 2 removal. startRound resets them.
   */
  private boolean outlierRemoval1Performed = false;
  private boolean outlierFillBackPerformed = false;
  private boolean outlierRemoval2Performed = false;
  /**
   * Starts as clusterList.size() because every cluster begins with one record. mergeClusters
   * decrements it for each single-record input, and the phase 1 trigger compares it with 2 *
   * maxOutlier.
   */
  private int singleRecordClusterCount = -1;
  
  /**
   * Copied from the superclass list and extended below with this algorithm's parameters.
   * getParamMetaDataList hands out clones of it.
   */
  protected static ArrayList paramMetaDataList = null;
  /**
   * Built once in the static initializer from the finished parameter list.
   */
  protected static ClusteringAlgorithmMetaData algoMetaData = null;
  static {paramMetaDataList = new ArrayList(
    HierarchicalClusteringAlgorithm.getParamMetaDataList());
    // Each entry gives a parameter name, its value type, two flags and the help text; the defaults
    // named in the text are the ones start() applies when the value is absent.
    paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "k", int.class.getName(), true, true, "final no. of clusters"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "mop", int.class.getName(), true, true, "max. % of outliers"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "imapc", int.class.getName(), false, true, "initial min. no. of "
    + "relating attrs. per cluster (default: d, mandatory if mmapc set)"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "link", char.class.getName(), false, true, "link type in score calculation (default: "
    + getDefaultLinkType() + ")"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "lstyle", char.class.getName(), false, false, "restriction loosening style (default: S)"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "mls", int.class.getName(), false, true, "max. no. of threshold "
    + "loosening steps (default: d-1)"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "mmapc", int.class.getName(), false, true, "absolute min. no. of "
    + "relating attrs. per cluster (default: 1)"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "mrpr", int.class.getName(), false, true, "max. no. of rec. per round"
    + " of clustering (default: no limit)"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "ra", boolean.class.getName(), false, true, "reassignment of records"
    + " after clustering (default: false)"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "hv", boolean.class.getName(), false, true, "perform histogram validation (default: true)"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "pbc", boolean.class.getName(), false, false, "perform pattern-based clustering (default: false)"));
  paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
    "sim", String.class.getName(), false, true, "similarity score"
    + " (default: " + getDefaultSimScoreName() + ')'));
  
  {
    // The description text is collected into a string buffer and becomes the algorithm metadata's
    // description.
    StringWriter strWriter = new StringWriter();
    PrintWriter prnWriter = new PrintWriter(strWriter);
    prnWriter.print("HARP1 is a projected clustering algorithm with a distance-based relevance index. ");
    prnWriter.print("Detailed descriptions of the algorithm can be found in ");
    prnWriter.print("\"A Highly-scalable Projected Clustering Algorithm for Gene Expression Profiles\", ");
    prnWriter.print("Jordan Q. Sample, Casey M. Example and Riley T. Placeholder, BIOKDD 2003");
    // The parameter array is a snapshot taken after all entries above were added.
    algoMetaData = new ClusteringAlgorithmMetaData(
      HARP1.class.getName(), strWriter.toString(), "Hierarchical (agglomerative)",
      true, true, true, (ClusteringAlgorithmParamMetaData[])paramMetaDataList.toArray(
      new ClusteringAlgorithmParamMetaData[0]));
  }      
  }

  /**
   * Process the command-line arguments, call the clustering algorithm
   * and report the result.
   * @param args The command-line arguments for the algorithm
   */
  public static void main(String[] args) {
    // algo stays null if the constructor throws, so finalize runs only for an object that was
    // fully built.
    HARP1 algo = null;
    try {
      // start() runs the whole algorithm; its returned result is not used here.
      algo = new HARP1(args);
      algo.start();
    } catch(Throwable x) {
      // Any failure in construction or in the run reaches handleThrowable together with the
      // parameter metadata list.
      if(algo != null) algo.finalize(x);
      ClusteringAlgorithm.handleThrowable(x, getParamMetaDataList());
    }
  }

  /**
   * Builds the standard configuration reader from the command-line arguments and delegates to the
   * reader-based constructor.
   */
  public HARP1(String[] args) throws ClusteringResultReporterInstantiationException, DatasetReaderInstantiationException, InvalidLinkTypeException, IOException, SimilarityScoreInstantiationException {
    this(Util.getStandardConfigReader(args));
  }

  /**
   * All parameter parsing happens in initHARP1, so subclasses can reuse it.
   */
  public HARP1(ConfigurationReader configReader)
    throws ClusteringResultReporterInstantiationException,
    DatasetReaderInstantiationException, InvalidLinkTypeException, 
    IOException, SimilarityScoreInstantiationException {
    initHARP1(configReader);
  }

  /**
   * Reads and range-checks every HARP1 parameter. Optional ints left at -1 and the loosening style
   * left at '?' are resolved to defaults later in start(), once dataInfo is known.
   */
  protected void initHARP1(ConfigurationReader configReader)
    throws ClusteringResultReporterInstantiationException,
    DatasetReaderInstantiationException, InvalidLinkTypeException, 
    IOException, SimilarityScoreInstantiationException {
    // Must run first: it sets up dataInfo and configReader, which the score lookups below use.
    super.init(configReader);
    // extract relevant parameters
    k = configReader.getIntegerConfig(
      "k", 1, Integer.MAX_VALUE, true, true, true).intValue();
    // imapc must be at least 1; when absent, initMinAttrPerCluster stays -1.
    Integer imapc = configReader.getIntegerConfig(
      "imapc", 1, Integer.MAX_VALUE, true, true, false);
    if(imapc != null) initMinAttrPerCluster = imapc.intValue();
    // The upper bound for mmapc is the imapc value read just above, so imapc has to be read first.
    Integer mmapc = configReader.getIntegerConfig(
      "mmapc", 1, initMinAttrPerCluster, true, true, false);
    if(mmapc != null) minMinAttrPerCluster = mmapc.intValue();
    // mls may be 0; the loosening formulas then have no steps to take.
    Integer mls = configReader.getIntegerConfig(
      "mls", 0, Integer.MAX_VALUE, true, true, false);
    if(mls != null) maxLooseningStep = mls.intValue();
    // mop is mandatory and limited to 0..100; the absolute outlier count is derived from it per
    // round.
    maxOutlierPercent = configReader.getIntegerConfig(
      "mop", 0, 100, true, true, true).intValue();
    // mrpr must be at least 2 when given; when the dataset has more records than this, start()
    // samples.
    Integer mrpr = configReader.getIntegerConfig(
      "mrpr", 2, Integer.MAX_VALUE, true, true, false);
    if(mrpr != null) maxRecsPerRound = mrpr.intValue();
    
    // extract optional parameters
    simScore = ClusteringAlgorithm.getSimScore(
      configReader, dataInfo, true, getDefaultSimScoreName());
    // If the chosen similarity score is not itself a HARP1 score, a separate HARP1 score of the
    // default class is built by reflection with a DatasetInfo constructor. Any reflection failure
    // is wrapped in SimilarityScoreInstantiationException.
    if(simScore instanceof HARP1Score) harp1Score = (HARP1Score)simScore;
    else {
      try {
        harp1Score = (HARP1Score)Class.forName(getDefaultSimScoreName()).getConstructor(
          DatasetInfo.class)
          .newInstance(dataInfo);
      } catch(Exception x) {
        throw new SimilarityScoreInstantiationException(x);
      }
    }
    // The link type falls back to 'N' from getDefaultLinkType.
    linkType = HierarchicalClusteringAlgorithm.getLinkType(
      configReader, dataInfo, true, getDefaultLinkType());
    // Only characters in VALID_LOOSENING_STYLES are accepted; an absent value leaves '?'.
    Character ls = configReader.getCharConfig(
      "lstyle", VALID_LOOSENING_STYLES, false);
    if(ls != null) looseningStyle = ls.charValue();
    // check if post-processing enabled
    String ra = configReader.getStringConfig("ra", false);
    // Reassignment and pattern-based clustering are on only for the text "true" in any case;
    // histogram validation is off only for "false", so any other value keeps it on.
    if(ra != null && ra.equalsIgnoreCase("true")) reassignment = true;
    else reassignment = false;
    String hv = configReader.getStringConfig("hv", false);
    if(hv != null && hv.equalsIgnoreCase("false")) histogramValidation = false;
    else histogramValidation = true;
    String pbc = configReader.getStringConfig("pbc", false);
    if(pbc != null && pbc.equalsIgnoreCase("true")) patternBasedClustering = true;
    else patternBasedClustering = false;
  }

  /**
   * Returns the shared static metadata object built at class load.
   */
  public static ClusteringAlgorithmMetaData getAlgoMetaData() {
    return algoMetaData;
  }
  
  /**
   * Returns a shallow clone so callers can't change the static list itself.
   */
  public static List getParamMetaDataList() {
    return (List)paramMetaDataList.clone();
  }
  
  /**
   * Perform the clustering algorithm itself.
   * @return one ClusteringResult object containing the result, there is
   *         not multiple rounds of clustering here, and never generate
   *         more than one clustering result
   * @throws IOException If I/O problems occur
   */
  public ClusteringResult start()
    throws IOException, ClusteringResultReporterInstantiationException,
    DatasetReaderInstantiationException, SimilarityScoreInstantiationException {
    // preStart runs before the defaults below are filled in and echoed to the log stream.
    preStart();
    Util.println(fos, "Input parameters:", 1);
    Util.println(fos, "Target number of clusters (k): " + k,
      1);
    Util.print(fos, "Initial minimum number of relating attributes "
      + "per cluster (imapc): ", 1);
    // The default imapc is the dataset's attribute count d.
    if(initMinAttrPerCluster == -1) {
      initMinAttrPerCluster = dataInfo.getAttrCount();
      Util.print(fos, "(default) ", 1);
    }
    Util.println(fos, initMinAttrPerCluster + "",
      1);
    Util.print(fos, "Minimum minimum number of relating attributes "
      + "per cluster (mmapc): ", 1);
    // The default mmapc is 1.
    if(minMinAttrPerCluster == -1) {
      minMinAttrPerCluster = 1;
      Util.print(fos, "(default) ", 1);
    }
    Util.println(fos, minMinAttrPerCluster + "",
      1);
    Util.print(fos, "Maximum number of threshold loosening steps "
      + "(mls): ", 1);
    // The default mls is d - 1. With d = 10, imapc 10 and mmapc 1, each step lowers the attribute
    // minimum by one: 10 - 9 * s / 9 = 10 - s.
    if(maxLooseningStep == -1) {
      maxLooseningStep = dataInfo.getAttrCount() - 1;
      Util.print(fos, "(default) ", 1);
    }
    Util.println(fos, maxLooseningStep + "",
      1);
    Util.println(fos, "Maximum percentage of outliers (mop): "
      + maxOutlierPercent, 1);
    Util.print(fos, "Maximum number of records per round of "
      + "clustering (mrpr): ", 1);
    // The default mrpr is the full record count, which makes the sampling test below false.
    if(maxRecsPerRound == -1) {
      maxRecsPerRound = dataInfo.getRecordCount();
      Util.print(fos, "(default) ", 1);
    }
    Util.println(fos, maxRecsPerRound + "",
      1);
    Util.println(fos, "Similarity score (sim): " + simScore.getClass().getName(),
      1);
    Util.println(fos, "HARP1 score: " + harp1Score.getClass().getName(),
      1);
    Util.println(fos, "Link type (link): "
      + linkType, 1);
    Util.print(fos, "Loosening style (lstyle): ",
      1);
    // The default loosening style is sync.
    if(looseningStyle == '?') {
      looseningStyle = SYNC_LOOSENING;
      Util.print(fos, "(default) ", 1);
    }
    Util.println(fos, looseningStyle + "",
      1);
    Util.println(fos, "Reassignment of "
      + "records (ra): " + reassignment, 1);
    Util.println(fos, "Histogram validation "
      + "(hv): " + histogramValidation, 1);
    Util.println(fos, "Pattern-based clustering "
      + "(pbc): " + patternBasedClustering, 1);
    Util.println(fos, "", 1);
    
    // draw a sample of the data records if needed
    if(dataInfo.getRecordCount() > maxRecsPerRound) {
      // The returned list holds the records kept out of this round. The loop below treats the
      // first maxRecsPerRound entries of recordList as the sample; for example, 1000 records with
      // mrpr 200 hold 800 out.
      unsampledRecordList = PartitionalClusteringAlgorithm
        .drawRandomObjects(recordList,
          dataInfo.getRecordCount() - maxRecsPerRound, true);
      // Sized by the full record count and indexed by record id, so this relies on ids lying below
      // that count.
      sampledIndexList = new int[dataInfo.getRecordCount()];
      Arrays.fill(sampledIndexList, -1);
      // The sampled record at position i gets index i, which later serves as its slot in
      // per-record arrays sized by recordList.size().
      for(int i=0; i<maxRecsPerRound; i++)
        sampledIndexList[((Record)recordList.get(i)).getId()] = i;
      Util.println(fos, maxRecsPerRound + " records sampled."
        , 1);
      Util.println(fos, "", 1);
    }
    
    // construct the clusters
    if(harp1Score instanceof RelativeVarianceScore) {
        ((RelativeVarianceScore)harp1Score).buildHistograms(recordList);
    }
    // Each sampled record becomes a singleton cluster whose tree index is its position in
    // treeClusterList. The tree list is sized 2n because n leaves and n - 1 merges give at most 2n
    // - 1 nodes. thresholdVars is still null here and is set in startRound.
    int recordCount = recordList.size();
    clusterList = new ArrayList(recordCount);
    treeClusterList = new ArrayList(recordCount * 2);
    for(int i=0; i<recordCount; i++) {
      HARP1Cluster cls = new HARP1Cluster(
        dataInfo, (Record)recordList.get(i),
        treeClusterList.size(), null, harp1Score, histogramValidation);
      clusterList.add(cls);
      treeClusterList.add(cls);
    }
    
    // clustering
    ClusteringResult r = startRound(0);

    // fill all unsampled records back
    if(dataInfo.getRecordCount() > maxRecsPerRound) {
      // Held-out records go back into recordList before fill back, so recordList.size() equals the
      // record count and fillBackRecords indexes records directly by id.
      recordList.addAll(unsampledRecordList);
      Util.println(osList, "Fill back unsampled records",
        1);
      // fillBackRecords removes the records it places, so only unplaced held-out records are added
      // to outlierList next.
      int filled = fillBackRecords(unsampledRecordList);
      Util.println(fos, filled
        + " unsampled records filled back.", 1);
      outlierList.addAll(unsampledRecordList);
      // The result from startRound predates the fill back, so a new result is ordered and built
      // and then reported as round 0 again.
      orderResults();
      r = new HierarchicalClusteringResult(this, configReader,
        dataInfo, clusterList, outlierList, true, treeClusterList);
      postStartRound(0, r);
    }
    
    // Exactly one result is passed to postStart and returned.
    postStart(new ClusteringResult[] {r});
    
    return r;
  }
  
  /**
   * 'N' is used when no "link" parameter is given.
   */
  public static char getDefaultLinkType() {
    return 'N';
  }
  
  /**
   * RelativeVarianceScore is the default, and it is also the class used to build harp1Score when
   * the configured score is not a HARP1 score.
   */
  public static String getDefaultSimScoreName() {
    return RelativeVarianceScore.class.getName();
  }
  
  /**
   * Test the merging of the specified two clusters.
   * @param c1 The first cluster
   * @param c2 The second cluster
   * @return The merge info class describing the to-be-merged cluster,
   *          or null if they cannot be merged
   */
  public HierarchicalClusterMergeInfo getMergeInfo(Cluster c1, Cluster c2) {
    // The closest-pair caches are given this algorithm at construction. A null return means the
    // two clusters can't merge under the current thresholdVars.
    return ((HARP1Cluster)c1).testMerge((HARP1Cluster)c2, simScore, linkType, thresholdVars);
  }
  
  public ThresholdVariables getThresholdVars() {
      return thresholdVars;
  }
  
  /**
   * Perform one round of the clustering algorithm, assuming the
   * cluster list has already been set up.
   * @param roundNo The round no. of the current round
   * @return The clustering result of the current round
   */
  protected ClusteringResult startRound(int roundNo) {
    // maxOutlier uses integer division: 1000 records at mop 5 give 50, and 199 records at mop 1
    // give 1, so small datasets can allow no outliers at all.
    preStartRound(roundNo);
    outlierList = new ArrayList();
    maxOutlier = recordList.size() * maxOutlierPercent / 100;
    outlierRemoval1Performed = false;
    outlierFillBackPerformed = false;
    outlierRemoval2Performed = false;
    // Every cluster still holds one record when a round starts.
    singleRecordClusterCount = clusterList.size();
    // predict the first loosening that can cause interesting mergings
    // if the relative variance score is used
    int attrCount = dataInfo.getAttrCount();
    // Prediction runs only with the relative variance score and when numeric attributes are more
    // than a third of all attributes. Its aim is to jump straight to the first loosening step at
    // which some pair can share enough attributes.
    if(dataInfo.getNumAttrCount() * 3 > attrCount
        && (harp1Score instanceof RelativeVarianceScore)) {
        Util.println(System.out, "Predicting first meaningful threshold.", 1);
        // check if any two clusters share more candidate attributes,
        // if they do, predict the thresholds required to allow those two
        // clusters to merge
        int maxAttrCount = -1;
      // This is a scan over all cluster pairs, O(n²), for the largest number of passed attributes
      // any two clusters share.
      int clsCount = clusterList.size();
      for(int i=0; i<clsCount; i++) {
          HARP1Cluster i_clus = (HARP1Cluster)clusterList.get(i);
          for(int j=i+1; j<clsCount; j++) {
              // The scan stops early once a pair shares more than imapc - (imapc - mmapc) * 0.25
              // attributes. With imapc 20 and mmapc 4 that limit is 16. In that case maxAttrCount
              // is reset to -1 so no prediction is applied, and setting i = clsCount with break
              // leaves both loops.
              int c = i_clus.getCommonPassedAttrCount((HARP1Cluster)clusterList.get(j));
              if(c > maxAttrCount) {
                  maxAttrCount = c;
              }
              // if already quite likely that everything will become the same at the first loosening step,
              // no point to continue
              if(maxAttrCount > initMinAttrPerCluster - (initMinAttrPerCluster-minMinAttrPerCluster) * .25) {
                  Util.println(System.out, "Not much to save, skip prediction.",
                1);
                  maxAttrCount = -1;
                  i = clsCount;
                  break;
              }
          }
      }
      // predLooseningStep = ceil((imapc - maxAttr) * mls / (imapc - mmapc)). With imapc 20, mmapc
      // 4, mls 16 and maxAttr 12, this is ceil(8 * 16 / 16) = 8.
      if(maxAttrCount != -1 && maxLooseningStep > 0) {
          int predLooseningStep = (int)Math.ceil((float)((initMinAttrPerCluster - maxAttrCount) * maxLooseningStep) / (float)(initMinAttrPerCluster - minMinAttrPerCluster));
          Util.println(osList, "Predicted first meaningful loosening step: " + predLooseningStep + "/" + maxLooseningStep + ".",
            1);
          // The step is negative only when a pair shares more than imapc attributes, and it is
          // clamped to 0.
          if(predLooseningStep < 0) {
              predLooseningStep = 0;
              Util.println(osList, "Predicted first meaningful loosening step adjusted to 0 as it is smaller than impac input.",
                1);
          }
          // Both steps start at the predicted value. With the example above, relevance becomes 1 -
          // 8/16 = 0.5 and the attribute minimum becomes 20 - 16 * 8 / 16 = 12.
          currAttrLooseningStep = predLooseningStep;
          currRelLooseningStep = predLooseningStep;
          currMinRelevance = 1f - (float)currRelLooseningStep / (float)maxLooseningStep;
          currMinAttrPerCluster = initMinAttrPerCluster
              - (initMinAttrPerCluster - minMinAttrPerCluster)
              * currAttrLooseningStep / maxLooseningStep;
      }
    }
    // Still -1 when prediction did not run or was skipped, so both thresholds start at their
    // strictest values.
    if(currMinRelevance == -1) {
      // set the initial threshold values
      currMinRelevance = 1;
      currMinAttrPerCluster = initMinAttrPerCluster;
      currRelLooseningStep = 0;
      currAttrLooseningStep = 0;
    }
    // Built from the threshold values just chosen; buildCache needs it to select each cluster's
    // attributes.
    thresholdVars = new ThresholdVariables(
      currMinRelevance, currMinAttrPerCluster);
    // construct the initial closest pair cache
    Util.println(osList, "Building initial cache.",
      1);
    Util.println(osList, "", 1);
    // selectAttrs runs for every cluster before the cache is filled.
    buildCache(clusterList);

    // merging and thresholding loosening loop
    while(clusterList.size() > k) {
      // The loop ends once k clusters remain, or on a break after phase 2 outlier removal or when
      // no more loosening is possible.
      Util.println(osList, clusterList.size() + " clusters remained.",
        2);
      // Null when no pair is valid under the current thresholds.
      HARP1ClusterMergeInfo top = (HARP1ClusterMergeInfo)cache.getClosestPairSimObj();
      // before merging the closest pair, check whether outliers should be
      // filled back or removed
      if(top != null) {
        // Fill back runs once, after phase 1 removal and once fewer than 5k clusters remain. Fill
        // back merges records into clusters, so the cache is rebuilt and the loop restarts to read
        // a fresh top pair.
        if(clusterList.size() < 5 * k && outlierRemoval1Performed && !outlierFillBackPerformed) {
          printSimpleClusteringReport(fos, clusterList);
          Util.println(osList, "Outlier fill back",
            1);
          Util.println(fos, "Number of clusters/outliers before: "
            + clusterList.size() + '/' + outlierList.size(),
            1);
          int filled = fillBackRecords(outlierList);
          Util.println(osList, filled + " outliers filled back",
            1);
          Util.println(fos, "Number of clusters/outliers after: "
            + clusterList.size() + '/' + outlierList.size(),
            1);
          Util.println(osList, "", 1);
          outlierFillBackPerformed = true;
          printSimpleClusteringReport(fos, clusterList);
          buildCache(clusterList);
          continue;
        } else if(clusterList.size() < 10 * k && maxOutlier != 0
            && !outlierRemoval2Performed) {
            // fill back all outliers first to see their true quality
            // then remove outliers before merging of the last k clusters
            // outliers are clusters with fewer points than the k-th largest cluster
            // but the k largest clusters must hold > 90% of the non-outlier points
            int n = clusterList.size();
            // The cluster sizes are sorted ascending, so nRecArray[n - k] is the k-th largest
            // size. The loop condition guarantees n > k, so the index is valid.
            int nRecArray[] = new int[n];
            for(int i=0; i<n; i++) nRecArray[i] = ((Cluster)clusterList.get(i)).getRecordCount();
            // sum adds the k largest sizes. For example, with sizes summing to 300 over the top k,
            // 400 records and maxOutlier 20, the limit is 0.9 * 380 = 342, so phase 2 does not run
            // yet.
            Arrays.sort(nRecArray);
            int sum = 0;
            for(int i=0; i<k; i++) sum += nRecArray[n-i-1];
            // Phase 2 runs only when both clusters of the best pair are at least as large as the
            // k-th largest cluster and the k largest clusters hold more than 90% of the records
            // beyond the outlier allowance.
            if(top.getCluster1().getRecordCount() >= nRecArray[n - k]
                && top.getCluster2().getRecordCount() >= nRecArray[n - k]
                && sum > ((recordList.size() - maxOutlier) * 0.9)) {
                printSimpleClusteringReport(fos, clusterList);
                if(!outlierFillBackPerformed) {
                    Util.println(osList, "Outlier fill back",
                        1);
                    Util.println(fos, "Number of clusters/outliers before: "
                        + clusterList.size() + '/' + outlierList.size(),
                        1);
                    int filled = fillBackRecords(outlierList);
                    Util.println(osList, filled + " outliers filled back",
                        1);
                    Util.println(osList, "", 1);
                    outlierFillBackPerformed = true;
                    printSimpleClusteringReport(fos, clusterList);
                }
                Util.println(osList, "Phase 2 outlier removal",
                    1);
                Util.println(fos, "Number of clusters/outliers before: "
                    + clusterList.size() + '/' + outlierList.size(),
                    1);
                // Clusters smaller than the k-th largest size become outliers. Setting both
                // removal flags then blocks phase 1 from running later.
                int removed = removeOutliers2(nRecArray[n - k]);
                outlierRemoval2Performed = true;
                outlierRemoval1Performed = true;
                Util.println(osList, removed + " records removed",
                    1);
                Util.println(fos, "Number of clusters/outliers after: "
                    + clusterList.size() + '/' + outlierList.size(),
                    1);
                Util.println(fos, "", 1);
                printSimpleClusteringReport(fos, clusterList);
                // The merge loop ends here, so the clusters left after phase 2 form the result
                // without further merging, even if there are more than k.
                break;
            }
        }
        // mergeClusters updates the cache, clusterList and the tree list.
        mergeClusters(top);
      }
      else {
        Util.println(osList, "No more possible merge at current threshold level.",
          1);
        
        // A false return means both steps are at their maximum, and the loop ends with more than k
        // clusters.
        if(!loosenRestrictions()) break;
      }
      // Phase 1 runs once, when clusters are fewer than a third of the records and singleton
      // clusters are fewer than 2 * maxOutlier. For example, 900 records with maxOutlier 45 need
      // fewer than 300 clusters and fewer than 90 singletons.
      if(!outlierRemoval1Performed && clusterList.size() * 3 < recordList.size()
          && singleRecordClusterCount < 2 * maxOutlier) {
        printSimpleClusteringReport(fos, clusterList);
        Util.println(osList, "Phase 1 outlier removal",
          1);
        // removeOutliers1 takes clusters out of clusterList without touching the cache, so the
        // cache is rebuilt below whenever any outlier was removed.
        int removed = removeOutliers1();
        outlierRemoval1Performed = true;
        Util.println(osList, removed + " clusters removed",
          1);
        Util.println(fos, "Number of clusters/outliers after: "
          + clusterList.size() + '/' + outlierList.size(),
          1);
        Util.println(fos, "", 1);
        if(outlierList.size() != 0) {
            Util.println(osList, "", 1);
            buildCache(clusterList);
        }
        printSimpleClusteringReport(fos, clusterList);
      }
      // if passing reporting point
      if(isExtraReportingPoint(clusterList.size())) {
        // At an extra reporting point, the current state is ordered, wrapped in a result and
        // logged as a round result. The reference is then dropped before garbage collection is
        // requested.
        Util.println(System.out, "Printing current result to log file",
          1);
        Util.println(System.out, "", 1);
        Util.println(fos, "", 1);
        Util.println(fos, "Extra reporting point: when "
          + clusterList.size() + " clusters remain:",
          1);
        Util.println(fos, "--------------------------------------------------------",
          1);
        Util.println(fos, "", 1);
        orderResults();
        ClusteringResult tmpResult = new HierarchicalClusteringResult(this,
          configReader, dataInfo, clusterList, outlierList, true, treeClusterList);
        postStartRound(roundNo, tmpResult);
        logGlobal(new ClusteringResult[] {tmpResult});
        tmpResult = null;
        // request garbage collection
        System.gc();
      }
    }

    // perform reassignment if necessary
    if(reassignment) {
      // print the current result to the log file
      orderResults();
      // The pre-reassignment result is logged first, because reassignment replaces clusters.
      ClusteringResult tmpResult = new HierarchicalClusteringResult(this,
        configReader, dataInfo, clusterList, outlierList, true, treeClusterList);
      postStartRound(roundNo, tmpResult);
      logGlobal(new ClusteringResult[] {tmpResult});
      Util.println(fos, "", 1);

      // perform reassignment
      Util.println(osList, "Reassigning records.",
        1);
      // After reassignment the clusters no longer match the merge tree: rebuilt clusters get tree
      // index -1. So the tree list is dropped, and later results and merges run without it.
      reassignRecords();
      treeClusterList = null;
    }

    // report the current result
    printSimpleClusteringReport(fos, clusterList);
    // orderResults runs before every result is built, so the reported cluster order matches what
    // orderResults sets.
    orderResults();
    HierarchicalClusteringResult result =
      new HierarchicalClusteringResult(this, configReader,
      dataInfo, clusterList, outlierList, true, treeClusterList);
    postStartRound(roundNo, result);
    return result;
  }
  
  /**
   * Selects every cluster's attributes under thresholdVars, then picks a closest-pair cache by
   * size. A class named in cacheClass always wins. Otherwise, with a maxMergeInfo limit m, n² >
   * 100m uses CongaLine, n² > m uses PriorityQueue, and anything else uses QuadTree.
   */
  private void buildCache(ArrayList clusterList) {
      int attrCount = dataInfo.getAttrCount();
      int clusterCount = clusterList.size();
      // One scratch array of attribute-count length is shared by all selectAttrs calls.
      float tmpArr[] = new float[attrCount];
      // select the attributes of every cluster under the current thresholds
      for(int i=0; i<clusterCount; i++)
        ((HARP1Cluster)clusterList.get(i)).selectAttrs(
        thresholdVars, tmpArr);
      // Only PriorityQueue and a user class receive parameters; with no limit set, they get null.
      HashMap userParams = null;
      if(maxMergeInfo != -1) {
          userParams = new HashMap();
          userParams.put("maxEntry", maxMergeInfo + "");
      }
      // The user class must have a (List, HierarchicalClusteringAlgorithm, Map) constructor; any
      // reflection failure is rethrown unchecked.
      if(cacheClass != null) {
          Util.println(osList, "Building cache using user specified class "
            + cacheClass.getName() + " with "
            + clusterList.size() + " clusters.",
            1);
          try {
              cache = (ClosestPairCache)cacheClass.getConstructor(new Class[] {List.class, HierarchicalClusteringAlgorithm.class, Map.class}).newInstance(new Object[] {clusterList, this, userParams});
          } catch(Exception x) {
              throw new RuntimeException(x);
          }
      } else if(maxMergeInfo != -1 && (clusterList.size()
        * clusterList.size()) > (maxMergeInfo * 100)) {
          // For example, with m = 10000, 1001 clusters give 1002001 > 1000000, so CongaLine is
          // used.
          Util.println(osList, "Building cache using "
            + CongaLine.class.getName() + " with "
            + clusterList.size() + " clusters.",
            1);
        cache = new CongaLine(clusterList, this);
      } 
      else if(maxMergeInfo != -1 && (clusterList.size()
        * clusterList.size()) > maxMergeInfo) {
          // With m = 10000, 200 clusters give 40000 > 10000 and use the queue, capped by
          // "maxEntry".
          Util.println(osList, "Building cache using "
            + PriorityQueue.class.getName() + " with "
            + clusterList.size() + " clusters.",
            1);
        cache = new PriorityQueue(clusterList, this, userParams);
      } else {
          Util.println(osList, "Building cache using "
            + QuadTree.class.getName() + " with "
            + clusterList.size() + " clusters.",
            1);
        // Used when no limit is set (maxMergeInfo -1) or when n² ≤ m, for example 100 clusters
        // with m = 10000.
        cache = new QuadTree(clusterList, this);
      }
      // The count of valid pairs in the freshly built cache is what aggressive loosening compares.
      Util.println(osList, "Totally "
        + cache.getInitValidPairCount() + " possible merges.",
        1);
      Util.println(fos, "", 1);
  }
  
  /**
   * Perform the merging of the two correspond clusters, given the
   * merge info object.
   * @param top The merge info object
   * @return The merged cluster
   */
  public HARP1Cluster mergeClusters
    (HARP1ClusterMergeInfo top) {
    // Both old clusters leave the cache and clusterList before the merged cluster is inserted, so
    // the cache never pairs a removed cluster.
    Util.println(System.out, "Merging two clusters.",
      2);
    Util.print(fos, "Best merge:", 2);
    Util.println(fos, top, 2);
    Util.println(fos, "", 2);
    // The deletions must happen while the clusters are still the objects the cache was built with.
    cache.delete(top.getCluster1());
    cache.delete(top.getCluster2());
    clusterList.remove(top.cluster1);
    clusterList.remove(top.cluster2);
    HARP1Cluster newCls;
    if(treeClusterList != null) {
      // The cluster whose first record has the smaller id performs the merge, so the result does
      // not depend on the pair's order in top.
      if(top.cluster1.getRecord(0).getId() <
        top.cluster2.getRecord(0).getId()) {
        newCls = ((HARP1Cluster)top.cluster1).merge(
          (HARP1Cluster)top.cluster2, top, treeClusterList.size(),
          thresholdVars);
      }
      else {
        newCls = ((HARP1Cluster)top.cluster2).merge(
          (HARP1Cluster)top.cluster1, top, treeClusterList.size(),
          thresholdVars);
      }
      // The new cluster gets the next tree index and is appended at exactly that position.
      treeClusterList.add(newCls);
    } else {
      // With no tree list (after reassignment), merged clusters get tree index -1.
      if(top.cluster1.getRecord(0).getId() <
        top.cluster2.getRecord(0).getId()) {
        newCls = ((HARP1Cluster)top.cluster1).merge(
          (HARP1Cluster)top.cluster2, top, -1,
          thresholdVars);
      }
      else {
        newCls = ((HARP1Cluster)top.cluster2).merge(
          (HARP1Cluster)top.cluster1, top, -1,
          thresholdVars);
      }
    }
    // perform pattern-based clustering if necessary
    if(patternBasedClustering) newCls.adjustPattern(thresholdVars);
    // Decrements once for each input cluster that held a single record, judged from the two input
    // clusters' record counts. The non-zero guard keeps the count from going below zero.
    if(singleRecordClusterCount != 0) {
        if(top.cluster1.getRecordCount() == 1) singleRecordClusterCount--;
        if(top.cluster2.getRecordCount() == 1) singleRecordClusterCount--;
    }
    if(Util.getCurrMsgLevel() >= 2) {
      Util.println(fos, "Summary of the merged cluster:",
        2);
      Util.println(fos, newCls.toSummaryString(), 2);
    }
    // Insert into the cache and append to clusterList only after the merge, and any pattern
    // adjustment, is done.
    cache.insert(newCls);
    clusterList.add(newCls);
    return newCls;
  }
  
  /**
   * Repeatedly moves each clustered record to the cluster it fits best under the final thresholds,
   * until a full pass moves nothing or MAX_ITER passes have run. Outliers are not considered.
   */
  private void reassignRecords() {
    int clusterCount = clusterList.size();
    HashMap cachedSimObjs = new HashMap(clusterCount);
    int recCount = recordList.size();
    // Singleton clusters are built once for every record, indexed by position in recordList, and
    // reused in every pass as the cluster tested against each target.
    HARP1Cluster singleRecClusters[] = new HARP1Cluster[recCount];
    for(int i=0; i<recCount; i++)
      singleRecClusters[i] = new HARP1Cluster(
      dataInfo, (Record)recordList.get(i), -1, thresholdVars, 
      harp1Score, histogramValidation);
      // iterate until no more records are reassigned into another cluster
      boolean reassignmentOcurred = true;
    // The pass count is capped by MAX_ITER, because records may keep moving back and forth.
    int iter = 0;
    // cachedSimObjs keeps test-merge results per target cluster object across passes; entries are
    // dropped only when that cluster is replaced or removed.
    while(reassignmentOcurred && iter < MAX_ITER) {
      Util.println(System.out, "Iteration " + (iter++),
        3);
      reassignmentOcurred = false;
      clusterCount = clusterList.size();
      // partitions[i] collects the records that cluster i will hold after this pass.
      // partitionsForward lists the targets a record may move to.
      ArrayList partitions[] = new ArrayList[clusterCount];
      HARP1Cluster partitionsForward[] = new HARP1Cluster[clusterCount];
      // Clusters with one record are not targets and get no partition. Their record either moves
      // elsewhere, which removes the cluster, or stays put, leaving the cluster unmodified.
      for(int i=0; i<clusterCount; i++) {
        partitionsForward[i] = (HARP1Cluster)clusterList.get(i);
        int objCount = partitionsForward[i].getRecordCount();
        // if only one object in the cluster, no reassignment can happen
        if(objCount > 1) {
          partitions[i] = new ArrayList(objCount);
        } else {
          partitions[i] = null;
          partitionsForward[i] = null;
        }
      }
      // reassign every record
      BitSet modifiedClusterList = new BitSet(clusterCount);
      // Modified clusters are marked on both ends of each move, and only marked clusters are
      // rebuilt afterwards.
      for(int i=0; i<clusterCount; i++) {
        ArrayList objects = ((Cluster)clusterList.get(
          i)).getRecordList();
        int objCount = objects.size();
        for(int j=0; j<objCount; j++) {
          Record rec = (Record)objects.get(j);
          // When sampling left recordList shorter than the record count, the record's sample
          // position is used. Otherwise its id is used directly.
          int recNo = recordList.size() == dataInfo.getRecordCount()
            ? rec.getId() : sampledIndexList[rec.getId()];
          // -1 means no target passes the thresholds.
          int closestClusterNo = getClosestCluster(
            partitionsForward, singleRecClusters[recNo], recNo,
            cachedSimObjs);
          // if some cluster can fit the objects better, move
          if(closestClusterNo != -1) {
            // A record may go back into its own cluster's partition; only a different target
            // counts as a reassignment.
            partitions[closestClusterNo].add(rec);
            if(closestClusterNo != i) {
              modifiedClusterList.set(i);
              modifiedClusterList.set(closestClusterNo);
              reassignmentOcurred = true;
            }
          }
          else {
            // if cannot pass the threshold test now, keep them in
            // the original cluster
            if(partitions[i] != null) partitions[i].add(rec);
          }
        }
      }
      // Going from the highest index down keeps the lower indices valid while clusterList.remove
      // shifts the list.
      for(int i=clusterCount-1; i>=0; i--) {
        if(modifiedClusterList.get(i)) {
          if(partitions[i] != null && partitions[i].size() != 0) {
            // replace the modified cluster
            cachedSimObjs.remove(clusterList.get(i));
            // The rebuilt cluster is a new object, so it has no cached merge results. The old
            // cluster's entry is removed to stop the map from growing.
            clusterList.set(i, new HARP1Cluster(dataInfo,
              partitions[i], -1, thresholdVars, harp1Score, histogramValidation));
          }
          else {
            // remove
            cachedSimObjs.remove(clusterList.get(i));
            // A marked cluster with an empty partition lost all its records and is removed.
            clusterList.remove(i);
          }
        }
      }
    }
    // iter equals the number of passes run, at most MAX_ITER.
    Util.println(osList, "Undergone " + iter + " iterations.",
      1);
  }
  
  /**
   * Returns the index of the closest cluster to the specified one.
   * @param localClusters The cluster list
   * @param cls The to-be-compared cluster
   * @param recIndex The index of the record of the to-be-compared cluster
   * @param cachedSimObjs Cache of merge info objects, or null for no caching
   * @return The index of the closest cluster in the list, -1 if no
   *          cluster can be accepted
   */
  int getClosestCluster(HARP1Cluster localClusters[],
    HARP1Cluster cls, int recIndex, Map cachedSimObjs) {
    // The candidate with the smallest compareTo result wins. Ties keep the earlier index, and null
    // entries in localClusters are skipped.
    HARP1ClusterMergeInfo closestPair = null;
    HARP1ClusterMergeInfo tmpSimObj;
    HARP1ClusterMergeInfo simObjs[];
    int clsIndex = -1;
    int clsCount = localClusters.length;
    // With a cache map, each target cluster has an array sized by recordList.size() and indexed by
    // recIndex, so each record is tested against an unchanged cluster only once.
    if(cachedSimObjs != null) {
      for(int i=0; i<clsCount; i++) {
        if(localClusters[i] == null) continue;
        simObjs = (HARP1ClusterMergeInfo[])cachedSimObjs.get(
          localClusters[i]);
        // The first lookup for a cluster creates its array lazily.
        if(simObjs == null) {
          simObjs = new HARP1ClusterMergeInfo[recordList.size()];
          cachedSimObjs.put(localClusters[i], simObjs);
        }
        // A test that returned null is stored as null, so it is recomputed on every later lookup.
        tmpSimObj = simObjs[recIndex];
        if(tmpSimObj == null) {
          tmpSimObj = localClusters[i].testMerge(cls,
            simScore, linkType, thresholdVars);
          simObjs[recIndex] = tmpSimObj;
        }
        if(tmpSimObj != null && (closestPair == null
          || tmpSimObj.compareTo(closestPair) < 0)) {
          clsIndex = i;
          closestPair = tmpSimObj;
        }
      }
    } else {
      // Without a cache map, every non-null target is tested each time.
      for(int i=0; i<clsCount; i++) {
        if(localClusters[i] == null) continue;
        tmpSimObj = localClusters[i].testMerge(cls,
          simScore, linkType, thresholdVars);
        if(tmpSimObj != null && (closestPair == null
          || tmpSimObj.compareTo(closestPair) < 0)) {
          clsIndex = i;
          closestPair = tmpSimObj;
        }
      }
    }
    // This is the index into localClusters, which matches clusterList only where the caller built
    // the array position by position.
    return clsIndex;
  }                         
  
  /**
   * Try to loosen the relative variance/selected attr. count thresholds.
   * @return True if threshold loosening succeeds at least once, false if
   *          already reach the loosening limit
   */
  private boolean loosenRestrictions() {
    // When both steps have reached mls, nothing is changed and false is returned. Otherwise the
    // thresholds are loosened and the cache is rebuilt or replaced before true is returned.
    printSimpleClusteringReport(fos, clusterList);
    Util.println(osList, "", 1);
    // Loosening stops only when both steps have reached their maximum; in aggressive style one can
    // still advance after the other hits the limit.
    if(currRelLooseningStep >= maxLooseningStep
      && currAttrLooseningStep >= maxLooseningStep) {
      Util.println(osList, "No more possible threshold loosening.",
        1);
      Util.println(osList, "Number of clusters remained: "
        + clusterList.size(), 1);
      return false;
    }
    else {
      Util.println(osList,
        "Perform loosening on threshold variable values.",
        1);
      // The null marks that a rebuild is needed. The final check in this method rebuilds the cache
      // unless aggressive style already left a usable cache in place.
      cache = null; // mark that threshold has been relaxed
      // Sync style: with mls 4, imapc 10 and mmapc 2, step 1 gives relevance 0.75 and 8
      // attributes, and step 2 gives 0.5 and 6.
      if(looseningStyle == SYNC_LOOSENING) {
        currRelLooseningStep++;
        currAttrLooseningStep++;
        currMinRelevance = 1f - (float)currRelLooseningStep
          / (float)maxLooseningStep;
        currMinAttrPerCluster = initMinAttrPerCluster
          - (initMinAttrPerCluster - minMinAttrPerCluster)
          * currAttrLooseningStep / maxLooseningStep;
        // set the new restrictions for the simScore
        thresholdVars = new ThresholdVariables(
          currMinRelevance, currMinAttrPerCluster);
      }
      else if(looseningStyle == AGGR_LOOSENING) {
        // With relevance already at its limit, only the attribute step advances, and the reverse
        // holds in the next branch.
        if(currRelLooseningStep >= maxLooseningStep) {
          currAttrLooseningStep++;
          currMinAttrPerCluster = initMinAttrPerCluster
            - (initMinAttrPerCluster - minMinAttrPerCluster)
            * currAttrLooseningStep / maxLooseningStep;
          thresholdVars = new ThresholdVariables(
            currMinRelevance, currMinAttrPerCluster);
        }
        else if(currAttrLooseningStep >= maxLooseningStep) {
          currRelLooseningStep++;
          currMinRelevance = 1f - (float)currRelLooseningStep
          / (float)maxLooseningStep;
          thresholdVars = new ThresholdVariables(
            currMinRelevance, currMinAttrPerCluster);
        }
        else {
          // full aggressive: check which restriction can generate
          // more possible merge after loosening
          Util.println(osList, "Trying to loosen relevance threshold",
            1);
          // Trial 1 builds a full cache with only the relevance step advanced and keeps it
          // together with its valid-pair count.
          currRelLooseningStep++;
          currMinRelevance = 1f - (float)currRelLooseningStep
            / (float)maxLooseningStep;
          currMinAttrPerCluster = initMinAttrPerCluster
            - (initMinAttrPerCluster - minMinAttrPerCluster)
            * currAttrLooseningStep / maxLooseningStep;
          thresholdVars = new ThresholdVariables(
            currMinRelevance, currMinAttrPerCluster);
          // buildCache replaces the cache field, so the trial cache is saved in a local variable
          // before the second trial overwrites the field.
          buildCache(clusterList);
          ClosestPairCache relVarCache = cache;
          int relVarCount = cache.getInitValidPairCount();
          Util.println(osList, "Trying to loosen selected attribute count threshold",
            1);
          // Trial 2 undoes the relevance step and advances only the attribute step, then builds
          // and counts again.
          currRelLooseningStep--;
          currAttrLooseningStep++;
          currMinRelevance = 1f - (float)currRelLooseningStep
            / (float)maxLooseningStep;
          currMinAttrPerCluster = initMinAttrPerCluster
            - (initMinAttrPerCluster - minMinAttrPerCluster)
            * currAttrLooseningStep / maxLooseningStep;
          thresholdVars = new ThresholdVariables(
            currMinRelevance, currMinAttrPerCluster);
          buildCache(clusterList);
          int attrCountCount = cache.getInitValidPairCount();
          // The trial with more valid pairs wins. For relevance, the steps swap back and the saved
          // trial-1 cache becomes the live cache.
          if(relVarCount > attrCountCount) {
            // decide to loosen relevance threshold
            Util.println(osList, "Decided to loosen the relevance threshold",
              1);
            currRelLooseningStep++;
            currAttrLooseningStep--;
            currMinRelevance = currMinRelevance = 1f - (float)currRelLooseningStep
              / (float)maxLooseningStep;
            currMinAttrPerCluster = initMinAttrPerCluster
              - (initMinAttrPerCluster - minMinAttrPerCluster)
              * currAttrLooseningStep / maxLooseningStep;
            thresholdVars = new ThresholdVariables(
              currMinRelevance, currMinAttrPerCluster);
            cache = relVarCache;
          }
          else if(relVarCount < attrCountCount) {
            // decide to loosen selected attr count threshold
            Util.println(osList, "Decided to loosen the selected attribute count threshold",
              1);
            // For the attribute count, the trial-2 thresholds and cache are already current and
            // kept as they are.
            relVarCache = null;
          }
          else {
            // On a tie, the relevance step also advances while the attribute step stays advanced.
            // Neither trial cache matches these thresholds, so the cache is left null to be
            // rebuilt below.
            Util.println(osList, "Decided to loosen both thresholds",
              1);
            // increase both
            currRelLooseningStep++;
            currMinRelevance = currMinRelevance
              = 1f - (float)currRelLooseningStep
              / (float)maxLooseningStep;
            thresholdVars = new ThresholdVariables(
              currMinRelevance, currMinAttrPerCluster);
            cache = null;
            relVarCache = null;
          }
        }
      }
      Util.println(osList, "After loosening, threshold loosening"
        + " step for relevance = " + currRelLooseningStep + "/"
        + maxLooseningStep, 1);
      Util.println(osList, "After loosening, threshold loosening"
        + " step for selected attribute count = " + currAttrLooseningStep + "/"
        + maxLooseningStep, 1);
      Util.println(fos, "New minimum relevance for selected"
        + " attributes = "
        + currMinRelevance, 1);
      Util.println(fos, "New minimum number of attributes per cluster = "
        + currMinAttrPerCluster, 1);
      Util.println(fos, "", 1);
      // Rebuilds the cache for sync style, for single-threshold aggressive steps and for the tie
      // case.
      if(cache == null)
            buildCache(clusterList);
      
      return true;
    }
  }
  
  /**
   * Phase 1: every remaining single-record cluster becomes an outlier. Nothing happens when no
   * outliers are allowed or after phase 2.
   */
  private int removeOutliers1() {
    if(maxOutlier == 0 || outlierRemoval2Performed)
      return 0;
    ArrayList newOutliers = new ArrayList();
    // Removing from the back keeps the indices still to be visited valid.
    for(int i=clusterList.size()-1; i>=0; i--) {
      HARP1Cluster cls = (HARP1Cluster)clusterList.get(i);
      if(cls.getRecordCount() == 1) {
        newOutliers.addAll(cls.getRecordList());
        clusterList.remove(i);
        // The removed cluster's tree part is handled by nullSubTree; the cache still holds the
        // cluster, so the caller rebuilds the cache.
        nullSubTree(cls);
      }
    }
    // Outliers are appended after the scan, so the list holds them in reverse cluster order.
    outlierList.addAll(newOutliers);
    Util.println(fos, "New outliers:", 3);
    int newOutlierCount = newOutliers.size();
    for(int i=0; i<newOutlierCount; i++)
      Util.println(fos, newOutliers.get(i), 3);
    // Each removed cluster held one record, so the record count equals the cluster count removed.
    return newOutlierCount;
  }
  
  /**
   * Tries to merge every record in recList into the best-fitting existing cluster with two or more
   * records. Placed records are removed from recList, and the number placed is returned.
   */
  private int fillBackRecords(List recList) {
      // An empty list returns 0 before any cluster work is done.
      if(recList.size() == 0) return 0;
      int clsCount = clusterList.size();
    HARP1Cluster localClusters[] = new HARP1Cluster[clsCount];
    // Single-record clusters are left out as targets, as the null entries that getClosestCluster
    // skips.
    for(int i=0; i<clsCount; i++) {
      localClusters[i] = (HARP1Cluster)clusterList.get(i);
      // clusters of one record are also treated as outliers
      if(localClusters[i].getRecordCount() <= 1) localClusters[i] = null;
    }
    // Collects only the placed records, for logging and for the returned count.
    ArrayList tmpOutlierList = new ArrayList();
    // Walking backwards lets recList.remove(i) drop placed records without skipping the next one.
    for(int i=recList.size()-1; i>=0; i--) {
      Record rec = (Record)recList.get(i);
      // recordList is full again during the sampling fill back, so the id serves as the index
      // there; otherwise the sample position is used.
      int recNo = recordList.size() == dataInfo.getRecordCount()
        ? rec.getId() : sampledIndexList[rec.getId()];
      HARP1Cluster cls;
      // The record's singleton takes the current tree-list size as its index, or -1 once the tree
      // list has been dropped.
      if(treeClusterList != null) {
        cls = new HARP1Cluster(dataInfo, rec, treeClusterList.size(),
          thresholdVars, harp1Score, histogramValidation);
      } else {
        cls = new HARP1Cluster(dataInfo, rec, -1,
          thresholdVars, harp1Score, histogramValidation);
      }
      // No merge-info caching here, because the targets change as records are merged in.
      int closestClusterNo = getClosestCluster(
        localClusters, cls, recNo, null);
      // if some cluster can fit the objects better, move
      if(closestClusterNo != -1) {
        // The singleton is inserted into the cache first, so mergeClusters can delete it like any
        // other cluster.
        cache.insert(cls);
        // testMerge is called again to get the merge info object that mergeClusters needs.
        HARP1Cluster newCls = mergeClusters(
          localClusters[closestClusterNo].testMerge(
          cls, simScore, linkType, thresholdVars));
        tmpOutlierList.add(recList.get(i));
        recList.remove(i);
        // The merged cluster replaces its target, so later records are compared with the grown
        // cluster.
        localClusters[closestClusterNo] = newCls;
      }
    }
    Util.println(fos, "Filled back records:", 3);
    for(int i=0; i<tmpOutlierList.size(); i++)
      Util.println(fos, tmpOutlierList.get(i), 3);
    // Records that found no target stay in recList; start() turns the held-out ones into outliers.
    return tmpOutlierList.size();
  }
  
  /**
   * Phase 2: removes every cluster with fewer records than minCount, the k-th largest size at the
   * trigger. Ties survive: with k = 2 and sizes 50, 40, 40, 12, minCount is 40 and three clusters
   * remain.
   */
  private int removeOutliers2(int minCount) {
    ArrayList newOutliers = new ArrayList();
    for(int i=clusterList.size()-1; i>=0; i--) {
      HARP1Cluster cls = (HARP1Cluster)clusterList.get(i);
      // The cache is not updated here; the merge loop ends right after this call.
      if(cls.getRecordCount() < minCount) {
        clusterList.remove(i);
        // nullSubTree is applied to each removed cluster before its records are moved to the
        // outlier list.
        nullSubTree(cls);
        newOutliers.addAll(cls.getRecordList());
      }
    }
    // The new outliers are added to those left from phase 1 or fill back.
    outlierList.addAll(newOutliers);
    Util.println(fos, "New outliers:", 3);
    for(int i=0; i<newOutliers.size(); i++)
      Util.println(fos, newOutliers.get(i), 3);
    // Counts records, not clusters, unlike what the caller's log message for phase 1 says.
    return newOutliers.size();
  }
  
  /**
   * Print a brief clustering report to the specified PrintStream.
   * @param stream The PrintStream to which the result print to
   * @param clusterList The cluster list
   * @return A ClusteringResult representing the state of the clustering at the 
   *          report point
   */
  private ClusteringResult printSimpleClusteringReport
    (PrintStream stream, ArrayList clusterList) {
    // A non-final result (false flag) over the current clusters and outliers, used only to compute
    // error statistics.
    HierarchicalClusteringResult result = new HierarchicalClusteringResult(
      this, configReader, dataInfo, clusterList,
      outlierList, false, treeClusterList);
    // The error counts come from ClusteringResultInfo built over that result.
    ClusteringResultInfo resultInfo = new ClusteringResultInfo(result);
    Util.println(stream, "Clusters remain: " + clusterList.size(),
      1);
    // Error and outlier percentages are taken over recordList.size(), for example 12 errors among
    // 400 records give 3%. The error-cluster percentage is taken over the current cluster count.
    Util.println(stream, "Total number of error cases: "
      + resultInfo.getErrorCount() + " ("
      + floatFormat.format((float)(resultInfo.getErrorCount() * 100)
      / (float)recordList.size()) + "%)", 1);
    Util.println(stream, "Number of clusters that contain error cases: "
      + resultInfo.getErrorClusterCount() + " ("
      + floatFormat.format((float)(resultInfo.getErrorClusterCount() * 100)
      / (float)clusterList.size()) + "%)", 1);
    Util.println(stream, "Number of outliers: " + outlierList.size()
      + " (" + floatFormat.format((float)(outlierList.size()
      * 100) / (float)recordList.size()) + "%)",
      1);
    Util.println(stream, "", 1);
    stream.flush();
    
    // This result reflects the clustering at the moment of the report.
    return result;
  }
  
  /**
   * The simple relevance and minimum number of attributes per cluster
   * threshold variables data class.
   * A ThresholdVariables object is essentially simply a structure. IT
   * is introduces mainly for the easiness of filtering out the values
   * which will be actually used in the similarity score calculation, no
   * matter which of the thresholds they represent in this implementaion.
   */
  static class ThresholdVariables {

    /** Minimum relevance */
    float currMinRelevance = -1f;

    /** Minimum number of attributes per cluster */
    int currMinAttrPerCluster = -1;

    /**
     * Holds one pair of threshold values. This class never reassigns them after construction, and
     * the algorithm makes a new instance for each threshold change instead.
     */
    ThresholdVariables(
    float minRelevance, int minAttrPerCluster) {
      // The relevance lies between 0 and 1 and the attribute count between mmapc and imapc
      // whenever the values come from the loosening formulas.
      currMinRelevance = minRelevance;
      currMinAttrPerCluster = minAttrPerCluster;
    }
  }
}
