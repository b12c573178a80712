package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;

import java.io.PrintWriter;
import java.io.StringWriter;

/**
 * Adds the number of attributes the merge would select. Among different pairs with equal scores, a
 * merge selecting more attributes ranks first.
 */
public class HARP1ClusterMergeInfo
    extends HierarchicalClusterMergeInfo {
  /**
    Number of active attributes for this cluster merge operation.
  */
  int selectedAttrCount = 0;

  /**
    @param cluster1 first cluster to merge
    @param cluster2 second cluster to merge
    @param score quality score for the merged cluster
    @param selectedAttrCount the number of active attributes
    @param avgRel average relevance of the selected attributes (not stored)
  */
  public HARP1ClusterMergeInfo(Cluster cluster1, Cluster cluster2,
      float score, int selectedAttrCount,
      float avgRel) {
    // avgRel is accepted but not stored.
    super(cluster1, cluster2, score);
    this.selectedAttrCount = selectedAttrCount;
  }

  /**
    Get the number of active attributes if the cluster merge operation is
    performed.
    @return the number of active attributes
  */
  public int getSelectedAttrCount() {
    return selectedAttrCount;
  }

  public String toString() {
    StringWriter errOut = new StringWriter();
    PrintWriter out = new PrintWriter(errOut);
    out.print("No of selected attributes=" + selectedAttrCount);
    // Both clusters must be HARP1Clusters, otherwise the cast throws ClassCastException.
    HARP1Cluster clusterList[]
        = new HARP1Cluster[] {
        (HARP1Cluster) cluster1, (HARP1Cluster) cluster2
    };
    for (int i = 0; i < 2; i++) {
      out.print("Cluster with first record " +
                clusterList[i].getRecord(0).getId() + ": ");
      out.print("no of err=" +
                clusterList[i].getErrorCount() + ", ");
      out.print("no of rec=" +
                clusterList[i].getRecordCount() + ", ");
      out.print("no of selected attr=" +
                clusterList[i].getSelectedAttrCount() + ", ");
      out.println("avg rel of the selected attr=" +
                  clusterList[i].getSelectedAttrAvgRel(null, null));

    }
    return super.toString() + errOut.toString();
  }


  /**
   * More selected attributes rank first: counts 5 and 3 give -1. Equal counts fall back to the
   * record-id tie-break.
   */
  protected int extraCompareTo(Object obj) { //which of the two merges is better
    HARP1ClusterMergeInfo another = (HARP1ClusterMergeInfo) obj;
    if (this.selectedAttrCount > another.selectedAttrCount) {
      return -1;
    }
    else if (this.selectedAttrCount < another.selectedAttrCount) {
      return 1;
    }
    return super.extraCompareTo(obj);
  }

}
