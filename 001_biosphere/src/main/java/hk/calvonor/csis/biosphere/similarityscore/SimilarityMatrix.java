package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.BitSet;

/**
 * A customized similarity score that records the similarity score of two points in a pre-calculated matrix
 *
 */
public class SimilarityMatrix extends SimilarityScore {
    /**
     * Minimum distance among clusters
     */
    protected static final float MIN_DIST = 0.0f;
    /**
     * Maximum distance among clusters
     */
    protected static final float MAX_DIST = 1.0f;
    /**
     * Minimum similarity among clusters
     */
    protected static final float MIN_SIM = 0.0f;
    /**
     * Maximum similarity
     */
    protected static final float MAX_SIM = 1.0f;

    /**
     * Pre-calculated similarity matrix
     */
    protected float[][] simMatrix = null;

    /**
     * Intialize the similarity matrix with dataset information, change the simlarity matrix by calling
     * <code>setSimMatrix()</code> later.
     * @param dataset dataset generated from data mining task
     * @throws SimilarityScoreInstantiationException if the score is not compatible with the dataset
     */
    public SimilarityMatrix(DatasetInfo dataset) throws SimilarityScoreInstantiationException {
        // simMatrix stays null until setSimMatrix is called, and until then record similarities
        // are -1.
        super(dataset);
    }

    public boolean acceptCatAttr() {
        return true;
    }

    public boolean acceptNumAttr() {
        return true;
    }

    public float getMaxDist() {
        return MAX_DIST;
    }

    public float getMinDist() {
        return MIN_DIST;
    }

    public float getMaxSim() {
        return MAX_SIM;
    }

    public float getMinSim() {
        return MIN_SIM;
    }

    /**
     * NaN distances are skipped. An empty cluster, or one with only NaN distances, gives 0/0,
     * which is NaN.
     */
    public float getAvgDist(Cluster c, Record r) {
        int clusterRecordCount = c.getRecordCount();
        int effectiveCount = 0;
        double avg = 0;
        for(int i = 0; i < clusterRecordCount; i++) {
            Record cr = c.getRecord(i);
            float dist = getDist(cr, r);
            if(!Float.isNaN(dist)) {
                effectiveCount++;
                avg += dist;
            }
        }
        return (float)(avg / effectiveCount);
    }

    /**
     * Returns the maximum distance minus the similarity of two float vectors
     * @param f1 vector of the point
     * @param f2 vector of the point
     * @return the distance between f1 and f2
     */
    public float getDist(float[] f1, float[] f2) {
        // Since getSim on vectors always returns -1, this always returns 2, which lies outside the
        // distance bounds.
        return MAX_DIST - getSim(f1, f2);
    }

    /**
     * Returns the distance of two records
     * @param r1 the first record
     * @param r2 the second record
     * @return the distance of r1 and r2
     */
    public float getDist(Record r1, Record r2) {
        return MAX_DIST - getSim(r1, r2, allAttrsSelected);
    }

    /**
     * Returns the distance of two records on selected attributes
     * @param r1 the first record
     * @param r2 the second record
     * @param attrSelected attribute selection flags
     * @return the distance of r1 and r2
     */
    public float getDist(Record r1, Record r2, BitSet attrSelected) {
        return MAX_DIST - getSim(r1, r2, attrSelected);
    }

    /**
     * Gets the minimum/maximum/average distance between two clusters.
     * @param c1 the first cluster
     * @param c2 the second cluster
     * @param linkType the distance, single-link (minimum distance), complete-link (maximum distance), average-link
     * (average distance) or centroid-cluster
     * @return the minimum distance between between c1 and c2
     * @throws java.lang.IllegalArgumentException if linkType is invalid
     */
    public float getDist(Cluster c1, Cluster c2, char linkType) {
        return MAX_DIST - getSim(c1, c2, linkType, allAttrsSelected);
    }

    /**
     * Gets the minimum/maximum distance between two clusters. IMPROMPTU.
     * @param c1 the first cluster
     * @param c2 the second cluster
     * @param linkType the distance, single-link (minimum distance), complete-link (maximum distance), average-link
     * (average distance) or centroid-cluster
     * @param attrSelected attribute selection flags
     * @return the minimum distance between between c1 and c2
     * @throws java.lang.IllegalArgumentException if linkType is invalid
     */
    public float getDist(Cluster c1, Cluster c2, char linkType, BitSet attrSelected) {
        return MAX_DIST - getSim(c1, c2, linkType, attrSelected);
    }

    /**
     * Float vectors are not supported by the matrix, thus -1 is always returned.
     * @param f1 the point
     * @param f2 another point
     * @return -1
     */
    public float getSim(float[] f1, float[] f2) {
        // -1 lies below MIN_SIM, so callers can tell it apart from a real score.
        return -1.0f;
    }

    /**
     * Gets the similarity between two data points from the matrix.
     * @param r1 the first record
     * @param r2 the second record
     * @return the similarity between r1 and r2
     */
    public float getSim(Record r1, Record r2) {
        return getSim(r1, r2, allAttrsSelected);
    }

