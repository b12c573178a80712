/*
 * Describes a clustering algorithm: its name, a free-text description, a type label, three
 * capability flags and its parameter descriptions. It can be built in one call with the full
 * constructor, or empty and then filled through the setters. Getters return the stored references
 * directly, so the parameter array a caller receives is the one held here.
 */
package hk.calvonor.csis.biosphere.algorithm;

import java.io.Serializable;

public class ClusteringAlgorithmMetaData implements Serializable {
  protected String algoName = null;
  protected String algoDesc = null;
  protected String algoType = null;
  /**
   * The three flags record whether the algorithm handles outliers, yields disjoint clusters and
   * yields subspace clusters.
   */
  protected boolean outlierHandling = false;
  protected boolean disjointClusters = false;
  protected boolean subspaceClusters = false;
  protected ClusteringAlgorithmParamMetaData[] paramMetaDataArray = null;

  /**
   * Leaves the strings and the array null and all flags false until the setters run.
   */
  public ClusteringAlgorithmMetaData() {}

  /**
   * Argument order matters, because the three booleans follow the type label. CLARANS, for
   * example, passes "Partitional (k-medoid)" followed by false, true, false.
   */
  public ClusteringAlgorithmMetaData(String algoName, String algoDesc,
                                     String algoType, boolean outlierHandling,
                                     boolean disjointClusters,
                                     boolean subspaceClusters,
                                     ClusteringAlgorithmParamMetaData[] paramMetaDataArray) {
    this.algoName = algoName;
    this.algoDesc = algoDesc;
    this.algoType = algoType;
    this.outlierHandling = outlierHandling;
    this.disjointClusters = disjointClusters;
    this.subspaceClusters = subspaceClusters;
    this.paramMetaDataArray = paramMetaDataArray;
  }

  public String getAlgoName() {
    return algoName;
  }

  public String getAlgoDesc() {
    return algoDesc;
  }

  public String getAlgoType() {
    return algoType;
  }

  public boolean isOutlierHandling() {
    return outlierHandling;
  }

  public boolean isDisjointClusters() {
    return disjointClusters;
  }

  public boolean isSubspaceClusters() {
    return subspaceClusters;
  }

  /**
   * Returns the stored array itself, so changing its elements changes this meta data.
   */
  public ClusteringAlgorithmParamMetaData[] getParamMetaDataArray() {
    return paramMetaDataArray;
  }

  public void setAlgoName(String algoName) {
    this.algoName = algoName;
  }

  public void setAlgoDesc(String algoDesc) {
    this.algoDesc = algoDesc;
  }

  public void setAlgoType(String algoType) {
    this.algoType = algoType;
  }

  public void setOutlierHandling(boolean outlierHandling) {
    this.outlierHandling = outlierHandling;
  }

  public void setDisjointClusters(boolean disjointClusters) {
    this.disjointClusters = disjointClusters;
  }

  public void setSubspaceClusters(boolean subspaceClusters) {
    this.subspaceClusters = subspaceClusters;
  }

  public void setParamMetaDataArray(ClusteringAlgorithmParamMetaData[] paramMetaDataArray) {
    this.paramMetaDataArray = paramMetaDataArray;
  }
}
