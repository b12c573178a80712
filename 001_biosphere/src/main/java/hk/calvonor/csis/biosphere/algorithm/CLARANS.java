/*
 * Partitions the records into k clusters around medoids by randomized search. Each round seeds k
 * random records as medoids, assigns every record to its nearest medoid, then keeps trying to swap
 * one random medoid for a random non-medoid, accepting a swap only when the mean within-cluster
 * average distance falls. The start method runs numl rounds and keeps their results in a sorted
 * set, freeing the lists of each result that is not the set's first. Distances are held in
 * distCache, so cacheDist must run for a record before assignRecords can treat it as a medoid.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.SquaredEuclideanScore;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

public class CLARANS extends PartitionalClusteringAlgorithm {
  /**
   * Parameter descriptions: the base class list plus k, maxn, numl and sim, filled once by the
   * static block; getParamMetaDataList hands out clones.
   */
  protected static ArrayList paramMetaDataList = null;
  protected static ClusteringAlgorithmMetaData algoMetaData = null;
  private int k = -1;
  private int numlocal = -1;
  private int maxneighbor = -1;
  private SimilarityScore simScore = null;
  /**
   * Maps a medoid or candidate record to a float array whose index i holds its distance to
   * recordList.get(i); cleared at the start of each round.
   */
  private HashMap distCache = null;

  static {
    paramMetaDataList =
        new ArrayList(ClusteringAlgorithm.getParamMetaDataList());
    paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("k",
        int.class.getName(), true, true, "final no. of clusters"));
    paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("maxn",
        int.class.getName(), true, true, "max. no. of neighboring nodes to search for"));
    paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("numl",
        int.class.getName(), true, true, "no. of local best nodes to get"));
    paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("sim",
        String.class.getName(), false, true,
        "similarity score (default: " + getDefaultSimScoreName() + ")"));

    // algorithm meta data
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);
    pw.print("This programme is an implementation of the CLARANS clustering algorithm ");
    pw.print("(\"Efficient and Effective Clustering Methods for Spatial Data Mining\", ");
    pw.print("Raymond T. Ng and Jiawei Han, VLDB, 1994).");
    // By the meta data constructor's argument order, this declares no outlier handling, disjoint
    // clusters and no subspace clusters.
    algoMetaData = new ClusteringAlgorithmMetaData(CLARANS.class.getName(),
        sw.toString(), "Partitional (k-medoid)", false, true,
        false, (ClusteringAlgorithmParamMetaData[]) paramMetaDataList.toArray(
        new ClusteringAlgorithmParamMetaData[0]));
  }

  // method to call CLARANS as a standalone programme
  public static void main(String[] args) {
    CLARANS c = null;

    try {
      c = new CLARANS(args);
      c.start();
    }
    catch (Throwable t) {
      // finalize runs only if construction succeeded, since c stays null when the constructor
      // throws.
      if (c != null) c.finalize(t);
      ClusteringAlgorithm.handleThrowable(t, getParamMetaDataList());
    }
  }

  public CLARANS(String[] args) throws
      ClusteringResultReporterInstantiationException,
      DatasetReaderInstantiationException, IOException,
      SimilarityScoreInstantiationException {
    this(Util.getStandardConfigReader(args));
  }

  public CLARANS(ConfigurationReader configReader) throws
      ClusteringResultReporterInstantiationException,
      DatasetReaderInstantiationException, IOException,
      SimilarityScoreInstantiationException {
    initCLARANS(configReader);
  }

  protected void initCLARANS(ConfigurationReader configReader) throws
      ClusteringResultReporterInstantiationException,
      DatasetReaderInstantiationException, IOException,
      SimilarityScoreInstantiationException {
    // Must come before getSimScore, which reads dataInfo. The three integer parameters are each
    // bounded to 1 through Integer.MAX_VALUE.
    super.init(configReader);
    k = configReader.getIntegerConfig("k", 1, Integer.MAX_VALUE,
        true, true, true);
    numlocal = configReader.getIntegerConfig("numl", 1, Integer.MAX_VALUE,
        true, true, true);
    maxneighbor = configReader.getIntegerConfig("maxn", 1, Integer.MAX_VALUE,
        true, true, true);
    simScore = getSimScore(configReader, dataInfo, true,
        getDefaultSimScoreName());
  }

  public static ClusteringAlgorithmMetaData getAlgoMetaData() {
    return algoMetaData;
  }

  public static List getParamMetaDataList() {
    // clone to avoid alteration on the list
    return (List) paramMetaDataList.clone();
  }

  public ClusteringResult start() throws IOException {
    ClusteringResult bestResult = null;

    preStart();
    Util.println(fos, "Input parameters:", 1);
    // A k above the record count is clamped: k=10 with 6 records becomes 6, every record becomes
    // its own medoid, and startRound skips the medoid search.
    if (k <= dataInfo.getRecordCount()) {
      Util.println(fos, "Target number of clusters (k): " + k,
          1);
    }
    else {
      k = dataInfo.getRecordCount();
      Util.println(fos, "Target number of clusters (k): (fixed) " + k,
          1);
    }
    Util.println(fos, "Number of local best nodes to get: " + numlocal,
        1);
    Util.println(fos, "Maximum number of neighboring nodes to search for: " +
        maxneighbor, 1);
    Util.println(fos, "Similarity score: " + simScore.getClass().getName(),
        1);
    Util.println(fos, "", 1);
    // Sized for the k medoid arrays plus the one candidate array replaceMedoid adds during a try.
    distCache = new HashMap(k + 1);

    TreeSet candSet = new TreeSet();
    {
      ClusteringResult curResult = null;

      // The set's first element is taken as the best result so far, and only it keeps its lists.
      // If the set rejects curResult as equal to an existing element, curResult is not first and
      // its lists are freed.
      for (int i = 0; i < numlocal; i++) {
        curResult = startRound(i);
        System.gc();
        if (i == 0) {
          candSet.add(curResult);
        }
        else {
          ClusteringResult prevBestResult =
              (ClusteringResult) candSet.first();
          candSet.add(curResult);
          if (candSet.first() != curResult) {
            curResult.freeLists(); // we have to kill this lousy result
          }
          else {
            prevBestResult.freeLists();
          }
        }
      }
    }
    // When the set holds fewer than numlocal results, the array's trailing entries are null.
    postStart((ClusteringResult[]) candSet.toArray(
        new ClusteringResult[numlocal]));
    bestResult = (ClusteringResult) candSet.first();
    return bestResult;
  }

  public static String getDefaultSimScoreName() {
    return SquaredEuclideanScore.class.getName();
  }

  protected ClusteringResult startRound(int roundNo) {
    ClusteringResult curResult = null;
    ArrayList randomObjList = null;
    preStartRound(roundNo);

    // Choose an arbitrary set of k medoid seeds
    Util.println(System.out, "Picking cluster seeds...",
        1);
    // Picks k records from recordList as the initial medoids.
    randomObjList = drawRandomObjects(recordList, k, false);

    // cache the distances between the medoid seeds & other records
    distCache.clear();
    // Must precede assignRecords, which reads each medoid's cached array.
    for (int i = 0; i < k; i++) {
      cacheDist((Record) randomObjList.get(i));
    }

    // create the clusters & assign the corresponding medoids
    clusterList = new ArrayList(k);
    for (int i = 0; i < k; i++) {
      clusterList.add(new CLARANSCluster(dataInfo,
          (Record) randomObjList.get(i)));
    }
    outlierList = new ArrayList(1);

    // assign all records to the medoid it is nearest to
    Util.println(System.out, "Assigning records...",
        1);
    assignRecords(clusterList, recordList);

    // sampling
    Util.println(System.out, "Replacing medoids...",
        1);
    // With k equal to the record count every record is a medoid, so the do-while in replaceMedoid
    // could never find a non-medoid; the search is skipped.
    if (k < dataInfo.getRecordCount()) {
      // start improving the quality of the clusters
      while (true) {
        // Each successful swap restarts the search with a fresh count of maxneighbor tries; the
        // round ends at the first search with no improving swap.
        if (replaceMedoid() == false) break;
      }
    }
    orderResults();
    curResult = new ClusteringResult(this, configReader, dataInfo, clusterList,
        outlierList, true, evaluateClusters(clusterList));
    postStartRound(roundNo, curResult);
    return curResult;
  }

  /**
   * For record index i it reads each medoid's cached array at i, so recordCollList must be indexed
   * like recordList (both callers pass recordList). A record equal to a medoid goes straight to
   * that cluster. NaN distances are skipped, and if all are NaN the record falls to cluster 0.
   * Example: distances 3.0, NaN, 1.5 put the record in cluster 2.
   */
  private void assignRecords(List medoidCollList, List recordCollList) {
    int i = 0, j = 0, recordCount = 0, clusterCount = 0, closestClusterNo = 0;
    float tmpDist = 0f, closestDist = Float.MAX_VALUE;
    Record curRecord = null, medoidRecord = null;
    CLARANSCluster cluster = null;
    float[] distArray = null;

    recordCount = recordCollList.size();
    clusterCount = medoidCollList.size();
    for (i = 0; i < recordCount; i++) {
      closestDist = Float.MAX_VALUE;
      closestClusterNo = 0;
      curRecord = (Record) recordCollList.get(i);
      // find the cluster which is closest to the current record
      for (j = 0; j < clusterCount; j++) {
        cluster = (CLARANSCluster) medoidCollList.get(j);
        medoidRecord = cluster.getMedoid();
        distArray = (float[]) distCache.get(medoidRecord);
        if (curRecord.equals(medoidRecord)) {
          // note the current record is the medoid
          closestClusterNo = j;
          break;
        }
        tmpDist = distArray[i];
        if (Float.isNaN(tmpDist) == false && tmpDist < closestDist) {
          closestDist = tmpDist;
          closestClusterNo = j;
        }
      }
      cluster = (CLARANSCluster) medoidCollList.get(closestClusterNo);
      cluster.addRecord(curRecord);
    }
  }

  /**
   * Costs one distance computation per record; calling it again for the same record replaces its
   * array.
   */
  private void cacheDist(Record record) {
    // for optimization, we determine the records to calculate the distance for
    // according to the contents of recordList
    int recordCount = recordList.size();
    float[] distArray = new float[recordCount];
    distCache.put(record, distArray);
    Record curRecord = null;

    for (int i = 0; i < recordCount; i++) {
      curRecord = (Record) recordList.get(i);
      distArray[i] = simScore.getDist(record, curRecord);
    }
  }

  // return the average of the average record-medoid distances of all the clusters
  private float evaluateClusters(ArrayList clusterList) {
    float tmpDist = 0f;
    double sumDist = 0.0;
    int count = 0;
    CLARANSCluster cluster = null;
    Record medoid = null;

    for (int j = 0; j < k; j++) {
      cluster = (CLARANSCluster) clusterList.get(j);
      medoid = cluster.getMedoid();
      tmpDist = simScore.getAvgDist(cluster, medoid);
      if (Float.isNaN(tmpDist) == false) {
        sumDist += (double) tmpDist;
        count++;
      }
    }
    return count == 0 ? 0f : (float) (sumDist / count);
  }

  /**
   * Linear scan over the k current medoids using equals.
   */
  private boolean isMedoid(Record record) {
    for (int i = 0; i < k; i++) {
      if ( ( (CLARANSCluster) clusterList.get(i)).getMedoid().equals(record)) {
        return true;
      }
    }
    return false;
  }

  /**
   * Up to maxneighbor tries. Each try pairs a random non-medoid with a random medoid slot, builds
   * fresh clusters with that one medoid swapped, reassigns every record and compares the score. On
   * success the old medoid's cache entry is dropped; on failure the candidate's is dropped.
   * Between tries distCache therefore holds arrays only for the current medoids.
   */
  private boolean replaceMedoid() {
    int i = 0, recordCount = dataInfo.getRecordCount(), medoidPos = -1;
    Record curRecord = null;
    Random r = new Random();
    float prevDist = 0f;
    ArrayList newMedoidList = new ArrayList(k);

    prevDist = evaluateClusters(clusterList);
    for (i = 0; i < maxneighbor; i++) {
      do {
        // The bound comes from dataInfo's record count while indexing recordList, so the two sizes
        // must agree.
        curRecord = (Record) recordList.get(r.nextInt(recordCount));
      }
      while (isMedoid(curRecord) == true); // we do not want to replace a
      // medoid with a medoid
      // cache the distances between the chosen record & all the others
      cacheDist(curRecord);

      medoidPos = r.nextInt(k); // the position of the medoid to be replaced
      newMedoidList.clear();
      // The loop variable k shadows the field; this.k is the medoid count.
      for (int k = 0; k < this.k; k++) { // add the current medoids
        if (k != medoidPos) {
          newMedoidList.add(new CLARANSCluster(dataInfo,
              ( (CLARANSCluster) clusterList.get(k)).getMedoid()));
        }
        else { // add the new medoid
          newMedoidList.add(new CLARANSCluster(dataInfo, curRecord));
        }
      }
      assignRecords(newMedoidList, recordList);
      // Strictly lower only; an equal score counts as a failed try.
      if (evaluateClusters(newMedoidList) < prevDist) {
        // this replacement improves the quality of clustering
        distCache.remove( ( (CLARANSCluster) clusterList.get(medoidPos)).
            getMedoid());
        clusterList.clear();
        clusterList.addAll(newMedoidList);
        // i counts the failed tries before this one, starting at zero.
        Util.println(osList, "Found a medoid replacement after examining " +
            i + " records.", 2);
        return true; // medoid replacement successful !
      } // medoid replacement failed

      // recover (i.e. remove) the distances between the medoid candidate
      // record just now & all the others
      distCache.remove(curRecord);
    }
    return false;
  }
}
