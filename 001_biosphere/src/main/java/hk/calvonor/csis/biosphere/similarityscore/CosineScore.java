package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.BitSet;

/**
A <code>SimilarityScore</code> for measuring the difference between two records
based on cosine similarity.
*/
public class CosineScore extends SimilarityScore
{
    /**
     * Distance is 1 - similarity, so the distance bounds mirror the similarity bounds.
     */
    protected final static float MIN_DIST = 0;
    protected final static float MAX_DIST = 1;
    protected final static float MIN_SIM = 0;
    protected final static float MAX_SIM = 1;

    /**
    Creates a new instance of <code>CosineScore</code> based on the supplied
    <code>DatasetInfo</code>

    @param dataInfo The <code>DatasetInfo</code> object containing the meta-data of
    the dataset

    @throws SimilarityScoreInstantiationException <code>CosineScore</code> cannot
    handle the data as represented in <code>dataInfo</code>
    */
    public CosineScore (DatasetInfo dataInfo) throws SimilarityScoreInstantiationException
    {
        super(dataInfo);
    }

    /**
    Returns <code>false</code> to indicate that categorical attributes are not
    acceptable to this <code>SimilarityScore</code>

    @return Whether categorical attributes are acceptable to this
    <code>SimilarityScore</code>.
    */
    public boolean acceptCatAttr () {return false;}

    /**
    Returns <code>true</code> to indicates that numerical attributes are
    acceptable to this <code>SimilarityScore</code>

    @return Whether numerical attributes are acceptable to this
    <code>SimilarityScore</code>.
    */
    public boolean acceptNumAttr () {return true;}

    /**
    Returns the maximum distance attainable between any 2 records.

    @return 1.
    */
    public float getMaxDist () {return MAX_DIST;}

    /**
    Returns the minimum distance attainable between any 2 records.

    @return 0.
    */
    public float getMinDist () {return MIN_DIST;}

    /**
    Returns the maximum similarity attainable between any 2 records.

    @return 1.
    */
    public float getMaxSim () {return MAX_SIM;}

    /**
    Returns the minimum similarity attainable between any 2 records.

    @return 0.
    */
    public float getMinSim () {return MIN_SIM;}

    /**
    Calculates the average distance between a <code>Cluster</code> and a
    <code>Record</code>, skipping records whose distance is undefined.

    @param cluster The <code>Cluster</code> at the other end of this distance.
    @param record The <code>Record</code> at the other end of this distance.

    @return The average distance between <code>cluster</code> and
    <code>record</code>.
    */
    public float getAvgDist (Cluster cluster, Record record)
    {
        // Records whose distance is NaN are left out of both sum and count. An empty cluster, or
        // one where every distance is NaN, gives 0.0/0, which is NaN rather than an exception.
        int count = 0;
        float dist = 0;
        double distSum = 0;
        int recordCount = cluster.getRecordCount ();
        for (int i = 0; i < recordCount; i++)
        {
            dist = getDist (cluster.getRecord(i), record);
            if (!Float.isNaN(dist))
            {
                count++;
                distSum += dist;
            }
        }

        dist = (float) (distSum / count);
        return dist;
    }

    /**
    Computes the distance between two records represented as two arrays of
    numerical attribute values. Note that cyclic attributes should have been
    transformed before calling this method.

    @param recordAVal1 The first record, represented as an array of numerical
    attribute values.
    @param recordAVal2 The second record, represented as an array of numerical
    attribute values.

    @return distance between the two records (1.0-getSim(recordAVal1, recordAVal2)).
    */
    public float getDist (float[] recordAVal1, float[] recordAVal2)
    {
        // A NaN similarity, meaning no attribute is valid in both records, gives a NaN distance.
        // The zero dot product case gives distance 1.
        return 1 - getSim (recordAVal1, recordAVal2);
    }

