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
 * A similarity score for both categorical attributes and numeric attributes
 *
 */
public class RelativeVarianceScore extends HARP1Score {
    /**
     * Distances here are always MAX_DIST minus the matching similarity, so a similarity of 0.4
     * becomes a distance of 0.6. The relevance index itself is not clamped to these bounds.
     */
    protected static final float MIN_DIST = 0.0f;
    protected static final float MAX_DIST = 1.0f;
    protected static final float MIN_SIM = 0.0f;
    protected static final float MAX_SIM = 1.0f;

    // bin count for histogram of each attribute
    protected int binCount = -1;
    // cummulative histograms for numeric attributes
    protected float[][][] cummAttrHistograms = null;
    // minimum value of each attribute in histogram
    protected float[] minValues = null;
    // standard deviation for ranging the min and max values (z-score)
    protected static final int MAX_Z = 4;
    // maximum value of each attribute in histogram
    protected float[] maxValues = null;

    /**
     * Constructs a relative variance relevance index function that takes into account different type of attributes.
     * @param info dataset information
     * @throws SimilarityScoreInstantiationException if the score is not compatible with the dataset
     */
    public RelativeVarianceScore(DatasetInfo info) throws SimilarityScoreInstantiationException {
        super(info);
    }

    /**
     * Builds the histogram for effectively estimating the relevance index of a test. The relevance index calculation
     * is based on different histograms for different attributes. Therefore the cummulative histograms are calculated
     * first to optimize the counting of a relevance index once needed.
     * @param recordList a list of records
     */
    public void buildHistograms(List recordList) {
        // Must run before checkHistogram, which reads binCount, the bounds and the cumulative
        // tables built here. Categorical attributes leave their slot in cummAttrHistograms null.
        int attrCount = dataInfo.getAttrCount();
        int recordCount = recordList.size();
        // There is one bin per square root of the record count, rounded up: 100 records give 10
        // bins and 101 give 11. An empty list gives 0 bins and empty tables.
        binCount = (int)Math.ceil(Math.pow(recordCount, 0.5));
        cummAttrHistograms = new float[attrCount][][];

        minValues = new float[attrCount];
        maxValues = new float[attrCount];

        // for each attribute in dataset
        for(int attrLabel = 0; attrLabel < attrCount; attrLabel++) {
            // which is a numeric attribute
            if(dataInfo.getAttrType(attrLabel).equals(AttributeType.NUM_TYPE)) {
                // cout the occurrence of each value
                int[] attrOneDimHistogram = new int[binCount];
                Arrays.fill(attrOneDimHistogram, 0);

                // Determine the range of attribute value histogram
                float attrMinValue = dataInfo.getNumAttrMinValue(attrLabel);
                float attrMaxValue = dataInfo.getNumAttrMaxValue(attrLabel);

                // The 4-sigma window is used only when records outnumber attributes. Otherwise the
                // recorded minimum and maximum are taken as they are.
                if(recordCount > attrCount) {
                    // We have a large number of records thus we can cut the histogram range with Z-score
                    float mean = dataInfo.getNumAttrMean(attrLabel);
                    float stdDev = dataInfo.getNumAttrSampleStdDev(attrLabel);
                    minValues[attrLabel] = mean - MAX_Z * stdDev;
                    if(Float.isNaN(attrMinValue) || attrMinValue <= minValues[attrLabel])
                        ; // keep the Z-score defined boundary
                    else
                        minValues[attrLabel] = attrMinValue;
                    // The upper bound ends as the smaller of mean + 4 sigma and the recorded
                    // maximum. A NaN maximum keeps the 4-sigma bound.
                    maxValues[attrLabel] = mean + MAX_Z * stdDev;
                    if(Float.isNaN(attrMaxValue) || attrMaxValue >= maxValues[attrLabel])
                        ; // keep the Z-score defined boundary
                    else
                        maxValues[attrLabel] = attrMaxValue;
                } else {
                    // For small datasets, use the actual minimum and maximum values
                    minValues[attrLabel] = attrMinValue;
                    maxValues[attrLabel] = attrMaxValue;
                }

                // Get histogram information
                int attrValidDataCount = 0;
                // Missing values and values outside the bounds are left out of both the bins and
                // attrValidDataCount.
                for(int i = 0; i < recordCount; i++) {
                    Record r = (Record)recordList.get(i);
                    if(!r.hasMissValue(attrLabel)) {
                        float attrValue = r.getNumAttrValue(attrLabel);
                        int binIndex = getBinIndex(attrLabel, attrValue);
                        if(binIndex == -1)
                            continue; // out of range attribute value
                        attrOneDimHistogram[binIndex]++;
                        attrValidDataCount++;
                    }
                }

                // Trim the lower part and upper part of histogram to remove noisy parts
                int histHead = 0;
                int histTail = binCount - 1;
                // A bin counts as noise when it holds less than a tenth of an even share, i.e.
                // count < valid / (10 * binCount). With 10 bins and 1000 values, bins under 10
                // values are dropped, but only from each end up to the first dense bin. If every
                // bin is sparse, histHead reaches binCount and histTail reaches -1.
                for(int i = 0; i < binCount; i++)
                    if(attrOneDimHistogram[i] * 10 * binCount < attrValidDataCount)
                        histHead++;
                    else
                        break;
                for(int i = binCount - 1; i >= 0; i--)
                    if(attrOneDimHistogram[i] * 10 * binCount < attrValidDataCount)
                        histTail--;
                    else
                        break;

                // Update min and max values - update the boundaries accordingly
                float newMinValue = (histHead - 0.1f) * (maxValues[attrLabel] - minValues[attrLabel]) / binCount + minValues[attrLabel];
                float newMaxValue = (histTail + 1.1f) * (maxValues[attrLabel] - minValues[attrLabel]) / binCount + minValues[attrLabel];
                // The bounds are replaced before the second pass so that getBinIndex bins against
                // the trimmed range. Values beyond it are now dropped.
                minValues[attrLabel] = newMinValue;
                maxValues[attrLabel] = newMaxValue;

                // Re-calculation of histogram with updated boudanry
                Arrays.fill(attrOneDimHistogram, 0);
                attrValidDataCount = 0;
                for(int i = 0; i < recordCount; i++) {
                    Record r = (Record)recordList.get(i);
                    if(!r.hasMissValue(attrLabel)) {
                        float attrValue = r.getNumAttrValue(attrLabel);
                        int binIndex = getBinIndex(attrLabel, attrValue);
                        if(binIndex == -1)
                            continue; // out of range attribute value
                        attrOneDimHistogram[binIndex]++;
                        attrValidDataCount++;
                    }
                }

                // Change to float precision
                float[] normalizedHistogram = new float[binCount];
                for(int i = 0; i < binCount; i++)
                    normalizedHistogram[i] = (float)attrOneDimHistogram[i] / attrValidDataCount;

                // Calculate cummulative histograms for all q-range
                cummAttrHistograms[attrLabel] = new float[binCount][];
                // cummAttrHistograms[a][q1][qi] is the share of bins q1 through q1 + qi, so
                // [a][2][3] sums bins 2 to 5. The table is triangular and takes about binCount
                // cubed additions to fill.
                for(int q1 = 0; q1 < binCount; q1++) {
                    cummAttrHistograms[attrLabel][q1] = new float[binCount - q1];
                    for(int qi = 0; qi < binCount - q1; qi++) {
                        cummAttrHistograms[attrLabel][q1][qi] = 0.0f;
                        for(int qj = q1; qj <= q1 + qi; qj++)
                            cummAttrHistograms[attrLabel][q1][qi] += normalizedHistogram[qj];
                    }
                }
            } else {
                // This is a categoircal attribute, no histogram is needed.
            }
        }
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
     * Records whose distance is NaN are left out. If none remain, or the cluster is empty, the
     * result is 0/0, which is NaN.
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
     * Returns the NaN as a Relevance Index score is not dependent to a single data point but dependent to a group of
     * data points.
     * @param f1 not care
     * @param f2 not care
     * @return NaN
     */
    public float getDist(float[] f1, float[] f2) {
        return Float.NaN;
    }

    public float getDist(Record r1, Record r2) {
        return MAX_DIST - getSim(r1, r2, allAttrsSelected);
    }

    public float getDist(Record r1, Record r2, BitSet attrSelected) {
        return MAX_DIST - getSim(r1, r2, attrSelected);
    }

    public float getDist(Cluster c1, Cluster c2, char linkType) {
        return MAX_DIST - getSim(c1, c2, linkType, allAttrsSelected);
    }

    public float getDist(Cluster c1, Cluster c2, char linkType, BitSet attrSelected) {
        return MAX_DIST - getSim(c1, c2, linkType, attrSelected);
    }

    /**
     * Returns NaN as it is not quite suitable to use f float vector format to represent two clusters.
     * @param f1 not care
     * @param f2 not care
     * @return NaN
     */
    public float getSim(float[] f1, float[] f2) {
        return Float.NaN;
    }

    public float getSim(Record r1, Record r2) {
        return getSim(r1, r2, allAttrsSelected);
    }

    public float getSim(Record r1, Record r2, BitSet attrSelected) {
        // Two records are compared by wrapping each in a one-record cluster and scoring the pair
        // with the centroid link.
        return getSim(new HARP1Cluster(dataInfo, r1, -1, null, this, false), new HARP1Cluster(dataInfo, r2, -1, null, this, false),
                CENTROID_LINK, attrSelected);
    }

    public float getSim(Cluster c1, Cluster c2, char linkType) {
        return getSim(c1, c2, linkType, allAttrsSelected);
    }

    /**
     * The similarity between two clusters is summarized from the individual relevance index of i-th attributes on these
     * two clusters.
     * @param c1 the first cluster
     * @param c2 the second cluster
     * @param linkType the link type (not used)
     * @param attrSelected attribute selection flags
     * @return similarity between c1 and c2 based on the relevance index
     */
    public float getSim(Cluster c1, Cluster c2, char linkType, BitSet attrSelected) {
        double semiAvg = 0.0;

        int attrCount = dataInfo.getAttrCount();
        // for each attribute
        for(int i = 0; i < attrCount; i++) {
            // which is selected
            if(attrSelected.get(i)) {
                // get the relevance index
                float relIndex = getRelevanceIndex(c1, c2, i);
                semiAvg += relIndex;
            }
        }
        // average on dimension
        return (float)(semiAvg / attrCount);
    }

    /**
     * Returns the relevance index of a test on selected dimensions.
     * @param c1  the first cluster
     * @param c2  the second cluster
     * @param attrIndex  the index (label) of i-th attribute
     * @return the relevance index between c1 and c2 on i-th attribute
     */
    public float getRelevanceIndex(Cluster c1, Cluster c2, int attrIndex) {
        AttributeStatistics attrStat1 = c1.getAttrStat(attrIndex);
        AttributeStatistics attrStat2 = c2.getAttrStat(attrIndex);
        // An attribute with no valid values in either cluster contributes 0 instead of a statistic
        // over nothing.
        if(attrStat1.getAttrValidDataCount() == 0 || attrStat2.getAttrValidDataCount() == 0) // All values are missing in at least one of the cluster
            return 0.0f;

        // check attribute type
        if(dataInfo.getAttrType(attrIndex).equals(AttributeType.CAT_TYPE)) {
            CategoricalAttributeStatistics[] catAttrStat = new CategoricalAttributeStatistics[]{(CategoricalAttributeStatistics)attrStat1,
                                                                                                 (CategoricalAttributeStatistics)attrStat2};
            float relIndex = 0.0f;
            for(int i = 0; i < 2; i++) {
                // most frequent value of one cluster
                int modeCatValueIndex = catAttrStat[i].getAttrModeValueDomainIndex();
                // R(p_i) = 1 - (1 - A_p_i) / (1 - A_p)
                relIndex += 1.0f - (1.0f - catAttrStat[1 - i].getAttrValueRatio(modeCatValueIndex)) / (1.0f - dataInfo.getCatAttrValueRatio(attrIndex, modeCatValueIndex));
            }
            return relIndex / 2.0f;
        } else {
            // numeric attribute type
            // 1 - (0.5 * (var(X1) + var(X2)) + (mu_1 - mu_2)^2) / var(X)
            NumericAttributeStatistics[] numAttrStat = new NumericAttributeStatistics[]{(NumericAttributeStatistics)attrStat1,
                                                                                        (NumericAttributeStatistics)attrStat2};
            // directly retrieve the information of two clusters
            float varOverall = dataInfo.getNumAttrSampleVariance(attrIndex); // variance among all data

            // A single valid value has no sample variance, so it is taken as 0.
            float varCluster0 = numAttrStat[0].getAttrValidDataCount() == 1 ? 0.0f : numAttrStat[0].getAttrSampleVariance();
            float varCluster1 = numAttrStat[1].getAttrValidDataCount() == 1 ? 0.0f : numAttrStat[1].getAttrSampleVariance();

            float meanDiff = numAttrStat[0].getAttrMean() - numAttrStat[1].getAttrMean();
            meanDiff = meanDiff * meanDiff; // the mean difference between two clusters
            // Variances 1 and 3, means 2 and 4 and an overall variance of 10 give 1 - (2 + 4) / 10
            // = 0.4. The result falls below 0 when the pooled spread exceeds the overall variance.
            return 1.0f - ((varCluster0 + varCluster1) * 0.5f + meanDiff) / varOverall;
        }
    }

    /**
     * Returns the relevance index between one cluster and the whole dataset.
     * @param attrStat  the attribute statistics generated from one cluster on i-th attribute (categorical or numeric)
     * @param attrIndex  the index of corresponding attribute in the whole dataset
     * @return the relevance index
     */
    public float getRelevanceIndex(AttributeStatistics attrStat, int attrIndex) {
        if(attrStat.getAttrValidDataCount() == 0) // all values are missing
            return 0.0f;

        if(attrStat instanceof CategoricalAttributeStatistics) {
            CategoricalAttributeStatistics catAttrStat = (CategoricalAttributeStatistics) attrStat;
            int modeCatValueIndex = catAttrStat.getAttrModeValueDomainIndex(); // most frequent value in the cluster
            // R(p_i) = 1 - (1 - A_p) / (1 - A_i)
            return 1.0f - (1.0f - catAttrStat.getAttrValueRatio(modeCatValueIndex)) / (1.0f - dataInfo.getCatAttrValueRatio(attrIndex, modeCatValueIndex));
        } else {
            // numeric attribute type
            // 1 - var(X) / var(C)
            NumericAttributeStatistics numAttrStat = (NumericAttributeStatistics) attrStat;
            float varCluster = numAttrStat.getAttrValidDataCount() == 1 ? 0.0f : numAttrStat.getAttrSampleVariance();
            // A cluster variance of 2 against an overall variance of 8 gives 0.75. Single-valued
            // clusters score 1.
            return 1.0f - varCluster / dataInfo.getNumAttrSampleVariance(attrIndex);
        }
    }

    /**
     * Both clusters are ignored: a clusterSize of 10 with 3 of 6 attributes selected gives 5.
     */
    public float getSim(Cluster c1, Cluster c2, float clusterSize, BitSet attrSelected) {
        // Use number of links as the scoring function
        return clusterSize * attrSelected.cardinality() / dataInfo.getAttrCount();
    }

    /**
     * Estimates whether a numeric cluster fits its histogram or not.
     * @param stat the numeric attribute stat being kept in a cluster
     * @param attrIndex the index of attribute (label) in dataset
     * @return <code>true</code> the given attribute statistics fit the global histogram very well, <code>false</code>
     * it is not appropriate to use the global histogram to determine the relevance index functio for it.
     */
    public boolean checkHistogram(NumericAttributeStatistics stat, int attrIndex) {
        // confidence interval is 95%, if most values falls in [mu - 2 * sigma, mu + 2 * sigma]
        float mean = stat.getAttrMean();
        // The range is the mean plus or minus two sigma, clipped to the cluster's own minimum and
        // maximum. Ends outside the histogram are moved to the first or last bin.
        float stdDev = stat.getAttrValidDataCount() == 1 ? 0.0f : stat.getAttrSampleStdDev();
        float rangeStart = mean - 2 * stdDev;
        float gap = stat.getAttrMinValue();
        if(gap > rangeStart)
            rangeStart = gap;
        int rangeStartQ = getBinIndex(attrIndex, rangeStart);
        if(rangeStartQ == -1)
            rangeStartQ = 0;

        float rangeEnd = mean + 2 * stdDev;
        gap = stat.getAttrMaxValue();
        if(gap < rangeEnd) {
            rangeEnd = gap;
        }
        // Keeps rangeEnd from falling below rangeStart, so the two bin indexes come from an
        // ordered pair of values.
        if(rangeEnd < rangeStart) {
            rangeEnd = rangeStart;
        }
        int rangeEndQ = getBinIndex(attrIndex, rangeEnd);
        if(rangeEndQ == -1)
            rangeEndQ = binCount - 1;

        // Compares the share of all data in the covered bins with the share of bins covered:
        // spanning 3 of 10 bins needs at least 0.3 of the data.
        float q = cummAttrHistograms[attrIndex][rangeStartQ][rangeEndQ - rangeStartQ];
        // the share of data in the range must be at least the share of bins it covers
        if(q >= (float)(rangeEndQ - rangeStartQ + 1) / binCount)
            return true;
        return false;
    }

    /**
     * Returns the bin index of given numeric attribute's value. If the value is out of range, the index -1 is
     * returned
     * @param attrIndex index of numeric attribute
     * @param attrValue value of a data point on this attribute
     * @return the bin index, if the value is within range, -1 otherwise.
     */
    private int getBinIndex(int attrIndex, float attrValue) {
        // A value exactly at the upper bound maps to binCount and is folded into the last bin.
        // With bounds 0..10 and 10 bins, both 9.99 and 10 land in bin 9.
        if(attrValue < minValues[attrIndex] || attrValue > maxValues[attrIndex])
            return -1; // out of range
        // all by histograme range
        int binIndex = (int)((attrValue - minValues[attrIndex]) / (maxValues[attrIndex] - minValues[attrIndex]) * binCount);
        if(binIndex == binCount)
            binIndex--;
        return binIndex;
    }
}
