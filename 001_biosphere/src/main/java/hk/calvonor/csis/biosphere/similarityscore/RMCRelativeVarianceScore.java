/*
 * Scores the similarity of clusters for the HARP-1 algorithm by how tight each attribute is inside
 * the clusters compared with the whole dataset. A relevance index is computed per attribute. For
 * categorical data it comes from mode frequencies against the dataset's frequencies. For numeric
 * data it comes from cluster variances and the gap between means against the dataset variance. The
 * similarity is the sum of the indices of the selected attributes divided by the total attribute
 * count, and the distance is 1 - similarity. Records are scored by wrapping each one in a
 * single-record HARP1Cluster. Raw float rows are not supported. buildHistograms fills the
 * per-attribute bin ranges and cumulative bin ratios, and getBinIndex depends on that state being
 * built first.
 */
package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.algorithm.HARP1Cluster;
import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.CategoricalAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.Arrays;
import java.util.BitSet;
import java.util.List;

/**
 *
 * This class represents the RMC Relative Variance measure.
 * The implementation of this measure is dependent on the algorithm HARP-1.
 */
public class RMCRelativeVarianceScore extends HARP1Score {
    
    //=====================================================================
    protected static final float MIN_DIST = 0.0f;
    /**
     * The distance is 1 - sim, so these bounds mirror the similarity bounds.
     */
    protected static final float MAX_DIST = 1.0f;
    
    protected static final float MIN_SIM = 0.0f;
    protected static final float MAX_SIM = 1.0f;
    
    /**
     * Number of sample standard deviations on each side of the mean that bound an attribute's
     * first histogram range.
     */
    protected static final int MAX_Z = 4;
    //=====================================================================
    
    //---------------------------------------------------------------------
    //  Utilized by histogram
    //---------------------------------------------------------------------
    protected int binCount = -1;
    /**
     * Indexed by attribute, then start bin j, then extra width k. Each entry holds the share of
     * counted values that fall in bins j..j+k. The entry stays null for non-numeric attributes.
     */
    protected float[][][] cummAttrHistograms = null;
    /**
     * Per-attribute histogram range used by getBinIndex. buildHistograms replaces it with the
     * trimmed range after its first counting pass.
     */
    protected float[] minValues = null;
    protected float[] maxValues = null;
    //---------------------------------------------------------------------
    
    
    //-----------------------------------------------------------------------
    //  Constructor
    //-----------------------------------------------------------------------
    public RMCRelativeVarianceScore(DatasetInfo dataInfo) throws SimilarityScoreInstantiationException {
        super(dataInfo);
    }
    //-----------------------------------------------------------------------
    
