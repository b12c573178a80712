package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.BitSet;

/**
 * A <code>SimilarityScore</code> making use of minus Euclidean distance between two records.
 *
 * In this class, <code>getDist</code> was the true distance calculating method while <code>getSim</code>
 * simply returns the negative value of <code>getDist</code>.
 */
public class EuclideanScore extends SimilarityScore
{
  /**
   * Creates a new instance of <code>EuclideanScore</code> based on the supplied <code>DatasetInfo</code>
   *
   * @param dataInfo The <code>DatasetInfo</code> object containing the meta-data of the dataset
   * @throws SimilarityScoreInstantiationException <code>EuclideanScore</code> cannot handle the data as
   * represented in <code>dataInfo</code>
   */
  public EuclideanScore (final DatasetInfo dataInfo) throws SimilarityScoreInstantiationException
  {
    super (dataInfo);
  }

  /**
   * Returns <code>true</code> to indicates that categorical attributes are
   * acceptable to this <code>SimilarityScore</code>
   *
   * @return Whether categorical attributes are acceptable to this <code>SimilarityScore</code>.
   */
  public boolean acceptCatAttr ()
  {
    return true;
  }

  /**
   * Returns <code>true</code> to indicates that numerical attributes are
   * acceptable to this <code>SimilarityScore</code>
   *
   * @return Whether numerical attributes are acceptable to this <code>SimilarityScore</code>.
   */
  public boolean acceptNumAttr ()
  {
    return true;
  }

  /**
   * Returns the maximum distance attainable between any 2 records.
   *
   * @return <code>Float.NaN</code>.
   */
  public float getMaxDist ()
  {
    // Numerical differences have no bound here, so NaN stands for no finite maximum.
    return Float.NaN;
  }

  /**
   * Returns the minimum distance attainable between any 2 records.
   *
   * @return 0.
   */
  public float getMinDist ()
  {
    return 0;
  }

  /**
   * Returns the maximum similarity attainable between any 2 records.
   *
   * @return 0.
   */
  public float getMaxSim ()
  {
    // Similarity is the negated distance and distance is never negative, so 0 is the highest
    // similarity.
    return 0;
  }

  /**
   * Returns the minimum similarity attainable between any 2 records.
   *
   * @return <code>Float.NaN</code>.
   */
  public float getMinSim ()
  {
    // -1 * NaN is still NaN, meaning no finite minimum, mirroring getMaxDist.
    return -1 * Float.NaN;
  }

  /**
   * Gets the distance difference between two values of the same attribute.
   *
   * It is caller's responsibility to ensure the two values are two different values of the
   * same attribute.
   *
   * @param recordA One of the record containing the attribute value being compare
   * @param recordB The other record containing the attribute value being compare
   * @param attrIndex Index of the attribute being compared
   * @return The distance between the two values.
   */
  public float getAttrValDist (Record recordA, Record recordB, int attrIndex)
  {
    // A missing value on either side makes this attribute's distance undefined. Callers skip NaN
    // attributes.
    if (recordA.hasMissValue (attrIndex) || recordB.hasMissValue (attrIndex))
    {
      return Float.NaN;
    }

    // check if the attribute is categorical
    if (dataInfo.getAttrType (attrIndex).equals (AttributeType.CAT_TYPE))
    {
      // Calculate the attribute value distance
      if (recordA.getCatAttrDomainIndex (attrIndex) == recordB.getCatAttrDomainIndex (attrIndex))
      {
        // Domain indexes are compared only for equality. A match gives 0 and any mismatch gives 1.
        return 0f;
      }
      else
      {
        return 1f;
      }
    }
    else
    {
      // Signed difference. Callers square it, so the order of recordA and recordB does not affect
      // the distance.
      return recordA.getNumAttrValue (attrIndex) - recordB.getNumAttrValue (attrIndex);
    }
  }

  /**
   *  Calculate the average distance between a <code>Cluster</code> and a <code>Record</code>,
   *  skipping records whose distance is undefined.
   *
   * @param cluster The <code>Cluster</code> at the other end of this distance.
   * @param record The <code>Record</code> at the other end of this distance.
   * @return The average distance between <code>cluster</code> and <code>record</code>.
   */
  public float getAvgDist (final Cluster cluster, final Record record)
  {
    // NaN distances are left out of sum and count. An empty cluster, or one where every distance
    // is NaN, gives 0.0/0, which is NaN rather than an exception.
    int count = 0;
    double distSum = 0;
    float dist = 0;
    final int recordCount = cluster.getRecordCount ();
    for (int i = 0; i < recordCount; i++)
    {
      dist = getDist (cluster.getRecord (i), record);

      if (!Float.isNaN (dist))
      {
        count++;
        distSum += dist;
      }
    }

    dist = (float) (distSum / count);
    return dist;
  }

