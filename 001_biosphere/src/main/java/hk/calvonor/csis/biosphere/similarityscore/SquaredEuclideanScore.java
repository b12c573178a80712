/*
 * Computes squared Euclidean distances between value arrays, records and clusters, and between a
 * record and a cluster's statistics, and gives similarity as the negated distance. getAttrValDist
 * supplies one attribute's term: a signed difference for numeric attributes, 0 or 1 for
 * categorical ones, NaN when either side is missing. The record getDist overloads square these
 * terms and average them over the attributes that have values. Cluster linkage builds on the
 * record distance pair by pair, and each getSim negates the matching getDist.
 */
package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.CategoricalAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.BitSet;

/**
 * SquaredEuclideanScore is used to calculate distance between two instances or clusters.<br>
 * SquaredEuclideanScore = 1/n * Sigma_{j=1}^{n}(xi_j - yi_j)^2<br>
 * where,<br>
 * n - number of valid attribute values (i.e. not missing attribute values)<br>
 * xi_j - j<sup>th</sup> attribute values of instance/centroid xi<br>
 * yi_j - j<sup>th</sup> attribute values of instance/centroid yi<br>
 */
public class SquaredEuclideanScore extends SimilarityScore {
    public SquaredEuclideanScore(DatasetInfo dataInfo) throws SimilarityScoreInstantiationException {
        super(dataInfo);
    }

    public boolean acceptCatAttr() {
        return true;
    }

    public boolean acceptNumAttr() {
        return true;
    }

    /**
     * Numeric differences have no limit, so no finite upper bound exists and NaN is returned in
     * place of one.
     */
    public float getMaxDist() {
        return Float.NaN;
    }

    public float getMinDist() {
        return 0.0f;
    }

    /**
     * Similarity is the negated distance, so the best similarity is 0 and the lowest, like the
     * largest distance, has no finite bound.
     */
    public float getMaxSim() {
        return 0.0f;
    }

    public float getMinSim() {
        return Float.NaN;
    }

    public float getAttrValDist(Record record1, Record record2, int attrIndex) {
        // A missing value on either side gives NaN, which the record getDist skips.
        if (record1.hasMissValue(attrIndex) || record2.hasMissValue(attrIndex)) return Float.NaN;
        if (dataInfo.getAttrType(attrIndex).equals(AttributeType.CAT_TYPE)) {
            // A categorical mismatch counts as 1, so its square is also 1; numeric results stay
            // signed and are squared by the caller.
            if (record1.getCatAttrDomainIndex(attrIndex) == record2.getCatAttrDomainIndex(attrIndex)) return 0.0f;
            return 1.0f;
        }
        else
            return record1.getNumAttrValue(attrIndex) - record2.getNumAttrValue(attrIndex);
    }

    /**
     * Expected squared distance from the record to the cluster's members, built from per-attribute
     * statistics without visiting records. A numeric term is variance plus squared offset from the
     * mean: mean 4, variance 1 and value 6 give 1+4=5. A categorical term is 1 minus the share of
     * the cluster holding the record's value: 3 of 4 gives 0.25.
     */
    public float getAvgDist(Cluster centroid, Record record) {
        int attrCount = dataInfo.getAttrCount();
        float sqD = 0.0f;
        // Counts contributing attributes: terms 5 and 0.25 from 2 of 4 attributes give
        // 5.25/2*4=10.5, and with none valid 0/0 makes the result NaN.
        int validAttrCount = 0;
        for (int i = 0; i < attrCount; i++) {
            if (dataInfo.getAttrType(i).equals(AttributeType.CAT_TYPE)) {
                CategoricalAttributeStatistics catAttrStat = (CategoricalAttributeStatistics) centroid.getAttrStat(i);
                // Skipping attributes with no valid cluster data avoids a 0/0 share.
                if (!record.hasMissValue(i) && catAttrStat.getAttrValidDataCount() != 0) {
                    sqD += (1.0f - (float) catAttrStat.getAttrValueCount(record.getCatAttrDomainIndex(i))
                            / catAttrStat.getAttrValidDataCount());
                    validAttrCount++;
                }
            } else {
                NumericAttributeStatistics numAttrStat = (NumericAttributeStatistics) centroid.getAttrStat(i);
                if (!record.hasMissValue(i) && !Float.isNaN(numAttrStat.getAttrPopVariance())) {
                    sqD += numAttrStat.getAttrPopVariance()
                            + (float) Math.pow(numAttrStat.getAttrMean() - record.getNumAttrValue(i), 2.0);
                    validAttrCount++;
                }
            }
        }
        // scale the mean over valid attributes back up to all attributes
        return sqD / validAttrCount * attrCount;
    }

    /**
     * Loops over the first array's length, so the second must be at least as long. [1,NaN,3]
     * against [2,5,1] gives (1+4)/2=2.5.
     */
    public float getDist(float[] paramValues1, float[] paramValues2) {
        int paramCount = paramValues1.length;
        float sqDist = 0.0f;
        int validDomainSize = 0;
        float dist;
        for (int i = 0; i < paramCount; i++) {
            if (Float.isNaN(paramValues1[i]) || Float.isNaN(paramValues2[i]))
                dist = Float.NaN;
            else
                dist = paramValues1[i] - paramValues2[i];
            if (!Float.isNaN(dist)) {
                sqDist += dist * dist;
                validDomainSize++;
            }
        }
        if (validDomainSize == 0) return Float.NaN;
        return sqDist / validDomainSize;
    }