    /**
     * Gets the similarity between two data points on selected attributes
     * @param r1 the first record
     * @param r2 the second record
     * @param attrSelected attribute selection flags
     * @return the similarity between r1 and r2
     */
    public float getSim(Record r1, Record r2, BitSet attrSelected) {
        // An unset matrix gives -1, which makes getDist return 2.
        if(simMatrix == null) // not set yet
            return -1.0f;
        // attrSelected is ignored. The row is r1's id and the column is r2's id, so the matrix
        // must cover every record id in both positions and is not assumed symmetric.
        return simMatrix[r1.getId()][r2.getId()];
    }

    /**
     * Gets the similarity between two clusters.
     * @param c1 the first cluster
     * @param c2 the second cluster
     * @param linkType the similarity, single-link (maximum similarity), complete-link (minimum similarity), average-link
     * (average similarity) or centroid-cluster
     * @return the maximum/minimum similarity between between c1 and c2
     * @throws java.lang.IllegalArgumentException if linkType is invalid
     */
    public float getSim(Cluster c1, Cluster c2, char linkType) {
        return getSim(c1, c2, linkType, allAttrsSelected);
    }

    /**
     * Gets the minimum/maximum similarity between two clusters on selected attributes. IMPROMPTU.
     * @param c1 the first cluster
     * @param c2 the second cluster
     * @param linkType the similarity, single-link (maximum similarity), complete-link (minimum similarity), average-link
     * (average similarity) or centroid-cluster
     * @param attrSelected attribute selection flags
     * @return the maximum/minimum similarity between between c1 and c2
     * @throws java.lang.IllegalArgumentException if linkType is invalid
     */
    public float getSim(Cluster c1, Cluster c2, char linkType, BitSet attrSelected) {
        double dist = 0;
        int c1RecordCount = c1.getRecordCount();
        int c2RecordCount = c2.getRecordCount();
        // An empty cluster returns MIN_SIM before the link type is looked at, so an invalid link
        // type is rejected only when both clusters have records.
        if(c1RecordCount == 0 || c2RecordCount == 0) // one of the cluster is empty
            return MIN_SIM;

        if(linkType == SINGLE_LINK) {
            // single link
            float maxSim = - Float.MAX_VALUE;
            for(int i = 0; i < c1RecordCount; i++) {
                for(int j = 0; j < c2RecordCount; j++) {
                    Record r1 = c1.getRecord(i);
                    Record r2 = c2.getRecord(j);
                    float sim = getSim(r1, r2, attrSelected);
                    // Ignore invalid data point
                    if(Float.isNaN(sim))
                        continue;
                    if(sim > maxSim) {
                        maxSim = sim;
                    }
                }
            }
            if(maxSim == -Float.MAX_VALUE) {
                // no effective data can be used to determine the distance
                dist = Double.NaN;
            } else {
                dist = maxSim;
            }
        } else if(linkType == AVERAGE_LINK) {
            // average link
            long count = 0;
            for(int i = 0; i < c1RecordCount; i++) {
                for(int j = 0; j < c2RecordCount; j++) {
                    Record r1 = c1.getRecord(i);
                    Record r2 = c2.getRecord(j);
                    float sim = getSim(r1, r2, attrSelected);
                    // Ignore invalid data point. Do NOT take the dimension of the data point into account. Thus the
                    // similarity is biased
                    if(Float.isNaN(sim))
                        continue;
                    // Sums in double and counts in long so that large clusters neither lose
                    // precision nor overflow the pair count.
                    dist += sim;
                    count++;
                }
            }
            if(count == 0) { // all points are ignored
                dist = Double.NaN;
            } else {
                dist /= count;
            }
        } else if(linkType == COMPLETE_LINK) {
            // complete link
            float minSim = Float.MAX_VALUE;
            for(int i = 0; i < c1RecordCount; i++) {
                for(int j = 0; j < c2RecordCount; j++) {
                    Record r1 = c1.getRecord(i);
                    Record r2 = c2.getRecord(j);
                    float sim = getSim(r1, r2, attrSelected);
                    // Ignore invalid data point
                    if(Float.isNaN(sim))
                        continue;
                    if(sim < minSim) {
                        minSim = sim;
                    }
                }
            }
            if(minSim == Float.MAX_VALUE) {
                // no effective data can be used to determine the distance
                dist = Double.NaN;
            } else {
                dist = minSim;
            }
        } else if(linkType == CENTROID_LINK) {
            // centroid link
            Record centroid1 = c1.getCentroid();
            Record centroid2 = c2.getCentroid();
            // Unlike the other links, a NaN from the centroid pair is passed through as it is. The
            // centroids' ids must also index the matrix.
            dist = getSim(centroid1, centroid2, attrSelected);
        } else {
            throw new IllegalArgumentException("Invalid link type: " + linkType);
        }

        return (float)dist;
    }

    /**
     * Sets the similarity matrix.
     * @param matrix the matrix, indexed by record ids
     */
    public void setSimMatrix(float[][] matrix) {
        // The array is kept by reference, so later edits to it change the scores returned here.
        simMatrix = matrix;
    }
}