    //-----------------------------------------------------------------------
    //  Implement superclass abstract method
    //-----------------------------------------------------------------------
    @Override
    public void buildHistograms(List records) {
        // Processes each numeric attribute in turn. It sets a range, counts values into bins,
        // trims sparse bins at both ends, recounts over the narrower range, and then builds the
        // cumulative table.
        int attrCount = dataInfo.getAttrCount();
        int recCount = records.size();
        int attrIdx;
        int binIdx;
        int i, j, k;
        int n;
        
        // compute binCount
        binCount = (int)Math.ceil(Math.pow(recCount, 0.5));
        
        // init cummAttrHistograms
        cummAttrHistograms = new float[attrCount][][];
        
        // init minValues and maxValues
        minValues = new float[attrCount];
        maxValues = new float[attrCount];
        
        Record r;
        float value;
        float minValue, maxValue, avgValue, stdDev;
        int[] freqs;
        float[] valueRatios;
        
        for(attrIdx = 0; attrIdx < attrCount; attrIdx++) {
            
            // if attribute is numeric
            if(dataInfo.getAttrType(attrIdx).equals(AttributeType.NUM_TYPE)) {
                
                freqs = new int[binCount];
                Arrays.fill(freqs, 0);
                
                minValue = dataInfo.getNumAttrMinValue(attrIdx);
                maxValue = dataInfo.getNumAttrMaxValue(attrIdx);
                
                // With more records than attributes, the range is mean ± 4 sample standard
                // deviations, narrowed to the observed min or max wherever that is tighter and not
                // NaN. Otherwise the observed min and max are used directly.
                if(recCount > attrCount) {
                    // set minValue and maxValue by avg and stddev
                    avgValue = dataInfo.getNumAttrMean(attrIdx);
                    stdDev = dataInfo.getNumAttrSampleStdDev(attrIdx);
                    // minValue = avgValue - (MAX_Z * stdDev)
                    minValues[attrIdx] = avgValue - (MAX_Z * stdDev);
                    if(!Float.isNaN(minValue) && minValue > minValues[attrIdx]) {
                        minValues[attrIdx] = minValue;
                    }
                    // maxValue = avgValue + (MAX_Z * stdDev)
                    maxValues[attrIdx] = avgValue + (MAX_Z * stdDev);
                    if(!Float.isNaN(maxValue) && maxValue < maxValues[attrIdx]) {
                        maxValues[attrIdx] = maxValue;
                    }
                    
                } else {
                    minValues[attrIdx] = minValue;
                    maxValues[attrIdx] = maxValue;
                }
                
                n = 0;
                // for all records
                for(i = 0; i < recCount; i++) {
                    r = (Record)records.get(i);
                    // if value is not missing
                    if(!r.hasMissValue(attrIdx)) {
                        // get value
                        value = r.getNumAttrValue(attrIdx);
                        // get binIdx
                        binIdx = getBinIndex(attrIdx, value);
                        if(binIdx == -1) {
                            // -1 denotes out of range
                        } else {
                            // increase the freq
                            freqs[binIdx]++;
                            n++;
                        }
                    }
                }
                
                // check where is the first and last bin
                // with frequency > 0.1 * average frequency
                int startBinIdx = 0;
                int endBinIdx = binCount - 1;
                for(i = 0; i < binCount; i++) {
                    if(freqs[i] * 10 * binCount < n) {
                        startBinIdx++;
                    } else {
                        break;
                    }
                }
                for(i = binCount - 1; i >= 0; i--) {
                    if(freqs[i] * 10 * binCount < n) {
                        endBinIdx--;
                    } else {
                        break;
                    }
                }
                // get new minValue and maxValue
                float newMinValue =
                        minValues[attrIdx]
                        + ((startBinIdx - 0.1f)
                        * (maxValues[attrIdx] - minValues[attrIdx]) / binCount);
                float newMaxValue =
                        minValues[attrIdx]
                        + ((endBinIdx + 1.1f)
                        * (maxValues[attrIdx] - minValues[attrIdx]) / binCount);
                
                minValues[attrIdx] = newMinValue;
                maxValues[attrIdx] = newMaxValue;
                
                // Second pass over the new range, so the bins and n now describe the trimmed
                // distribution. If no value lands in range, n is 0 and every ratio becomes NaN.
                Arrays.fill(freqs, 0);
                n = 0;
                // for all records
                for(i = 0; i < recCount; i++) {
                    r = (Record)records.get(i);
                    // if value is not missing
                    if(!r.hasMissValue(attrIdx)) {
                        // get value
                        value = r.getNumAttrValue(attrIdx);
                        // get binIdx
                        binIdx = getBinIndex(attrIdx, value);
                        if(binIdx == -1) {
                            // -1 denotes out of range
                        } else {
                            // increase the freq
                            freqs[binIdx]++;
                            n++;
                        }
                    }
                }
                
                // convert freqs to value rate
                valueRatios = new float[binCount];
                for(i = 0; i < binCount; i++) {
                    valueRatios[i] = ((float)freqs[i] / n);
                }
                
                // build cummAttrHistograms[j]
                cummAttrHistograms[attrIdx] = new float[binCount][];
                for(j = 0; j < binCount; j++) {
                    cummAttrHistograms[attrIdx][j] = new float[binCount - j];
                    // for all cells in this row
                    for(k = 0; k < (binCount - j); k++) {
                        // get cumulative value ratios from j to j+k
                        cummAttrHistograms[attrIdx][j][k] = (float)0.0;
                        for(n = j; n <= (k + j); n++) {
                            cummAttrHistograms[attrIdx][j][k] += valueRatios[n];
                        }
                    }
                }
            }
        }
    }
    
    @Override
    public boolean acceptCatAttr() {
        // Both attribute kinds are accepted, because getRelevanceIndex has a branch for each.
        return true;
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
        // Mean distance from r2 to each record of c1, ignoring NaN distances. It gives NaN if c1
        // is empty or every distance is NaN.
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
        // A bare float row carries no cluster statistics to compare, so the row overloads return
        // NaN.
        return Float.NaN;
    }
    @Override
    public float getDist(Record r1, Record r2) {
        // A similarity of 0.35, for example, gives a distance of 0.65.
        return (1 - getSim(r1, r2, allAttrsSelected));
    }
    @Override
    public float getDist(Record r1, Record r2, BitSet selectedAttrs) {
        return (1 - getSim(r1, r2, selectedAttrs));
    }
    @Override
    public float getDist(Cluster c1, Cluster c2, char linkType) {
        return (1 - getSim(c1, c2, linkType, allAttrsSelected));
    }
    @Override
    public float getDist(Cluster c1, Cluster c2, char linkType, BitSet selectedAttrs) {
        return (1 - getSim(c1, c2, linkType, selectedAttrs));
    }
    
