package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;

/**
 * Class for representing the merge information of two clusters.
 * For priority queue implementation in the class HARP
 */
public class HierarchicalClusterMergeInfo
    implements Comparable, Serializable {
  /** First cluster to merge */
  protected Cluster cluster1 = null;
  /** Second cluster to merge */
  protected Cluster cluster2 = null;
  /** Merging score for merging these two clusters */
  protected float score = 0f;


  /**
   * Constructor.
   * @param cluster1 first cluster to merge
   * @param cluster2 second cluster to merge
   * @param score score of the merged cluster
   */
  public HierarchicalClusterMergeInfo(Cluster cluster1, Cluster cluster2,
                                          float score) {
    this.cluster1 = cluster1;
    this.cluster2 = cluster2;
    this.score = score;
  }


  /**
   * Compare two merges in terms of the scores.
   * A NaN score ranks after any other score. Ties are resolved
   * by considering the two clusters too.
   * @param obj another ClusterMergeInfo object to compare with
   * @return -1 if the current cluster merge is better,
   *          0 if they are the same,
   *          1 if another cluster merge is better
   */
  public int compareTo(Object obj) {
    // Lower means better: a higher score sorts first, for example 0.9 against 0.4 gives -1, and
    // NaN sorts after any number. If both scores are NaN, neither comparison holds and the
    // tie-break decides.
    HierarchicalClusterMergeInfo another = (HierarchicalClusterMergeInfo) obj;

    //there should possibly no such case that both are NaN
    if (Float.isNaN(another.score) && !Float.isNaN(this.score)) {
      return -1; //the current is better
    }
    if (Float.isNaN(this.score) && !Float.isNaN(another.score)) {
      return 1; //the another is better
    }
    if (this.score > another.score) {
      return -1;
    }
    else if (this.score < another.score) {
      return 1;
    }
    //-- resolve ties on the score value
    if (this == another) { //same object
      return 0;
    }
    else if (this.cluster1 == another.cluster1 && this.cluster2 == another.cluster2) {
      // The same pair of clusters in either order compares as 0, so swapped duplicates are treated
      // as equal.
      return 0;
    }
    else if (this.cluster1 == another.cluster2 && this.cluster2 == another.cluster1) { //same pair, swapped
      return 0;
    }
    else { //different pairs of clusters
      // Different pairs with equal scores go to extraCompareTo, which subclasses can override to
      // add keys.
      return extraCompareTo(obj);
    }
  }


  /**
    Get first cluster in the cluster merge operation
    @return the first cluster
   */
  public Cluster getCluster1() {
    return cluster1;
  }


  /**
    Get the second cluster in the cluster merge operation
    @return the second cluster
   */
  public Cluster getCluster2() {
    return cluster2;
  }


  /**
     Get the merge score for the merging
    @return the score
   */
  public float getScore() {
    return score;
  }


  /**
    Get a description of the cluster merge operation: the first
    records of both clusters and the merge score.
    @return a description of the cluster merging
   */
  public String toString() {
    StringWriter errOut = new StringWriter();
    PrintWriter out = new PrintWriter(errOut);
    // Both clusters must hold at least one record.
    out.println("Cluster with first record " + cluster1.getRecord(0).getId() +
                " and cluster with " + "first record " +
                cluster2.getRecord(0).getId() + ": ");
    out.println("Score=" + score);
    return errOut.toString();
  }


  /**
    Continue comparison to other fields
    @return the compared value
    */
  protected int extraCompareTo(Object o) {
    HierarchicalClusterMergeInfo another = ( (HierarchicalClusterMergeInfo) o);

    // An empty cluster uses Integer.MAX_VALUE, so it sorts after any real record id.
    int clusterRecId1[]
        = new int[] {
        (cluster1.getRecordCount() != 0) ? (cluster1.getRecord(0).getId()) : Integer.MAX_VALUE,
        (cluster2.getRecordCount() != 0) ? (cluster2.getRecord(0).getId()) : Integer.MAX_VALUE };
    int anotherClusterRecId1[]
        = new int[] {
        (another.cluster1.getRecordCount() != 0) ? (another.cluster1.getRecord(0).getId()) : Integer.MAX_VALUE,
        (another.cluster2.getRecordCount() != 0) ? (another.cluster2.getRecord(0).getId()) : Integer.MAX_VALUE };

    //-- compare the first cluster of each
    if (Math.min(clusterRecId1[0], clusterRecId1[1]) <
        Math.min(anotherClusterRecId1[0], anotherClusterRecId1[1])) {
      return -1;
    }

    else if (Math.min(clusterRecId1[0], clusterRecId1[1]) >
             Math.min(anotherClusterRecId1[0], anotherClusterRecId1[1])) {
      return 1;
    }
    else if (Math.max(clusterRecId1[0], clusterRecId1[1]) <
             Math.max(anotherClusterRecId1[0], anotherClusterRecId1[1])) {
      return -1;
    }

    else if (Math.max(clusterRecId1[0], clusterRecId1[1]) >
             Math.max(anotherClusterRecId1[0], anotherClusterRecId1[1])) {
      return 1;
    }

    // Hash codes are the last resort. Distinct clusters can share a hash code, so different pairs
    // may still compare as 0.
    if (cluster1.hashCode() < another.cluster1.hashCode()) {
      return -1;
    }
    else if (cluster1.hashCode() > another.cluster1.hashCode()) {
      return 1;
    }

    //-- compare the second cluster of each
    if (cluster2.hashCode() < another.cluster2.hashCode()) {
      return -1;
    }
    else if (cluster2.hashCode() > another.cluster2.hashCode()) {
      return 1;
    }

    //-- by default they are the same
    return 0;
  }
}