    /**
    Computes the distance between two records.

    @param recordA The first record.
    @param recordB The second record.

    @return distance between the two records (1.0-getSim(recordA, recordB)).
    */
    public float getDist (Record recordA, Record recordB)
    {
        return 1 - getSim (recordA, recordB, allAttrsSelected);
    }

    /**
    Computes the distance between two records based on only the attributes
    specified

    @param recordA The first record.
    @param recordB The second record.
    @param attrSelected The subset of attributes to be considered during distance
    calculation.

    @return distance between the two records (1.0-getSim(recordA, recordB)).
    */
    @Override
    public float getDist (Record recordA, Record recordB, BitSet attrSelected)
    {
        return 1 - getSim (recordA, recordB, attrSelected);
    }

    /**
    Computes the distance between two clusters

    @param clusterA The first cluster.
    @param clusterB The second cluster.
    @param linkType Type of cluster-cluster distance to calculate. 'S' stands for
    single-link, 'C' stands for complete-link, 'N' stands for centroid-link, 'A'
    stands for average-link.

    @return distance between the two clusters, 1 when clusterA or clusterB is
    empty.
    */
    public float getDist (Cluster clusterA, Cluster clusterB, char linkType)
    {
        // An empty cluster gives similarity 0 and so distance 1.
        return 1 - getSim (clusterA, clusterB, linkType, allAttrsSelected);
    }

    /**
    Computes the distance between two clusters based on only the attributes
    specified

    @param clusterA The first cluster.
    @param clusterB The second cluster.
    @param linkType Type of cluster-cluster distance to calculate. 'S' stands for
    single-link, 'C' stands for complete-link, 'N' stands for centroid-link, 'A'
    stands for average-link.
    @param attrSelected The subset of attributes to be considered during distance
    calculation.

    @return distance between the two clusters, 1 when clusterA or clusterB is
    empty.
    */
    @Override
    public float getDist (Cluster clusterA, Cluster clusterB, char linkType, BitSet attrSelected)
    {
        return 1 - getSim (clusterA, clusterB, linkType, attrSelected);
    }


    /**
    Computes the similarity between two records represented as two arrays of
    numerical attribute values.

    @param recordAVal1 The first record, represented as an array of numerical
    attribute values.
    @param recordAVal2 The second record, represented as an array of numerical
    attribute values.

    @return the absolute cosine similarity between the two records, a value
    between 0.0 to 1.0. 0.0 when the dot product of the two records is zero,
    <code>Float.NaN</code> when no attribute has a valid value in both records.
    */
    public float getSim (float[] recordAVal1, float[] recordAVal2)
    {
        float value1 = 0;
        float value2 = 0;
        float dotProduct = 0;
        float lengthRecordA = 0;
        float lengthRecordB = 0;
        float sim = 0;

        int count = 0;
        // The length comes from the first array only. recordAVal2 must be at least as long, or
        // indexing throws ArrayIndexOutOfBoundsException.
        int attrCount = recordAVal1.length;
        for (int i=0; i<attrCount; i++)
        {
            // An attribute that is NaN in either array is dropped from the dot product and from
            // both lengths, so the records are compared only on the attributes they share.
            if (Float.isNaN(recordAVal1[i]) || Float.isNaN(recordAVal2[i]))
            {
            }
            else
            {
                value1 = recordAVal1[i];
                value2 = recordAVal2[i];
                count++;
                lengthRecordA += value1 * value1;
                lengthRecordB += value2 * value2;
                dotProduct += value1 * value2;
            }
        }

        // With no shared attribute there is nothing to compare, so the result is undefined rather
        // than 0.
        if (count == 0)
        {
            return Float.NaN;
        }

        // Checked before the division. When either record is all zeros on the shared attributes
        // its length is 0, and the division would be 0/0. Orthogonal records such as (1, 0) and
        // (0, 1) also land here and get 0.
        if (dotProduct == 0)
        {
            return 0;
        }

        // Math.abs makes opposite directions count as similar, so (1, 2) and (-1, -2) give 1.
        // Example: (3, 4) and (4, 3) give 24 / (5 * 5) = 0.96, which is distance 0.04.
        sim = (float)(Math.abs(dotProduct) / (Math.pow(lengthRecordA, 0.5) * Math.pow(lengthRecordB, 0.5)));

        if (sim < 0)
        {
            sim = 0;
        }

        // Float rounding can push the ratio just above 1 for parallel vectors, so it is clamped to
        // 1.
        if (sim > 1)
        {
            sim = 1f;
        }

        return sim;
    }

