package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.BitSet;

/**
A <code>SimilarityScore</code> for measuring the difference between two records
based on Absolute Pearson Correlation.

This <code>SimilarityScore</code> treats a decrease in the value of one variate
as similar (i.e. having little difference) as an increase in the value of the
same variate. In other words, if one variate is decreasing while the other is
increasing, the difference of these two variates would be low (i.e. the distance
is short). This is different from measuring the similarity based on PearsonScore
where if one variate is decreasing while the other is increasing, the difference
of these two variates would be large (i.e. the distance is far)
 */
public class AbsolutePearsonScore extends SimilarityScore
{
    /**
     * The score that does the work: Pearson with each record pair's value made absolute, so the
     * single, average and complete links combine absolute pair values. Every getSim here delegates
     * to it and only flips a negative result, so a NaN passes through unchanged because NaN < 0 is
     * false.
     */
    protected PearsonScore pearsonScore = null;

    /**
    Creates a new instance of <code>AbsolutePearsonScore</code> based on the
    supplied <code>DatasetInfo</code>

    @param dataInfo The <code>DatasetInfo</code> object containing the meta-data
    of the dataset

    @throws SimilarityScoreInstantiationException <code>AbsolutePearsonScore</code> cannot
    handle the data as represented in <code>dataInfo</code>
    */
    public AbsolutePearsonScore (DatasetInfo dataInfo) throws SimilarityScoreInstantiationException
    {
        super (dataInfo);
        // Built from the same dataInfo, so a SimilarityScoreInstantiationException from
        // PearsonScore also stops this score from being constructed.
        pearsonScore = new PearsonScore (dataInfo)
        {
            public float getSim (Record recordA, Record recordB, BitSet attrSelected)
            {
                return Math.abs (super.getSim (recordA, recordB, attrSelected));
            }
        };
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
    public float getMaxDist () {return 1;}

    /**
    Returns the minimum distance attainable between any 2 records.

    @return 0.
    */
    public float getMinDist () {return 0;}

    /**
    Returns the maximum similarity attainable between any 2 records.

    @return 1.
    */
    public float getMaxSim () {return 1;}

    /**
    Returns the minimum similarity attainable between any 2 records.

    @return 0.
    */
    public float getMinSim () {return 0;}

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
        // Records whose distance is NaN are left out of both the sum and the count. If the cluster
        // is empty or every distance is NaN, count stays 0 and distSum / count is 0.0/0, which
        // yields NaN rather than an exception.
        int count = 0;
        float dist = 0;
        // Summed in double so adding many float distances loses less precision before the single
        // cast back to float.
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
        // Distance is the complement of the absolute correlation. A correlation of -0.8 gives
        // similarity 0.8 and distance 0.2, the same as +0.8. A NaN similarity gives a NaN
        // distance.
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
        // Passes allAttrsSelected so the call reaches the BitSet overload of getSim.
        return 1 - getSim (recordA, recordB, allAttrsSelected);
    }

    /**
    Computes the distance between two records based on only the attributes
    specified

    @param recordA The first record.
    @param recordB The second record.
    @param attrSelected The subset of attributes to be considered during
    distance calculation.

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
    @param linkType Type of cluster-cluster distance to calculate. 'S' stands
    for single-link, 'C' stands for complete-link, 'N' stands for centroid-link,
    'A' stands for average-link.

    @return distance between the two clusters (1.0-getSim(clusterA, clusterB, linkType)).
    */
    public float getDist (Cluster clusterA, Cluster clusterB, char linkType)
    {
        return 1 - getSim (clusterA, clusterB, linkType, allAttrsSelected);
    }

    /**
    Computes the distance between two clusters based on only the attributes
    specified

    @param clusterA The first cluster.
    @param clusterB The second cluster.
    @param linkType Type of cluster-cluster distance to calculate. 'S' stands
    for single-link, 'C' stands for complete-link, 'N' stands for centroid-link,
    'A' stands for average-link.
    @param attrSelected The subset of attributes to be considered during
    distance calculation.

    @return distance between the two clusters (1.0-getSim(clusterA, clusterB, linkType, attrSelected)).
    */
    @Override
    public float getDist (Cluster clusterA, Cluster clusterB, char linkType, BitSet attrSelected)
    {
        return 1 - getSim (clusterA, clusterB, linkType, attrSelected);
    }


    /**
    Computes the similarity between two records represented as two arrays of
    numerical attribute values. Note that cyclic attributes should have been
    transformed before calling this method.

    @param recordAVal1 The first record, represented as an array of numerical
    attribute values.
    @param recordAVal2 The second record, represented as an array of numerical
    attribute values.

    @return the absolute value of the Pearson similarity between the two records.
    */
    public float getSim (float[] recordAVal1, float[] recordAVal2)
    {
        float sim = pearsonScore.getSim(recordAVal1, recordAVal2);
        // The sign flip yields |r|, which stays within getMinSim to getMaxSim, 0 to 1, as long as
        // the Pearson value lies in -1 to 1.
        if (sim < 0)
        {
            sim = sim * -1;
        }

        return sim;
    }

    /**
    Computes the similarity between two records.

    @param recordA The first record.
    @param recordB The second record.

    @return the absolute value of the Pearson similarity between the two records.
    */
    public float getSim (Record recordA, Record recordB)
    {
        // Goes straight to pearsonScore with allAttrsSelected instead of through this class's
        // three-argument getSim. The result is the same.
        float sim = pearsonScore.getSim(recordA, recordB, allAttrsSelected);
        if (sim < 0)
        {
            sim = sim * -1;
        }

        return sim;
    }

    /**
    Computes the similarity between two records based on only the attributes
    specified

    @param recordA The first record.
    @param recordB The second record.
    @param attrSelected The subset of attributes to be considered during
    similarity calculation.

    @return the absolute value of the Pearson similarity between the two records
    on attrSelected.
    */
    public float getSim (Record recordA, Record recordB, BitSet attrSelected)
    {
        float sim = pearsonScore.getSim(recordA, recordB, attrSelected);
        if (sim < 0)
        {
            sim = sim * -1;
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

    @return the absolute value of the Pearson similarity between the two clusters.
    */
    public float getSim (Cluster clusterA, Cluster clusterB, char linkType)
    {
        // pearsonScore links the absolute pair values; for the centroid link the absolute value is
        // taken here, of the correlation between the two centroids.
        float sim = pearsonScore.getSim(clusterA, clusterB, linkType, allAttrsSelected);
        if (sim < 0)
        {
            sim = sim * -1;
        }

        return sim;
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

    @return the absolute value of the Pearson similarity between the two clusters.
    */
    public float getSim (Cluster clusterA, Cluster clusterB, char linkType, BitSet attrSelected)
    {
        float sim = pearsonScore.getSim(clusterA, clusterB, linkType, attrSelected);
        if (sim < 0)
        {
            sim = sim * -1;
        }

        return sim;
    }
}
