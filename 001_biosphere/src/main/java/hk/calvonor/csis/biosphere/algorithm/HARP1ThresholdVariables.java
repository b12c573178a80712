package hk.calvonor.csis.biosphere.algorithm;

/**
 * Read-only access to the current thresholds, which start at the given initial values.
 */
public class HARP1ThresholdVariables extends HARP1.ThresholdVariables {
  /**
    @param initMinRelevance initial real minimum relevance
    @param initMinAttrPerCluster initial real minimum no of attributes per cluster
   */
  public HARP1ThresholdVariables(float initMinRelevance,
                                    int initMinAttrPerCluster) {
    super(initMinRelevance, initMinAttrPerCluster);
  }

  public float getCurrMinRelevance() {
    return currMinRelevance;
  }

  public int getCurrMinAttrPerCluster() {
    return currMinAttrPerCluster;
  }
}