    @Override
    public float getSim(float[] row1, float[] row2) {
        return Float.NaN;
    }
    @Override
    public float getSim(Record r1, Record r2) {
        return getSim(r1, r2, allAttrsSelected);
    }
    @Override
    public float getSim(Record r1, Record r2, BitSet selectedAttrs) {
        // Each record becomes its own HARP1Cluster, so the comparison uses the same statistics
        // path as real clusters. The 'N' link character is passed through to the cluster overload.
        HARP1Cluster c1 = new HARP1Cluster(dataInfo, r1, -1, null, this, false);
        HARP1Cluster c2 = new HARP1Cluster(dataInfo, r2, -1, null, this, false);
        return getSim(c1, c2, 'N', selectedAttrs);
    }
    @Override
    public float getSim(Cluster c1, Cluster c2, char linkType) {
        return getSim(c1, c2, linkType, allAttrsSelected);
    }
    @Override
    public float getSim(Cluster c1, Cluster c2, char linkType, BitSet selectedAttrs) {
        // The sum of the selected attributes is divided by the full attribute count, so unselected
        // attributes act as zeros. For example, 4 attributes with 2 selected, scoring 0.8 and 0.6,
        // give 1.4 / 4 = 0.35.
        double sum = 0;
        int attrCount = dataInfo.getAttrCount();
        int i;
        for(i = 0; i < attrCount; i++) {
            if(selectedAttrs.get(i)) {
                sum += (double)getRelevanceIndex(c1, c2, i);
            }
        }
        return (float)(sum / attrCount);
    }
    
    /**
     * This method returns the relevance index of attribute idx
     * based on two clusters.
     *
     * @param c1   the first cluster.
     * @param c2   the second cluster.
     * @param idx  the index of the specified attribute.
     * @return     the relevance index of the attribute "idx" based on the
     *             two cluster.
     */
    public float getRelevanceIndex(Cluster c1, Cluster c2, int idx) {
        // If either cluster has no valid value for the attribute, it contributes 0.
        AttributeStatistics as1 = c1.getAttrStat(idx);
        AttributeStatistics as2 = c2.getAttrStat(idx);
        if(as1.getAttrValidDataCount() == 0
                || as2.getAttrValidDataCount() == 0) {
            return 0;
        }
        
        if(dataInfo.getAttrType(idx).equals(
                AttributeType.CAT_TYPE)) {
            // if attribute is categorical
            float m;
            int i;
            CategoricalAttributeStatistics[] cas =
                    new CategoricalAttributeStatistics[]{
                (CategoricalAttributeStatistics)as1,
                (CategoricalAttributeStatistics)as2
            };
            float sum = 0;
            int modeIdx;
            // The mode of each cluster is checked against the other cluster. The index is 1 - (1 -
            // other's ratio of that mode) / (1 - dataset's ratio of that mode). For example, 0.8
            // in the other cluster against 0.5 in the dataset gives 1 - 0.2 / 0.5 = 0.6, and the
            // two directions are averaged.
            for(i = 0; i < 2; i++) {
                // get mode
                modeIdx = cas[i].getAttrModeValueDomainIndex();
                // get m
                m = 1 - ((1 - cas[1 - i].getAttrValueRatio(modeIdx))
                        / (1 - dataInfo.getCatAttrValueRatio(idx, modeIdx)));
                sum += m;
            }
            return sum / 2;
        } else {
            // if attribute is numerical
            float m;
            int i;
            NumericAttributeStatistics[] nas = new NumericAttributeStatistics[]{
                (NumericAttributeStatistics)c1.getAttrStat(idx),
                (NumericAttributeStatistics)c2.getAttrStat(idx)
            };
            // Starts from the clone, so the AND does not change c1's own selection. The common set
            // then drops every non-numeric attribute.
            BitSet andSet = (BitSet)c1.getSelectedAttrs().clone();
            andSet.and(c2.getSelectedAttrs());
            for(i = 0; i < dataInfo.getAttrCount(); i++) {
                if(!dataInfo.getAttrType(i).equals(AttributeType.NUM_TYPE)) {
                    andSet.clear(i);
                }
            }
            float mean1 = 0;
            float mean2 = 0;
            // Each mean is taken relative to that cluster's average mean over the numeric attributes
            // both clusters select. With none in common, the raw means are compared.
            if(andSet.cardinality() != 0) {
                for(i = 0; i < dataInfo.getAttrCount(); i++) {
                    if(andSet.get(i)) {
                        mean1 += ((NumericAttributeStatistics)c1.getAttrStat(i)).getAttrMean();
                        mean2 += ((NumericAttributeStatistics)c2.getAttrStat(i)).getAttrMean();
                    }
                }
                mean1 /= andSet.cardinality();
                mean2 /= andSet.cardinality();
            }
            // m is the gap between the two centred means, and its square adds to the spread term
            // below.
            m = (nas[0].getAttrMean() - mean1) - (nas[1].getAttrMean() - mean2);
            // get attribute variance
            float var = dataInfo.getNumAttrSampleVariance(idx);
            
            // 1 - ((var1 + var2) / 2 + m²) / datasetVariance. A cluster with a single valid value
            // counts as having zero variance. For example, var1 = 1, var2 = 3, m = 1 and a dataset
            // variance of 10 give 1 - 3 / 10 = 0.7. The result goes below zero when the numerator
            // exceeds the dataset variance.
            return 1 - ((((nas[0].getAttrValidDataCount() == 1)
                    ? 0 : nas[0].getAttrSampleVariance() // the [0] sample variance
                    ) + ((nas[1].getAttrValidDataCount() == 1)
                    ? 0 : nas[1].getAttrSampleVariance() // the [1] sample variance
                    )
                    ) / 2 + m * m) / var;
        }
    }
    