    public float getDist(Record record1, Record record2) {
        return getDist(record1, record2, allAttrsSelected);
    }

    public float getDist(Record record1, Record record2, BitSet selectedAttr) {
        int attrCount = dataInfo.getAttrCount();
        float sqDist = 0.0f;
        float dist;
        int validDomainSize = 0;
        // Identity check against the shared all-attributes set skips per-bit lookups; any other
        // set takes the filtered loop.
        if (selectedAttr == allAttrsSelected) {
            for (int i = 0; i < attrCount; i++) {
                dist = getAttrValDist(record1, record2, i);
                if (Float.isNaN(dist)) continue;
                sqDist += dist * dist;
                validDomainSize++;
            }
        } else {
            for (int i = 0; i < attrCount; i++) {
                if (selectedAttr.get(i)) {
                    dist = getAttrValDist(record1, record2, i);
                    if (Float.isNaN(dist)) continue;
                    sqDist += dist * dist;
                    validDomainSize++;
                }
            }
        }
        // A numeric pair 2 and 5 plus a matching categorical pair gives (9+0)/2=4.5.
        if (validDomainSize == 0) return Float.NaN;
        return sqDist / validDomainSize;
    }

    public float getDist(Cluster clust1, Cluster clust2, char type) {
        return getDist(clust1, clust2, type, allAttrsSelected);
    }

    public float getDist(Cluster clust1, Cluster clust2, char type, BitSet selectedAttr) {
        double dist = 0.0;

        int clust1RecordCount = clust1.getRecordCount();
        int clust2RecordCount = clust2.getRecordCount();
        float d;
        int validInputCount = 0;
        // An empty cluster gives 0, the minimum distance, before the link type is even examined.
        if (clust1RecordCount == 0 || clust2RecordCount == 0) return 0;
        switch (type) {
            case 'S': // single link
                // Float.MAX_VALUE is a sentinel: if it survives, no pair had a usable distance and
                // the result is NaN.
                float minDist = Float.MAX_VALUE;
                for (int i = 0; i < clust1RecordCount; i++) {
                    for (int j = 0; j < clust2RecordCount; j++) {
                        d = getDist(clust1.getRecord(i), clust2.getRecord(j), selectedAttr);
                        if (Float.isNaN(d)) continue;
                        if (d < minDist) minDist = d;
                    }
                }
                if (minDist == Float.MAX_VALUE)
                    dist = Double.NaN;
                else
                    dist = minDist;
                break;
            case 'A': // average link
                // Pairs with a NaN distance add nothing and are left out of the divisor.
                for (int i = 0; i < clust1RecordCount; i++) {
                    for (int j = 0; j < clust2RecordCount; j++) {
                        d = getDist(clust1.getRecord(i), clust2.getRecord(j), selectedAttr);
                        if (Float.isNaN(d)) continue;
                        dist += d;
                        validInputCount++;
                    }
                }
                if (validInputCount == 0)
                    dist = Double.NaN;
                else
                    dist /= validInputCount;
                break;
            case 'C': // complete link
                float maxDist = -Float.MAX_VALUE;
                for (int i = 0; i < clust1RecordCount; i++) {
                    for (int j = 0; j < clust2RecordCount; j++) {
                        d = getDist(clust1.getRecord(i), clust2.getRecord(j), selectedAttr);
                        if (Float.isNaN(d)) continue;
                        if (d > maxDist) maxDist = d;
                    }
                }
                if (maxDist == -Float.MAX_VALUE)
                    dist = Double.NaN;
                else
                    dist = maxDist;
                break;
            case 'N': // centroid link
                // Compares only the two centroids, through whichever getDist overload matches the
                // centroid type.
                dist = getDist(clust1.getCentroid(), clust2.getCentroid(), selectedAttr);
                break;
            default:
                // An unknown type with an empty cluster returns 0 instead of reaching this throw.
                throw new IllegalArgumentException("Invalid link type: " + type);
        }
        return (float) dist;
    }

    /**
     * Larger values mean more alike, 0 for identical inputs; NaN stays NaN.
     */
    public float getSim(float[] paramValues1, float[] paramValues2) {
        return -1.0f * getDist(paramValues1, paramValues2);
    }

    public float getSim(Record record1, Record record2) {
        return -1.0f * getDist(record1, record2, allAttrsSelected);
    }

    public float getSim(Record record1, Record record2, BitSet selectedAttr) {
        return -1.0f * getDist(record1, record2, selectedAttr);
    }

    public float getSim(Cluster clust1, Cluster clust2, char type) {
        return -1.0f * getDist(clust1, clust2, type, allAttrsSelected);
    }

    public float getSim(Cluster clust1, Cluster clust2, char type, BitSet selectedAttr) {
        return -1.0f * getDist(clust1, clust2, type, selectedAttr);
    }
}
