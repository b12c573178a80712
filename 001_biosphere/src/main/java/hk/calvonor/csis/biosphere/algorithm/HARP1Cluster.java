package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.similarityscore.HARP1Score;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.BitSet;

/**
 * A special type of cluster for HARP-1's purpose.
 */
public class HARP1Cluster
    extends HierarchicalCluster
    implements Comparable {
  /** Score machine for HARP-1 algorithm */
  private transient HARP1Score harp1Score = null;
  /** Average relevance of the selected attributes */
  private float selectedAttrAvgRel = -1.0f;
  /** Indicate if the histogram test
      is passed for the corresponding attributes */
  private BitSet histogramsPassed = null;
  /** No of attributes that passed the histogram test */
  private int histogramsPassedCount = -1;
  /** Perform the histogram validation for test optimization, or not */
  private boolean histogramValidation = true;


  /**
    Constructor for creating the initial cluster. There is only one record
    initially and all statistics are copied directly from the record.
    @param dataInfo information of the dataset:
       attribute names, types, value ranges, etc.
    @param centroid the centroid of the cluster which has just been created,
       also happen to be the only record in the cluster
    @param treeClusterListIndex the index of the null node of the cluster, if
       any, in the ClusterList (allClusters) inside the HARP class. It is -1
       if the leaf node is not null. Null node is only useful in the mergeTable
       matrix. If it is not -1, the error in the cluster should be 100%
    @param thresVars if specified, new thresholds (min average relevance of
       selected attributes and the min no of selected attributes) are included
    @param harp1Score score machine for HARP-1 algorithm
    @param histogramValidation whether the histogram test is performed
   */
  public HARP1Cluster(DatasetInfo dataInfo, Record centroid,
                      int treeClusterListIndex,
                      HARP1.ThresholdVariables thresVars,
                      HARP1Score harp1Score, boolean histogramValidation) {
    super(dataInfo, centroid, treeClusterListIndex);
    this.harp1Score = harp1Score;
    // performHistogramTest reads both histogramValidation and harp1Score, so both must be set
    // before it runs.
    this.histogramValidation = histogramValidation; //must ahed harp1Score
    // selectAttrs reads histogramsPassed, which stays null until this test has run.
    performHistogramTest(); //must ahead relevance determining
    int attrCount = dataInfo.getAttrCount();
    if (thresVars != null) {
      float[] attrRelevance = new float[attrCount]; //not used
      // selectAttrs clears the all-selected set from super() and also sets selectedAttrAvgRel. The
      // array only receives relevance values and is not kept.
      selectAttrs(thresVars, attrRelevance); //selectedAttrAvgRel is set
    }
    else {
      // With no thresholds every attribute stays selected and the average relevance is fixed at 1
      // rather than computed.
      selectedAttrs.set(0, attrCount);
      selectedAttrAvgRel = 1f;
    }
  }


  /**
    Constructor for creating the initial cluster from a list of records.
    All statistics are computed from the records.
    @param dataInfo information of the dataset:
       attribute names, types, value ranges, etc.
    @param recordList the list of records that have been clustered
    @param treeClusterListIndex the index of the null node of the cluster, if
       any, in the ClusterList (allClusters) inside the HARP class. It is -1
       if the leaf node is not null. Null node is only useful in the mergeTable
       matrix. If it is not -1, the error in the cluster should be 100%
    @param thresVars if specified, new thresholds (min average relevance of
       selected attributes and the min no of selected attributes) are included
    @param harp1Score score machine for HARP-1 algorithm
    @param histogramValidation whether the histogram test is performed
   */
  public HARP1Cluster(DatasetInfo dataInfo, ArrayList recordList,
                      int treeClusterListIndex,
                      HARP1.ThresholdVariables thresVars,
                      HARP1Score harp1Score, boolean histogramValidation) {
    super(dataInfo, recordList, treeClusterListIndex);
    this.harp1Score = harp1Score;
    this.histogramValidation = histogramValidation; //must ahed harp1Score
    // Same ordering rule as the single-record constructor: the histogram results must exist before
    // selectAttrs uses them.
    performHistogramTest(); //must ahead relevance determining
    int attrCount = dataInfo.getAttrCount();
    if (thresVars != null) {
      float[] attrRelevance = new float[attrCount]; //not used
      selectAttrs(thresVars, attrRelevance); //selectedAttrAvgRel is set
    }
    else {
      selectedAttrs.set(0, attrCount);
      selectedAttrAvgRel = 1f; //average relevance value
    }
  }


  /**
    Constructor for creating the cluster using another cluster
    @param cluster another cluster
    @param harp1Score score machine for HARP-1 test
    @param histogramValidation whether the histogram test is performed
   */
  public HARP1Cluster(Cluster cluster, HARP1Score harp1Score,
                      boolean histogramValidation) {
    super(cluster); //whether the cluster is a HARP1Cluster is resolved inside
    int attrCount = dataInfo.getAttrCount();
    // Field initializers of this class run after super() returns, so these fields hold their
    // defaults here and must be copied explicitly.
    if (cluster instanceof HARP1Cluster) {
      HARP1Cluster harp1Cluster = (HARP1Cluster) cluster;
      this.harp1Score = harp1Cluster.harp1Score;
      this.histogramValidation = harp1Cluster.histogramValidation;
      //this.selectedAttrs is cloned in super()
      this.selectedAttrAvgRel = harp1Cluster.selectedAttrAvgRel;
      //(though they are set in super(), they are only "shallow" clone)
      this.histogramsPassed = (BitSet) harp1Cluster.histogramsPassed.clone();
      this.histogramsPassedCount = harp1Cluster.histogramsPassedCount;
    }
    else {
      if (this.harp1Score == null) { //create score machine if not loaded
        this.harp1Score = harp1Score;
      }

      // selectedAttrAvgRel is still the -1 sentinel, so this computes the average from harp1Score.
      // harp1Score must therefore be assigned above first.
      this.selectedAttrAvgRel = getSelectedAttrAvgRel(null, null);
        //"this.selectedAttrAvgRel = -1f" is inherited
      //selectedAttrs is already set in super()'s selectedAttrs = cluster.selectedAttrs;
      this.histogramValidation = histogramValidation; //must ahed harp1Score
      // The histogram test depends on histogramValidation, which is set just above.
      performHistogramTest(); //histogramsPassed, histogramsPassedCount are set
    }
  }


  /**
    Reselect attributes for the cluster and update
    relevance-rated statistics. This method is very useful where
    the clusters are merged in a different order and the pattern
    of merged clusters do not alternate.
    @param thresVars thresholds used to select the attributes
    */
  public void adjustPattern(HARP1.ThresholdVariables thresVars) {
    //-- set the selected attribute(s) to those of the common part, to allow
    //   for updating the statistics
    BitSet intersection = childNode1.getSelectedAttrs();
    // On a HARP1Cluster, getSelectedAttrs returns a copy, so this in-place and() leaves the
    // children's own sets untouched. Both child nodes must be non-null, which holds only for a
    // cluster produced by merge().
    intersection.and(childNode2.getSelectedAttrs());
    // An empty intersection is ignored and the current selection is kept, so records are never
    // re-patterned with no attribute at all.
    if (intersection.cardinality() != 0) { //at least one attrs
      this.selectedAttrs = intersection;
    }

    int attrCount = dataInfo.getAttrCount();

    //-- updating the statistics and selecting attributes one more time
    //   seems can get the relevance-rated statistics improved
    float[] attrRelevance = new float[attrCount]; //unused
    int recordCount = recordList.size();
    int loopCount
        = 3; //no of loops to recalculate statistics; it can be adjusted
    // Each pass feeds the next. Records are re-patterned with the current selection, statistics
    // are rebuilt from them, and attributes are reselected. The records must be adjusted before
    // the rebuild so the statistics reflect the new pattern.
    for (int i = 0; i < loopCount; i++) { //loop loopCount times
      //-- update attribute pattern for each record
      for (int j = 0; j < recordCount; j++) {
        ( (Record) recordList.get(j)).adjustPattern(selectedAttrs);
      }

      //-- first, rebuild all statistics for attributes with selected attribute(s)
      for (int j = 0; j < attrCount; j++) {
        // The statistics are rebuilt from scratch rather than updated, so nothing from the
        // previous pattern remains.
        attrStatList[j].removeData(); //clear the data
        for (int k = 0; k < recordCount; k++) {
          attrStatList[j].addData( ( (Record) recordList.get(k)), j);
        }
      }

      //-- then, redetermine the set of attributes
      selectAttrs(thresVars, attrRelevance);
    }
  }


  /**
    Make a deep copy of the current cluster.
    @return the clone
    */
  public Object clone() {
    // This goes through the copy constructor, whose HARP1Cluster branch carries over the score
    // machine, average relevance and histogram results.
    return new HARP1Cluster(this, harp1Score, histogramValidation);
  }


  /**
   * Ascending order is by record count, then average relevance, then number of selected
   * attributes, then the first record's id. For example, two 5-record clusters with averages 0.7
   * and 0.6 compare as 1. A NaN average fails both relevance tests and falls through to the later
   * keys. Both clusters must be non-empty.
   */
  public int compareTo(Object obj) {
    HARP1Cluster another = (HARP1Cluster) obj;
    if (recordList.size() < another.recordList.size()) {
      return -1;
    }
    else if (recordList.size() > another.recordList.size()) {
      return 1;
    }
    else if (selectedAttrAvgRel < another.selectedAttrAvgRel) {
      return -1;
    }
    else if (selectedAttrAvgRel > another.selectedAttrAvgRel) {
      return 1;
    }
    else if (selectedAttrs.cardinality() < another.selectedAttrs.cardinality()) {
      return -1;
    }
    else if (selectedAttrs.cardinality() > another.selectedAttrs.cardinality()) {
      return 1;
    }
    else if (getRecord(0).getId() < another.getRecord(0).getId()) {
      return -1;
    }
    else if (getRecord(0).getId() > another.getRecord(0).getId()) {
      return 1;
    }
    return 0;
  }


  /**
    Get no of attributes that are accepted by both this cluster
    and "another", the other cluster by comparing histogramsPassed
    @param another another cluster
    @return no of common passed attributes
    */
  public int getCommonPassedAttrCount(HARP1Cluster another) {
    //-- collect the common passed attributes
    int attrCount = dataInfo.getAttrCount();
    int commonPassed = 0;
    for (int i = 0; i < attrCount; i++) {
      if (histogramsPassed.get(i) && another.histogramsPassed.get(i)) { //both clusters passed
        commonPassed++;
      }
    }

    return commonPassed;
  }


  /**
    Get the average relevance of the selected attributes
    @param attrRelevance relevance of all attributes
    @param selectedAttrs indicate what attributes are selected; null is
      equivalent to selectedAttrs
    @return the average relevance of the selected attributes
    */
  public float getSelectedAttrAvgRel(float[] attrRelevance,
                                     BitSet selectedAttrs) {
    // The cached value is used only when no relevance array is given and the cache is not the -1
    // sentinel. The selectedAttrs argument is then ignored.
    if ( (attrRelevance == null) && (this.selectedAttrAvgRel != -1)) {
      return this.selectedAttrAvgRel;
    }

    //--- otherwise, calculate it
    if (selectedAttrs == null) {
      selectedAttrs = this.selectedAttrs; //local variable set to the member
    }
    int attrCount = dataInfo.getAttrCount();
    float avgRel = 0;
    for (int i = 0; i < attrCount; i++) {
      if (selectedAttrs.get(i)) { //attribute i is selected
        avgRel += ( (attrRelevance != null) ? attrRelevance[i] :
                   harp1Score.getRelevanceIndex(this.attrStatList[i], i));
      }
    }

    // For example, two selected attributes with relevance 0.8 and 0.6 give 0.7. With no attribute
    // selected this is 0/0, which yields NaN.
    avgRel /= (float) selectedAttrs.cardinality(); //no of selected attributes
    return avgRel;
  }


  /**
    Get the number of selected attributes
    @return the number of selected attributes
    */
  public int getSelectedAttrCount() {
    return selectedAttrs.cardinality();
  }


  /**
    Get what attributes are selected
    @return a copy of selectedAttrs
   */
  public BitSet getSelectedAttrs() {
    return (BitSet) selectedAttrs.clone();
  }


  /**
    Get no of attributes that passed the histogram test
    @return the variable
    @see method performHistogramTest(...)
    */
  public int getHistogramsPassedCount() {
    return histogramsPassedCount;
  }


  /**
    Test which of the attributes pass the histogram test for.
    For test optimization.
    Sets histogramsPassed and histogramsPassedCount.
    */
  public void performHistogramTest() {
    int attrCount = dataInfo.getAttrCount();
    // A new BitSet is created on every call, so results from an earlier test are discarded.
    histogramsPassed = new BitSet(attrCount);
    histogramsPassedCount = 0;

    //-- histogram test to the minL2
    for (int i = 0; i < attrCount; i++) {
      // Evaluation short-circuits, so the cast and checkHistogram are reached only for numeric
      // attributes when validation is on. Non-numeric attributes always pass.
      if ( (!histogramValidation) //will pass automatically
          || !dataInfo.getAttrType(i).equals(AttributeType.NUM_TYPE)
          || harp1Score.checkHistogram( (NumericAttributeStatistics)
                                       this.attrStatList[i], i)) {
        histogramsPassed.set(i); //passed the test
        histogramsPassedCount++;
      }
    }
  }


  /**
    This method merges two clusters together by calling the super method
    and also calculates the merged averaged relevance of the attributes
    of the new cluster.
    @param childNode2 the cluster that will be appended to the end of this cluster
    @param mergeInfo merge information holding the score; null gives a NaN score
    @param treeClusterListIndex index of the new cluster in the cluster list
    @param thresVars thresholds used to select the attributes
    @return the destination cluster's reference
  */
  public HARP1Cluster merge(HARP1Cluster childNode2,
                            HARP1ClusterMergeInfo mergeInfo,
                            int treeClusterListIndex,
                            HARP1.ThresholdVariables thresVars) {
    // The cast holds because super.merge copies this cluster through clone(). The merged
    // statistics make the copied histogram results stale, so the test is rerun before attributes
    // are reselected. A null mergeInfo records a NaN score.
    HARP1Cluster newCluster = (HARP1Cluster) super.merge(childNode2,
        (mergeInfo == null) ? Float.NaN : mergeInfo.getScore(),
        treeClusterListIndex);

    //-- perform the histogram test and select the attributes to be used
    newCluster.performHistogramTest();
    int attrCount = dataInfo.getAttrCount();
    float[] attrRelevance = new float[attrCount]; //not used
    newCluster.selectAttrs(thresVars, attrRelevance);

    return newCluster;
  }


  /**
    Determines the set of selected attributes.
    Set the relevance of the selected attributes to positives and
    insert true to the boolean array.
    Difference of HARP-1 implementation from the original:
    Selected attributes are those with relevance index above the
    threshold instead of the top L attributes.
    @param thresVars thresholds used to select the attributes
    @param relevance the relevance of all attributes;
       to be set by the method
    outcome selectedAttrs is changed, relevance is set (args),
        selectedAttrAvgRel is set
   */
  public void selectAttrs(HARP1.ThresholdVariables thresVars, float[] relevance) {
    int attrCount = dataInfo.getAttrCount();
    // Attributes are rebuilt from empty, so anything that fails below ends up unselected. The
    // relevance array must hold at least attrCount entries.
    selectedAttrs.clear(); //clear all bits: all unselected

    //-- select attributes whose relevance is above the minL2
    for (int i = 0; i < attrCount; i++) {
      // An attribute that fails the histogram test gets relevance 0 and is never selected,
      // whatever the threshold.
      if (!histogramsPassed.get(i)) {
        relevance[i] = 0f; //failed the histogram test
        continue;
      }
      relevance[i] = harp1Score.getRelevanceIndex(attrStatList[i], i);
      // The threshold is inclusive here: a relevance equal to currMinRelevance is selected.
      // testMerge uses a strict comparison.
      if (relevance[i] >= thresVars.currMinRelevance) { //select the attribute
        selectedAttrs.set(i);
      }
    }

    // Passing the relevance array bypasses the cached value, so the average is computed over the
    // selection just built.
    this.selectedAttrAvgRel = getSelectedAttrAvgRel(relevance, null);
  }


  /**
    This method tests a cluster merge operation on the current
    cluster and the destination cluster. The testing result
    comprises the number of active attributes after the merge
    and the similarity score.
    @param destCluster the destination cluster
    @param similarityScore the formula used to compute similarity score
    @param similarityScoreOption the type of score if the formula allows
       several variants
    @param thresVars thresholds used to select the attributes
    @return testing result if the thresifolds hold, otherwise null is returned
    */
  public HARP1ClusterMergeInfo testMerge(HARP1Cluster destCluster,
                                         SimilarityScore similarityScore,
                                         char similarityScoreOption,
                                         HARP1.ThresholdVariables thresVars) {
    // The pre-check below applies only when numeric attributes exceed a third of all attributes;
    // for example, 4 of 10 gives 12 > 10. Then, if either cluster or their common set has fewer
    // histogram passes than the per-cluster minimum, the merge is rejected without computing
    // relevance.
    int attrCount = dataInfo.getAttrCount();

    //-- if dataset is dominated by numerical attributes and the no of active
    //   attributes of either of the two current merging clusters is below L2,
    //   then the new cluster containing both clusters will definitely fail.
    //   Otherwise it doesn't necessarily fail.
    if ((dataInfo.getNumAttrCount() * 3 > attrCount) && //threshold currently; can be set as parameter
        ( (this.histogramsPassedCount < thresVars.currMinAttrPerCluster) ||
        (destCluster.histogramsPassedCount < thresVars.currMinAttrPerCluster) ||
        (getCommonPassedAttrCount(destCluster) < thresVars.currMinAttrPerCluster) )
        ) {
      return null; //being considered to be failure already
    }

    //-- compute the no of selected attributes and similarity score
    int noOfPassedAttrs = attrCount;
    // noOfPassedAttrs starts at attrCount and drops by one for each rejected attribute.
    int selectedAttrCount = 0;
    BitSet selectedAttrs = new BitSet(attrCount);
    float relevance[] = new float[attrCount];
    for (int i = 0; i < attrCount; i++) {
      //-- if the stat is categorical or has not yet passed the minR2 test,
      //   remove the attribute from selected attribute collection
      if (histogramsPassed.get(i) && destCluster.histogramsPassed.get(i)) {
        // Relevance is computed only where both clusters passed the histogram test; any other
        // attribute gets 0.
        relevance[i] = harp1Score.getRelevanceIndex(this,
                                                    destCluster, i);
      }
      else { //have not yet passed the minR2 test
        relevance[i] = 0f;
      }

      // The comparison is strict, so a relevance exactly at the threshold counts as a rejection.
      if (relevance[i] > thresVars.currMinRelevance) { //an attribute to be selected
        selectedAttrs.set(i);
        selectedAttrCount++;
      }
      else {
        //-- if too few attributes have been passed, stop the scanning
        if (--noOfPassedAttrs < thresVars.currMinAttrPerCluster) {
          // The method gives up as soon as too few attributes remain to meet the minimum. For
          // example, with 10 attributes and a minimum of 7, the fourth rejection leaves 6 and
          // returns null.
          return null;
        }
      }
    }

    // The non-null relevance array forces a fresh average over the candidate selection instead of
    // this cluster's cached value.
    float selectedAttrAvgRel = getSelectedAttrAvgRel(relevance, selectedAttrs);
    // A HARP1Score receives the average relevance; any other score receives the variant option
    // instead.
    float score =
        ( (similarityScore instanceof HARP1Score) ?
         ( (HARP1Score) similarityScore).getSim(this, destCluster,
        selectedAttrAvgRel, selectedAttrs) :
         similarityScore.getSim(this, destCluster, similarityScoreOption,
                                selectedAttrs));
    return new HARP1ClusterMergeInfo(this, destCluster, score, selectedAttrCount, //ClusterMergeInfo
                                     selectedAttrAvgRel);
  }


  public String toSummaryString() {
    StringWriter errOut = new StringWriter();
    PrintWriter out = new PrintWriter(errOut);
    out.println("Average relevance of the selected attributes: " +
                selectedAttrAvgRel);
    return errOut.toString() + super.toSummaryString();
  }

}
