/*
 * Scores how closely two numeric value sequences rise and fall together, using the Pearson
 * correlation coefficient. The sequences can be raw float rows, two records over all or selected
 * attributes, or two clusters. Record similarity is the core: the cluster methods combine record
 * or centroid scores according to a link type. Every distance is derived from a similarity as (1 -
 * sim) / 2, which maps the correlation range -1..1 onto 0..1. Missing values are dropped pair by
 * pair, so only positions where both sides have a value count. Only numeric attributes are
 * accepted.
 */
package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.BitSet;

/**
 *
 * Pearson Correlation Coefficient
 */
public class PearsonScore extends SimilarityScore {
    
    //=======================================================================
    protected static final float MIN_DIST = 0.0f;
    /**
     * Bounds of the derived distance: a similarity of 1 gives 0, and a similarity of -1 gives (1 +
     * 1) / 2 = 1.
     */
    protected static final float MAX_DIST = 1.0f;
    
    /**
     * Bounds of the correlation; getSim clamps its result to them so float rounding cannot leave
     * the range.
     */
    protected static final float MIN_SIM = -1.0f;
    protected static final float MAX_SIM = 1.0f;
    //=======================================================================
    
    //-----------------------------------------------------------------------
    //  Constructor
    //-----------------------------------------------------------------------
    public PearsonScore(DatasetInfo dataInfo) throws SimilarityScoreInstantiationException {
        super(dataInfo);
    }
    
    //-----------------------------------------------------------------------
    //  Implement superclass abstract method
    //-----------------------------------------------------------------------
    @Override
    public boolean acceptCatAttr() {
        // Categorical attributes have no numeric value to correlate, so they are refused.
        return false;
    }
    @Override
    public boolean acceptNumAttr() {
        return true;
    }
    
    @Override
    public float getMaxDist() {
        return MAX_DIST;
    }
    @Override
    public float getMinDist() {
        return MIN_DIST;
    }
    
    @Override
    public float getMaxSim() {
        return MAX_SIM;
    }
    @Override
    public float getMinSim() {
        return MIN_SIM;
    }
    
    @Override
    public float getAvgDist(Cluster c1, Record r2) {
        // Averages the distance from r2 to each record of c1, skipping pairs whose distance is
        // NaN. If every pair is skipped, or c1 is empty, the result is 0.0 / 0, which is NaN.
        float dist;
        int recCount1 = c1.getRecordCount();
        double sum = 0;
        int n = 0;
        
        int i;
        
        for(i = 0; i < recCount1; i++) {
            // get dist between the pair and record
            dist = getDist(c1.getRecord(i), r2);
            // if dist is valid
            if(!Float.isNaN(dist)) {
                n++;
                sum += dist;
            }
        }
        return (float)(sum / n);
    }
    @Override
    public float getDist(float[] row1, float[] row2) {
        // Each distance overload maps its similarity overload through (1 - sim) / 2. For example,
        // sim 0 gives 0.5 and sim 0.6 gives 0.2. A NaN similarity stays NaN.
        return (1 - getSim(row1, row2)) / 2;
    }
    @Override
    public float getDist(Record r1, Record r2) {
        return (1 - getSim(r1, r2, allAttrsSelected)) / 2;
    }
    @Override
    public float getDist(Record r1, Record r2, BitSet selectedAttrs) {
        return (1 - getSim(r1, r2, selectedAttrs)) / 2;
    }
    @Override
    public float getDist(Cluster c1, Cluster c2, char linkType) {
        return (1 - getSim(c1, c2, linkType, allAttrsSelected)) / 2;
    }
    @Override
    public float getDist(Cluster c1, Cluster c2, char linkType, BitSet selectedAttrs) {
        return (1 - getSim(c1, c2, linkType, selectedAttrs)) / 2;
    }
    
