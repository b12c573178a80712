package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.ArrayList;
import java.util.BitSet;

/**
 * The base class for clusters in hierachical clustering.
 * A hierachical cluster contains also information on dendrogram,
 * such as parent and child nodes.
 */
public abstract class HierarchicalCluster
    extends Cluster {
  /** Left child node at the previous merge (smaller or equal to the right node,
      if any) */
  protected HierarchicalCluster childNode1 = null;
  /** Right child node at the previous merge (larger or equal to the left node,
      if any) */
  protected HierarchicalCluster childNode2 = null;
  /** Parent node at the next merge, if any */
  protected HierarchicalCluster parentNode = null;
  /** Value for merging the two child nodes */
  protected float mergeScore = -1f;
  /** Index of the cluster in the cluster list,
      that is allClusters inside the class HARP */
  protected int treeClusterListIndex = -1;


  /**
    Constructor for initial cluster.
    @param dataInfo information of the dataset
    @param centroid the centroid of the cluster which has just been created
    @param treeClusterListIndex the index in the ClusterList
      (allClusters) inside the class
      HARP. It is -1 to signify that it is a non-null cluster. If
      it is not -1, the error is 100%
  */
  public HierarchicalCluster(DatasetInfo dataInfo,
                                 Record centroid,
                                 int treeClusterListIndex) {
    // A single-record cluster: every attribute is selected and the record itself serves as
    // centroid.
    super(dataInfo);
    int attrCount = this.dataInfo.getAttrCount();

    //-- initialize new cluster: no child nodes, etc., available
    recordList = new ArrayList(1);
    recordList.add(centroid);
    //attrStatList and classStat are already initialized
    //since they must not be "null", they are
    //initialized as non-null in the first place.
    selectedAttrs = new BitSet(attrCount);
    selectedAttrs.set(0, attrCount); //all selected
    for (int i = 0; i < attrCount; i++) { //set statistics
      attrStatList[i].addData(centroid, i);
    }
    classStat.addData(centroid);
    this.centroid = centroid;
    this.treeClusterListIndex = treeClusterListIndex;
  }


  /**
    Constructor for initial cluster.
    @param dataInfo information of the dataset
    @param recordList the list of records that have been clustered
    @param treeClusterListIndex the index in the ClusterList
      (allClusters) inside the class
      HARP. It is -1 to signify that it is a non-null cluster. If
      it is not -1, the error is 100%
  */
  public HierarchicalCluster(DatasetInfo dataInfo, ArrayList recordList,
                                 int treeClusterListIndex) {
    // The given list is stored by reference, so later changes to it by the caller are visible in
    // this cluster.
    super(dataInfo);
    int attrCount = this.dataInfo.getAttrCount();

    //-- initialize new cluster: no child nodes, etc., available
    this.recordList = recordList;
    //attrStatList and classStat are already initialized
    //since they must not be "null", they are
    //initialized as non-null in the first place.
    selectedAttrs = new BitSet(attrCount);
    selectedAttrs.set(0, attrCount); //all selected
    int recordCount = recordList.size();
    for (int i = 0; i < recordCount; i++) { //set statistics
      Record record = (Record) recordList.get(i);
      for (int j = 0; j < attrCount; j++) {
        attrStatList[j].addData(record, j);
      }
      classStat.addData(record);
    }
    // This runs only after every record has been added to the statistics.
    centroid = getCentroid();
    this.treeClusterListIndex = treeClusterListIndex;
  }


  /**
    Constructor for creating the cluster using another cluster
    @param source the source cluster
  */
  public HierarchicalCluster(Cluster source) {
    // Dendrogram links are copied by reference, so the copy shares child and parent nodes.
    // treeClusterListIndex is not copied and stays at -1.
    super(source); //whether the cluster is a HierarchicalCluster is resolved inside
    if (source instanceof HierarchicalCluster) {
      HierarchicalCluster clusterSrc = (HierarchicalCluster) source;
      childNode1 = clusterSrc.childNode1;
      childNode2 = clusterSrc.childNode2;
      parentNode = clusterSrc.parentNode;
      mergeScore = clusterSrc.mergeScore;
    }
  }


  /**
    @return the first child node
  */
  public HierarchicalCluster getChildNode1() {
    return childNode1;
  }


  /**
    @return the second child node
  */
  public HierarchicalCluster getChildNode2() {
    return childNode2;
  }


  /**
    @return the parent node
  */
  public HierarchicalCluster getParentNode() {
    return parentNode;
  }


  /**
    @return the merge score
  */
  public float getMergeScore() {
    return mergeScore;
  }


  /**
    @return the tree cluster list index
  */
  public int getTreeClusterListIndex() {
    return treeClusterListIndex;
  }


  /**
    Merge the current with another cluster
    @param destCluster cluster to be merged
    @param mergeScore score of the merging
    @param treeClusterListIndex index int treeClusterList
    @return the newly merged cluster
  */
  public HierarchicalCluster merge(HierarchicalCluster destCluster,
                                   float mergeScore, int treeClusterListIndex) {
    //--- create a new cluster as a copy of the current one
    HierarchicalCluster newCluster = (HierarchicalCluster) this.clone();
    //-- copy records from the other merging cluster
    newCluster.recordList.addAll(destCluster.recordList);
    //-- set cluster statistics
    int attrCount = dataInfo.getAttrCount();
    // The other cluster's statistics are folded in, so the merged statistics cover both record
    // sets without rescanning records.
    for (int i = 0; i < attrCount; i++) { //set statistics
      newCluster.attrStatList[i].addData(destCluster.attrStatList[i]);
    }
    newCluster.classStat.addData(destCluster.classStat);

    //-- centroid could not be calculated simply from the modes or average
    //   values of the current merging clusters.
    newCluster.centroid = null;

    //-- create dendrogram displaying merging information
    this.parentNode = newCluster;
    // Both merged clusters now point to the new node as parent. The original clusters are changed
    // here, not only the copy.
    destCluster.parentNode = newCluster;
    newCluster.childNode1 = this;
    newCluster.childNode2 = destCluster;
    // The clone copied this cluster's earlier parentNode; clearing it makes the new cluster a
    // root.
    newCluster.parentNode = null;
    newCluster.mergeScore = mergeScore;
    newCluster.treeClusterListIndex = treeClusterListIndex;

    return newCluster;
  }


  /**
    Set the list of records
  */
  public void setRecordList(ArrayList recordList) {
    // Only the list is replaced. attrStatList and classStat are not recomputed here.
    this.recordList = recordList;
  }


  /**
    Set the tree cluster list index
  */
  public void setVariables(int treeClusterListIndex) {
    this.treeClusterListIndex = treeClusterListIndex;
  }

}
