/*
 * Declares an abstract SimilarityScore that adds operations for building and checking histograms
 * over numeric attribute statistics, computing relevance indexes from a cluster pair or from root
 * statistics, and comparing clusters using an extra float R, with every computation left to
 * subclasses.
 */
package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;

import java.util.BitSet;
import java.util.List;

/**
 * Abstract extension of SimilarityScore. Subclasses must supply the five operations below, and the
 * constructor only forwards dataInfo.
 */
public abstract class HARP1Score extends SimilarityScore
{
  public HARP1Score(DatasetInfo dataInfo) throws SimilarityScoreInstantiationException
  {
    super (dataInfo);
  }

  public abstract boolean checkHistogram(NumericAttributeStatistics attrStat,int x);
  public abstract float getRelevanceIndex(Cluster cl, Cluster dim, int k);
  public abstract float getRelevanceIndex(AttributeStatistics rootAttrStat, int k);
  /**
   * Sits beside the link-type cluster getSim overloads, taking a float R where they take a char
   * link type.
   */
  public abstract float getSim(Cluster clusterA, Cluster clusterB, float R, BitSet attrSelected);
  /**
   * Takes a raw List, so the element type is not checked at compile time.
   */
  public abstract void buildHistograms(List records);
}