  /**
   * Computes the distance between two records represented as two arrays of numerical attribute values.
   *
   * @param recordAVal1 The first record, represented as an array of numerical attribute values.
   * @param recordAVal2 The second record, represented as an array of numerical attribute values.
   * @return root of the mean squared difference over the attributes valid in both records,
   * <code>Float.NaN</code> when there is no such attribute.
   */
  public float getDist (final float[] recordAVal1, final float[] recordAVal2)
  {
    // The length comes from the first array only. recordAVal2 must be at least as long.
    final int attrCount = recordAVal1.length;
    float dist = 0;
    float squareSum = 0;
    float attrDiff = 0;
    int count = 0;

    for (int i = 0; i < attrCount; i++)
    {
      if (Float.isNaN (recordAVal1[i]) || Float.isNaN (recordAVal2[i]))
      {
        // NaN marks the attribute as skipped, so the sum and count below ignore it.
        attrDiff = Float.NaN;
      }
      else
      {
        attrDiff = recordAVal1[i] - recordAVal2[i];
      }

      if (!Float.isNaN (attrDiff))
      {
        squareSum += attrDiff * attrDiff;
        count++;
      }
    }

    if (count == 0)
    {
      return Float.NaN;
    }
    else
    {
      // Dividing by count gives the root mean square, so pairs compared on fewer attributes are
      // not made closer just by having fewer terms. Example: differences 3 and 4 give sqrt(25 / 2)
      // ≈ 3.54.
      dist = (float) Math.pow (squareSum / count, 0.5);
      return dist;
    }
  }

  /**
   * Computes the distance between two records.
   *
   * @param recordA The first record.
   * @param recordB The second record.
   * @return root of the mean squared attribute distance over the attributes valid in both records,
   * <code>Float.NaN</code> when there is no such attribute.
   */
  public float getDist (final Record recordA, final Record recordB)
  {
    return getDist (recordA, recordB, allAttrsSelected);
  }

  /**
   * Computes the distance between two records based on only the attributes specified.
   *
   * @param recordA The first record.
   * @param recordB The second record.
   * @param attrSelected The subset of attributes to be considered during distance calculation.
   * @return root of the mean squared attribute distance over the selected attributes valid in both
   * records, <code>Float.NaN</code> when there is no such attribute.
   */
  public float getDist (final Record recordA, final Record recordB, final BitSet attrSelected)
  {
    final int attrCount = dataInfo.getAttrCount ();
    float dist = 0;
    float squareSum = 0;
    float attributeValDist = 0;
    int count = 0;

    // This is a reference comparison. Only the shared allAttrsSelected object skips the bit test.
    // An equal but distinct BitSet gets the same result through the second loop.
    if (attrSelected == allAttrsSelected)
    {
      for (int i = 0; i < attrCount; i++)
      {
        attributeValDist = getAttrValDist (recordA, recordB, i);

        if (!Float.isNaN (attributeValDist))
        {
          squareSum += attributeValDist * attributeValDist;
          count++;
        }
      }
    }
    else
    {
      for (int i = 0; i < attrCount; i++)
      {
        if (attrSelected.get (i))
        {
          attributeValDist = getAttrValDist (recordA, recordB, i);

          if (!Float.isNaN (attributeValDist))
          {
            squareSum += attributeValDist * attributeValDist;
            count++;
          }
        }
      }
    }

    // NaN when no selected attribute is valid in both records.
    if (count == 0)
    {
      return Float.NaN;
    }
    else
    {
      // Each categorical mismatch adds 1 to squareSum. Differing in one of four categorical
      // attributes gives sqrt(1 / 4) = 0.5.
      dist = (float) Math.pow (squareSum / count, 0.5);
      return dist;
    }
  }

  /**
   * Computes the distance between two clusters.
   *
   * @param clusterA The first cluster.
   * @param clusterB The second cluster.
   * @param linkType Type of cluster-cluster distance to calculate.
   * 'S' stands for single-link, 'C' stands for complete-link,
   * 'N' stands for centroid-link, 'A' stands for average-link.
   * @return distance between the two clusters, 0 when clusterA or clusterB is empty.
   */
  public float getDist (final Cluster clusterA, final Cluster clusterB, final char linkType)
  {
    return getDist (clusterA, clusterB, linkType, allAttrsSelected);
  }