    /**
    Computes the similarity between two records.

    @param recordA The first record.
    @param recordB The second record.

    @return the absolute cosine similarity between the two records, a value
    between 0.0 to 1.0. 0.0 when the dot product of the two records is zero,
    <code>Float.NaN</code> when no attribute has a valid value in both records.
    */
    public float getSim (Record recordA, Record recordB)
    {
        return getSim (recordA, recordB, allAttrsSelected);
    }

    /**
    Computes the similarity between two records based on only the attributes
    specified

    @param recordA The first record.
    @param recordB The second record.
    @param attrSelected The subset of attributes to be considered during
    similarity calculation.

    @return the absolute cosine similarity between the two records, a value
    between 0.0 to 1.0. 0.0 when the dot product of the two records is zero,
    <code>Float.NaN</code> when no attribute in attrSelected has a valid value
    in both records.
    */
    public float getSim (Record recordA, Record recordB, BitSet attrSelected)
    {
        // Loops over every dataset attribute from dataInfo, so bits in attrSelected at or above
        // getAttrCount are ignored.
        int attrCount = dataInfo.getAttrCount ();
        float att1Val = 0;
        float att2Val = 0;
        float dotProduct = 0;
        float lengthRecordA = 0;
        float lengthRecordB = 0;
        float sim = 0;
        int count = 0;

        // This is a reference comparison. Only the shared allAttrsSelected object takes the loop
        // that skips the bit test. An equal but distinct BitSet takes the second loop and gets the
        // same result.
        if (attrSelected == allAttrsSelected)
        {
            for (int i=0; i<attrCount; i++)
            {
                // A missing value in either record removes that attribute from all three sums, as
                // NaN does in the array overload.
                if (recordA.hasMissValue (i) || recordB.hasMissValue(i))
                {
                    continue;
                }
                else
                {
                    att1Val = recordA.getNumAttrValue(i);
                    att2Val = recordB.getNumAttrValue (i);
                    count++;
                    lengthRecordA += att1Val * att1Val;
                    lengthRecordB += att2Val * att2Val;
                    dotProduct += att1Val * att2Val;
                }
            }
        }
        else
        {
            for (int i=0; i<attrCount; i++)
            {
                if (attrSelected.get (i) && !recordA.hasMissValue (i) && !recordB.hasMissValue(i))
                {
                    att1Val = recordA.getNumAttrValue (i);
                    att2Val = recordB.getNumAttrValue (i);
                    count++;
                    lengthRecordA += att1Val * att1Val;
                    lengthRecordB += att2Val * att2Val;
                    dotProduct += att1Val * att2Val;
                }
            }
        }

        if (count == 0)
        {
            return Float.NaN;
        }

        if (dotProduct == 0)
        {
            return 0;
        }

        sim = (float)(Math.abs(dotProduct) / (Math.pow(lengthRecordA, 0.5) * Math.pow(lengthRecordB, 0.5)));

        if (sim < 0)
        {
            sim = 0;
        }

        if (sim > 1)
        {
            sim = 1f;
        }

        return sim;
    }

    /**
    Computes the similarity between two clusters

    @param clusterA The first cluster.
    @param clusterB The second cluster.
    @param linkType Type of cluster-cluster similarity to calculate. 'S' stands
    for single-link, 'C' stands for complete-link, 'N' stands for centroid-link,
    'A' stands for average-link.

    @return similarity between the two clusters, a value between 0.0 to 1.0,
    0 when clusterA or clusterB is empty.
    */
    public float getSim (Cluster clusterA, Cluster clusterB, char linkType)
    {
        return getSim (clusterA, clusterB, linkType, allAttrsSelected);
    }

