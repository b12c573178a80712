/*
 * Holds pairwise record similarities in a caller-supplied nested map keyed by record id, and turns
 * them into distances as one minus the similarity. Cluster-to-cluster similarity is built from
 * record-pair lookups by single, average or complete linkage, or by comparing the two centroids.
 * Until setSimMatrix supplies a map, record lookups return -1. The attribute BitSet is passed
 * along but the record lookup does not read it.
 */
package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.BitSet;
import java.util.Map;

public class SimilarityMatrix extends SimilarityScore {
    protected static final float MIN_DIST = 0.0f;
    protected static final float MAX_DIST = 1.0f;
    protected static final float MIN_SIM = 0.0f;
    protected static final float MAX_SIM = 1.0f;
    
    /**
     * The outer map goes from the first record's Integer id to an inner Map, which goes from the
     * second record's Integer id to a Float similarity. Only the row of r1 is searched, so a pair
     * stored only under r2's row is not found.
     */
    protected Map simMatrix = null;
    
    public SimilarityMatrix (DatasetInfo datasetInfo)
            throws SimilarityScoreInstantiationException {
        super(datasetInfo);
    }
    
    public boolean acceptCatAttr () {
        return true;
    }

    public boolean acceptNumAttr () {
        return true;
    }

    public float getMaxDist () {
        return MAX_DIST;
    }
    
    public float getMinDist () {
        return MIN_DIST;
    }
    
    public float getMaxSim () {
        return MAX_SIM;
    }
    
    public float getMinSim () {
        return MIN_SIM;
    }
    
    /**
     * Averages the distances from r to each record of c and skips NaN values. If no distance is
     * valid, including when c is empty, the double division 0/0 yields NaN. For example, distances
     * 0.2, NaN and 0.6 give 0.8/2 = 0.4.
     */
    public float getAvgDist (Cluster c, Record r) {
        int clusterSize = c.getRecordCount();
        int nValidDistPair = 0;
        double distSum = 0;
        
        for (int i = 0; i < clusterSize; ++i) {
            float d = getDist(c.getRecord(i), r);
            
            if (!Float.isNaN(d)) {
                ++nValidDistPair;
                distSum += d;
            }
        }
        
        float result = (float) (distSum / nValidDistPair);
        
        return result;
    }
    
    /**
     * A stored similarity of 0.75 gives a distance of 0.25. The -1 returned when no matrix is set
     * gives 2.0, which lies above MAX_DIST.
     */
    public float getDist (Record r1, Record r2) {
        return MAX_DIST - getSim(r1, r2, allAttrsSelected);
    }
    
    public float getDist (float[] d1, float[] d2) {
        return MAX_DIST - getSim(d1, d2);
    }
    
    public float getDist (Record r1, Record r2, BitSet useThisAttr) {
        return MAX_DIST - getSim(r1, r2, useThisAttr);
    }
    
    public float getDist (Cluster c1, Cluster c2, char linkType) {
        return MAX_DIST - getSim(c1, c2, linkType, allAttrsSelected);
    }
    
    public float getDist (Cluster c1, Cluster c2, char linkType,
            BitSet useThisAttr) {
        return MAX_DIST - getSim(c1, c2, linkType, useThisAttr);
    }
    
    /**
     * Always returns -1, so the array form of getDist always gives 2.0.
     */
    public float getSim (float[] d1, float[] d2) {
        return -1.0f;
    }
    
    public float getSim (Record r1, Record r2) {
        return getSim(r1, r2, allAttrsSelected);
    }
    
    public float getSim (Record r1, Record r2, BitSet useThisAttr) {
        if (this.simMatrix == null) {
            return -1.0f;
        }
        
        // Ids are boxed to Integer so that they match the map's keys. A missing row or a missing
        // entry falls through to MIN_SIM, so an unknown pair counts as least similar rather than
        // as NaN.
        Map row = (Map) this.simMatrix.get(new Integer(r1.getId()));
        Float sim = (row != null) ? (Float) row.get(new Integer(r2.getId())) : null;
        
        if (sim != null) {
            return sim.floatValue();
        }
        else {
            return MIN_SIM;
        }
    }
    
    public float getSim (Cluster c1, Cluster c2, char linkType) {
        return getSim(c1, c2, linkType, allAttrsSelected);
    }
    
    // Link types: 'S' single, 'A' average, 'C' complete, 'N' centroid.
    public float getSim (Cluster c1, Cluster c2, char linkType, BitSet useThisAttr) {
        // Serves as the running sum for average linkage, and is also the source of the NaN result
        // whenever no valid pair is found.
        double nan = 0.0d;
        int c1Size = c1.getRecordCount();
        int c2Size = c2.getRecordCount();
        
        // This check runs before the link type is examined, so an invalid type with an empty
        // cluster returns MIN_SIM instead of throwing.
        if ((c1Size == 0) || (c2Size == 0)) {
            return MIN_SIM;
        }
        
        float result;
        
        if (linkType == 'S') {
            // The sentinel seed stays in place only if every pair was NaN, and that case is turned
            // into a NaN result.
            float max = -Float.MAX_VALUE;
            
            for (int i = 0; i < c1Size; ++i) {
                for (int j = 0; j < c2Size; ++j) {
                    float tempResult = getSim(c1.getRecord(i),
                            c2.getRecord(j), useThisAttr);
                    
                    if (!Float.isNaN(tempResult)) {
                        if (tempResult > max) {
                            max = tempResult;
                        }
                    }
                }
            }
            
            if (max == -Float.MAX_VALUE) {
                nan = Double.NaN;
                result = (float) nan;
            }
            else {
                result = max;
            }
        }
        else if (linkType == 'A') {
            // Similarities 0.2, 0.4 and 0.9 sum to 1.5 over 3 valid pairs, which gives 0.5. A long
            // counter holds the count of c1Size times c2Size pairs.
            long nValidSimPair = 0;
            
            for (int i = 0; i < c1Size; ++i) {
                for (int j = 0; j < c2Size; ++j) {
                    float tempResult = getSim(c1.getRecord(i),
                            c2.getRecord(j), useThisAttr);
                    
                    if (!Float.isNaN(tempResult)) {
                        ++nValidSimPair;
                        nan += tempResult;
                    }
                }
            }
            
            if (nValidSimPair == 0) {
                nan = Double.NaN;
                result = (float) nan;
            }
            else {
                result = (float) (nan / nValidSimPair);
            }
        }
        else if (linkType == 'C') {
            // Complete linkage keeps the smallest valid pair similarity, mirroring the
            // single-linkage search.
            float min = Float.MAX_VALUE;
            
            for (int i = 0; i < c1Size; ++i) {
                for (int j = 0; j < c2Size; ++j) {
                    float tempResult = getSim(c1.getRecord(i),
                            c2.getRecord(j), useThisAttr);
                    
                    if (!Float.isNaN(tempResult)) {
                        if (tempResult < min) {
                            min = tempResult;
                        }
                    }
                }
            }
            
            if (min == Float.MAX_VALUE) {
                nan = Double.NaN;
                result = (float) nan;
            }
            else {
                result = min;
            }
        }
        else if (linkType == 'N') {
            result = getSim(c1.getCentroid(), c2.getCentroid(), useThisAttr);
        }
        else {
            throw new IllegalArgumentException("Invalid link type: "
                    + linkType);
        }
        
        return result;
    }
    
    /**
     * The map is stored as given and read on every lookup. Passing null brings back the -1 result.
     */
    public void setSimMatrix (Map simMatrix) {
        this.simMatrix = simMatrix;
    }

}