  /**
   * Computes the distance between two clusters based on only the attributes specified.
   *
   * @param clusterA The first cluster.
   * @param clusterB The second cluster.
   * @param linkType Type of cluster-cluster distance to calculate.
   * 'S' stands for single-link, 'C' stands for complete-link,
   * 'N' stands for centroid-link, 'A' stands for average-link.
   * @param attrSelected The subset of attributes to be considered during distance calculation.
   * @return distance between the two clusters, 0 when clusterA or clusterB is empty.
   */
  public float getDist (final Cluster clusterA, final Cluster clusterB, final char linkType, final BitSet attrSelected)
  {
    double dist = 0;
    final int countA = clusterA.getRecordCount ();
    final int countB = clusterB.getRecordCount ();

    // An empty cluster yields distance 0, the same as identical records. It is checked before
    // linkType, so an unknown type does not throw here.
    if (countA == 0 || countB == 0)
    {
      return 0;
    }

    if (linkType == 'S')
    {
      // Single-link keeps the smallest defined pair distance. If the sentinel survives, every pair
      // was NaN.
      float minDist = Float.MAX_VALUE;

      for (int i = 0; i < countA; i++)
      {
        for (int j = 0; j < countB; j++)
        {
          float curDist = getDist (clusterA.getRecord (i), clusterB.getRecord (j), attrSelected);

          if (!Float.isNaN (curDist))
          {
            if (curDist < minDist)
            {
              minDist = curDist;
            }
          }
        }
      }

      if (minDist == Float.MAX_VALUE)
      {
        dist = Float.NaN;
      }
      else
      {
        dist = minDist;
      }
    }

    else if (linkType == 'C')
    {
      // Complete-link keeps the largest defined pair distance. The negative sentinel marks that no
      // pair was defined.
      float maxDist = -1 * Float.MAX_VALUE;

      for (int i = 0; i < countA; i++)
      {
        for (int j = 0; j < countB; j++)
        {
          float curDist = getDist (clusterA.getRecord (i), clusterB.getRecord (j), attrSelected);

          if (!Float.isNaN (curDist))
          {
            if (curDist > maxDist)
            {
              maxDist = curDist;
            }
          }
        }
      }

      if (maxDist == -1 * Float.MAX_VALUE)
      {
        dist = Float.NaN;
      }
      else
      {
        dist = maxDist;
      }
    }

    else if (linkType == 'A')
    {
      // Average-link divides only by pairs with a defined distance. NaN pairs do not enlarge the
      // divisor.
      int count = 0;
      double sumDist = 0;

      for (int i = 0; i < countA; i++)
      {
        for (int j = 0; j < countB; j++)
        {
          float curDist = getDist (clusterA.getRecord (i), clusterB.getRecord (j), attrSelected);

          if (!Float.isNaN (curDist))
          {
            sumDist += curDist;
            count++;
          }
        }
      }

      if (count == 0)
      {
        dist = Float.NaN;
      }
      else
      {
        dist = sumDist / count;
      }

    }
    else if (linkType == 'N')
    {
      // Compares the two centroids with the record overload, so its NaN rule applies unchanged.
      dist = getDist (clusterA.getCentroid (), clusterB.getCentroid (), attrSelected);
    }
    else
    {
      // An unknown link type throws the unchecked IllegalArgumentException, not
      // InvalidLinkTypeException.
      throw new IllegalArgumentException ("Invalid link type: " + linkType);
    }

    return (float) dist;
  }

  /**
   * Computes the similarity between two records represented as two arrays of numerical attribute values.
   *
   * @param recordAVal1 The first record, represented as an array of numerical attribute values.
   * @param recordAVal2 The second record, represented as an array of numerical attribute values.
   * @return the negated distance between the two records.
   */
  public float getSim (final float[] recordAVal1, final float[] recordAVal2)
  {
    // Negation makes larger mean more similar. Distance 3.54 becomes -3.54, and NaN stays NaN.
    return -1f * this.getDist (recordAVal1, recordAVal2);
  }

  /**
   * Computes the similarity between two records.
   *
   * @param recordA The first record.
   * @param recordB The second record.
   * @return the negated distance between the two records.
   */
  public float getSim (final Record recordA, final Record recordB)
  {
    return -1f * this.getDist (recordA, recordB, allAttrsSelected);
  }

  /**
   * Computes the similarity between two records based on only the attributes specified.
   *
   * @param recordA The first record.
   * @param recordB The second record.
   * @param attrSelected The subset of attributes to be considered during similarity calculation.
   * @return the negated distance between the two records on attrSelected.
   */
  public float getSim (final Record recordA, final Record recordB, final BitSet attrSelected)
  {
    return -1f * this.getDist (recordA, recordB, attrSelected);
  }

  /**
   * Computes the similarity between two clusters
   *
   * @param clusterA The first cluster.
   * @param clusterB The second cluster.
   * @param linkType Type of cluster-cluster similarity to calculate.
   * 'S' stands for single-link, 'C' stands for complete-link,
   * 'N' stands for centroid-link, 'A' stands for average-link.
   * @return the negated distance between the two clusters.
   */
  public float getSim (final Cluster clusterA, final Cluster clusterB, final char linkType)
  {
    // An empty cluster gives distance 0, so the similarity is -0.0f, which compares equal to 0.
    return -1f * this.getDist (clusterA, clusterB, linkType, allAttrsSelected);
  }

  /**
   * Computes the similarity between two clusters based on only the attributes specified.
   *
   * @param clusterA The first cluster.
   * @param clusterB The second cluster.
   * @param linkType Type of cluster-cluster similarity to calculate.
   * 'S' stands for single-link, 'C' stands for complete-link,
   * 'N' stands for centroid-link, 'A' stands for average-link.
   * @param attrSelected The subset of attributes to be considered during similarity calculation.
   * @return the negated distance between the two clusters.
   */
  public float getSim (final Cluster clusterA, final Cluster clusterB, final char linkType, final BitSet attrSelected)
  {
    return -1f * this.getDist (clusterA, clusterB, linkType, attrSelected);
  }
}