    /**
    Computes the similarity between two clusters based on only the attributes
    specified

    @param clusterA The first cluster.
    @param clusterB The second cluster.
    @param linkType Type of cluster-cluster similarity to calculate. 'S' stands
    for single-link, 'C' stands for complete-link, 'N' stands for centroid-link,
    'A' stands for average-link.
    @param attrSelected The subset of attributes to be considered during
    similarity calculation.

    @return similarity between the two clusters, a value between 0.0 to 1.0,
    0 when clusterA or clusterB is empty.
    */
    public float getSim (Cluster clusterA, Cluster clusterB, char linkType, BitSet attrSelected)
    {
        double sim = 0;
        int countA = clusterA.getRecordCount();
        int countB = clusterB.getRecordCount();

        // Checked before linkType, so an empty cluster returns 0 even for an unknown link type
        // instead of throwing.
        if (countA == 0 || countB == 0)
        {
            return 0;
        }

        switch (linkType)
        {
            case 'S':
            {
                // A sentinel below any real similarity. If it survives the loops, no pair had a
                // defined similarity and the result is NaN.
                float maxSim = -1*Float.MAX_VALUE;
                for (int i=0; i<countA; i++)
                {
                    for (int j=0; j<countB; j++)
                    {
                        // Single-link keeps the highest pair similarity and skips NaN pairs.
                        float curSim = getSim (clusterA.getRecord(i), clusterB.getRecord(j), attrSelected);
                        if (!Float.isNaN(curSim))
                        {
                            if (curSim > maxSim)
                            {
                                maxSim = curSim;
                            }
                        }
                    }
                }

                if (maxSim == -1*Float.MAX_VALUE)
                {
                    sim = Float.NaN;
                }
                else
                {
                    sim = maxSim;
                }
                break;
            }

            case 'C':
            {
                // Complete-link keeps the lowest pair similarity. MAX_VALUE is the sentinel for no
                // defined pair.
                float minSim = Float.MAX_VALUE;
                for (int i=0; i<countA; i++)
                {
                    for (int j=0; j<countB; j++)
                    {
                        float curSim = getSim (clusterA.getRecord(i), clusterB.getRecord(j), attrSelected);
                        if (!Float.isNaN(curSim))
                        {
                            if (curSim < minSim)
                            {
                                minSim = curSim;
                            }
                        }
                    }
                }

                if (minSim == Float.MAX_VALUE)
                {
                    sim = Float.NaN;
                }
                else
                {
                    sim = minSim;
                }
                break;
            }

            case 'A':
            {
                // Declared long because countA * countB pairs can exceed the int range.
                long numberOfPairs = 0;
                double sumSim = 0;
                for (int i=0; i<countA; i++)
                {
                    for (int j=0; j<countB; j++)
                    {
                        float curSim = getSim (clusterA.getRecord(i), clusterB.getRecord(j), attrSelected);
                        if (!Float.isNaN(curSim))
                        {
                            sumSim += curSim;
                            numberOfPairs += 1;
                        }
                    }
                }

                if (numberOfPairs == 0)
                {
                    sim = Float.NaN;
                }
                else
                {
                    // Averages over defined pairs only. For example, pair values 0.9, 0.5 and NaN
                    // give 0.7.
                    sim = sumSim / numberOfPairs;
                }
                break;
            }

            case 'N':
            {
                // Compares the two centroids with the three-argument getSim, so its NaN and zero
                // dot product rules apply unchanged.
                sim = getSim (clusterA.getCentroid(), clusterB.getCentroid(), attrSelected);
                break;
            }

            default:
            {
                // An unknown link type throws the unchecked IllegalArgumentException, not
                // InvalidLinkTypeException.
                throw new IllegalArgumentException ("Invalid link type: " + linkType);
            }
        }

        return (float)sim;
    }
}