    /**
     * Single-cluster form of the index. For a categorical attribute it is 1 - (1 - mode ratio) /
     * (1 - dataset ratio of that mode). For a numeric attribute it is 1 - clusterVariance /
     * datasetVariance, so a variance of 2 against 8 gives 0.75.
     */
    public float getRelevanceIndex(AttributeStatistics as, int idx) {
        if(as.getAttrValidDataCount() == 0) {
            return 0;
        }
        if(as instanceof CategoricalAttributeStatistics) {
            // if attribute is categorical
            CategoricalAttributeStatistics cas =
                    (CategoricalAttributeStatistics)as;
            // get mode index
            int modeIdx = cas.getAttrModeValueDomainIndex();
            // get R
            return 1 - ((1 - cas.getAttrValueRatio(modeIdx))
                    / (1 - dataInfo.getCatAttrValueRatio(idx, modeIdx)));
        } else {
            // if attribute is numerical
            NumericAttributeStatistics nas =
                    (NumericAttributeStatistics)as;
            // get attribute variance
            float var = dataInfo.getNumAttrSampleVariance(idx);
            
            return 1 - ((nas.getAttrValidDataCount() == 1)
                        ? 0 : nas.getAttrSampleVariance() // the sample variance
                    ) / var;
        }
    }
    
    /**
     * Scales a relevance index already computed by the fraction of attributes selected. For
     * example, 0.6 with 3 of 5 attributes selected gives 0.36.
     */
    public float getSim(
            Cluster c1, Cluster c2,
            float relevanceIndex, BitSet selectedAttrs) {
        return relevanceIndex * selectedAttrs.cardinality()
                / dataInfo.getAttrCount();
    }
    
    @Override
    public boolean checkHistogram(NumericAttributeStatistics nas, int attrIdx) {
        // Returns true for every input, so no numeric attribute statistics are rejected at this
        // point.
        return true;
    }
    
    //-----------------------------------------------------------------------
    
    //-----------------------------------------------------------------------
    //  Utilities
    //-----------------------------------------------------------------------
    private int getBinIndex(int attrIdx, float value) {
        // Values outside the current range return -1, and buildHistograms skips them.
        if(value < minValues[attrIdx] || value > maxValues[attrIdx]) {
            return -1;
        }
        // Maps the value linearly into binCount equal slices of the range. For example, with range
        // 0..10 and 4 bins, 7.5 maps to bin 3, and 10 maps to 4, which is then clamped to 3.
        int idx = (int)((value - minValues[attrIdx])
                / (maxValues[attrIdx] - minValues[attrIdx]) * binCount);
        if(idx == binCount) {   // in case value is the max value
            idx = binCount - 1;
        }
        return idx;
    }
    //-----------------------------------------------------------------------
}