    @Override
    public float getSim(float[] row1, float[] row2) {
        // Makes two passes over the rows. The first pass collects the count, sums and sums of
        // squares of the valid pairs. The second pass adds up the products of the z-scores. Both
        // rows are indexed up to row1.length, so row2 must be at least that long.
        float sim, sum;
        int rowLen = row1.length;
        int n;
        int i;
        float x, y, xSum, x2Sum, xMean, xStdDev, ySum, y2Sum, yMean, yStdDev;
        
        xSum = x2Sum = ySum = y2Sum = sum = 0;
        n = 0;
        
        //set the values for summation
        for(i = 0; i < rowLen; i++) {
            // if there is missing value in the pair of values
            if(Float.isNaN(row1[i]) || Float.isNaN(row2[i])) {
                // ignore them
                continue;
            }
            x = row1[i];
            y = row2[i];
            
            n++;
            xSum += x;
            x2Sum += x*x;
            ySum += y;
            y2Sum += y*y;
        }
        
        // if there is no valid value pair
        if(n == 0) {
            return Float.NaN;
        }
        
        // The standard deviation is the population one, sqrt(E[x²] - mean²). max(0, ...) stops a
        // small negative value from float cancellation becoming NaN under the root.
        xMean = xSum / n;
        xStdDev = (float)Math.pow(Math.max(0.0f, (x2Sum / n) - (xMean * xMean)), 0.5);
        
        yMean = ySum / n;
        yStdDev = (float)Math.pow(Math.max(0.0f, (y2Sum / n) - (yMean * yMean)), 0.5);
        
        // if stdDev is 0, then all values are the same
        if(xStdDev == 0 || yStdDev == 0) {
            // A row with no spread would make the z-scores divide by zero, so such a pair is
            // scored as fully similar.
            return 1.0f;
        }
        
        //sum up
        for(i = 0; i < rowLen; i++) {
            // if there is missing value in the pair of values
            if(Float.isNaN(row1[i]) || Float.isNaN(row2[i])) {
                // ignore them
                continue;
            }
            sum += ((row1[i] - xMean) / xStdDev) * ((row2[i] - yMean) / yStdDev);
        }
        
        // Averaging the z-score products over n gives the correlation. For example, {1,2,3}
        // against {2,4,6} has means 2 and 4 and deviations 0.8165 and 1.633. The products are 1.5,
        // 0 and 1.5, and 3 / 3 = 1.
        sim = sum / n;
        if(sim < MIN_SIM) sim = MIN_SIM;
        if(sim > MAX_SIM) sim = MAX_SIM;
        return sim;
    }
    @Override
    public float getSim(Record r1, Record r2) {
        return getSim(r1, r2, allAttrsSelected);
    }
    @Override
    public float getSim(Record r1, Record r2, BitSet selectedAttrs) {
        float sim, sum;
        // Same two-pass method as the row version, but it walks the attribute indices from
        // dataInfo and reads each value through the records' missing-value flags.
        int attrCount = dataInfo.getAttrCount();
        int n;
        int i;
        float x, y, xSum, x2Sum, xMean, xStdDev, ySum, y2Sum, yMean, yStdDev;
        
        xSum = x2Sum = ySum = y2Sum = sum = 0;
        n = 0;
        
        //set the values for summation
        if(selectedAttrs == allAttrsSelected) {
            for(i = 0; i < attrCount; i++) {
                // if not all attributes are valid
                if(r1.hasMissValue(i) || r2.hasMissValue(i)) {
                    // ignore them
                    continue;
                }
                x = r1.getNumAttrValue(i);
                y = r2.getNumAttrValue(i);
                
                n++;
                xSum += x;
                x2Sum += x*x;
                ySum += y;
                y2Sum += y*y;
            }
        } else {
            for(i = 0; i < attrCount; i++) {
                // if the attribute is not selected
                if(!selectedAttrs.get(i)) {
                    // ignore
                    continue;
                }
                // if any one of the attributes is missing
                if(r1.hasMissValue(i) || r2.hasMissValue(i)) {
                    // ignore them
                    continue;
                }
                x = r1.getNumAttrValue(i);
                y = r2.getNumAttrValue(i);
                
                n++;
                xSum += x;
                x2Sum += x*x;
                ySum += y;
                y2Sum += y*y;
            }
        }
        
        // if there is no valid value pair
        if(n == 0) {
            return Float.NaN;
        }
        
        xMean = xSum / n;
        xStdDev = (float)Math.pow(Math.max(0.0f, (x2Sum / n) - (xMean * xMean)), 0.5);
        
        yMean = ySum / n;
        yStdDev = (float)Math.pow(Math.max(0.0f, (y2Sum / n) - (yMean * yMean)), 0.5);
        
        // if stdDev is 0, then all values are the same
        if(xStdDev == 0 || yStdDev == 0) {
            // Same zero-spread rule as the row version: if either record is constant over the
            // valid pairs, the score is 1.0.
            return 1.0f;
        }
        
        //sum up
        if(selectedAttrs == allAttrsSelected) {
            for(i = 0; i < attrCount; i++) {
                // if any one of the attributes is missing
                if(r1.hasMissValue(i) || r2.hasMissValue(i)) {
                    // ignore them
                    continue;
                }
                sum += ((r1.getNumAttrValue(i) - xMean) / xStdDev)
                        * ((r2.getNumAttrValue(i) - yMean) / yStdDev);
            }
        } else {
            for(i = 0; i < attrCount; i++) {
                // if the attribute is not selected
                if(!selectedAttrs.get(i)) {
                    // ignore
                    continue;
                }
                // if any one of the attributes is missing
                if(r1.hasMissValue(i) || r2.hasMissValue(i)) {
                    // ignore them
                    continue;
                }
                sum += ((r1.getNumAttrValue(i) - xMean) / xStdDev)
                        * ((r2.getNumAttrValue(i) - yMean) / yStdDev);
            }
        }
        
        sim = sum / n;
        if(sim < MIN_SIM) sim = MIN_SIM;
        if(sim > MAX_SIM) sim = MAX_SIM;
        return sim;
    }
    @Override
    public float getSim(Cluster c1, Cluster c2, char linkType) {
        return getSim(c1, c2, linkType, allAttrsSelected);
    }
    @Override
    public float getSim(Cluster c1, Cluster c2, char linkType, BitSet selectedAttrs) {
        float sim;
        double sum;
        int n;
        
        int recCount1 = c1.getRecordCount();
        int recCount2 = c2.getRecordCount();
        // If either cluster is empty, 0 is returned rather than NaN.
        if(recCount1 == 0 || recCount2 == 0) {
            return 0;
        }
        
        int i, j;
        
        // Single link keeps the largest valid pairwise similarity. The -Float.MAX_VALUE start
        // value only remains if every pair was NaN, and in that case the result is NaN.
        if(linkType == 'S') {
            sum = -Float.MAX_VALUE;
            for(i = 0; i < recCount1; i++) {
                for(j = 0; j < recCount2; j++) {
                    // get sim between the pair
                    sim = getSim(c1.getRecord(i), c2.getRecord(j), selectedAttrs);
                    if(!Float.isNaN(sim) && sim > sum) {
                        sum = sim;
                    }
                }
            }
            if(sum == -Float.MAX_VALUE) {
                sim = Float.NaN;
            } else {
                sim = (float)sum;
            }
            
        } else if(linkType == 'A') {
            sum = 0;
            n = 0;
            for(i = 0; i < recCount1; i++) {
                for(j = 0; j < recCount2; j++) {
                    // get sim between the pair
                    sim = getSim(c1.getRecord(i), c2.getRecord(j), selectedAttrs);
                    // if sim is valid
                    if(!Float.isNaN(sim)) {
                        n++;
                        sum += sim;
                    }
                }
            }
            if(n == 0) {
                sim = Float.NaN;
            } else {
                sim = (float)(sum / n);
            }
            
        } else if(linkType == 'C') {
            sum = Float.MAX_VALUE;
            for(i = 0; i < recCount1; i++) {
                for(j = 0; j < recCount2; j++) {
                    // get sim between the pair
                    sim = getSim(c1.getRecord(i), c2.getRecord(j), selectedAttrs);
                    if(!Float.isNaN(sim) && sim < sum) {
                        sum = sim;
                    }
                }
            }
            if(sum == Float.MAX_VALUE) {
                sim = Float.NaN;
            } else {
                sim = (float)sum;
            }
            
        } else if(linkType == 'N') {
            sim = getSim(c1.getCentroid(), c2.getCentroid(), selectedAttrs);
            
        } else {
            // Any other link character fails here, and the distance overloads fail with it because
            // they call this method.
            throw new IllegalArgumentException("Invalid link type: " + linkType);
        }
        
        return sim;
    }
    //-----------------------------------------------------------------------
    
}
