package hk.calvonor.csis.biosphere.similarityscore;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.BitSet;

/**
 * <p>Defines the operations for a class of similarity scorings for clustering algorithm, here the "similarity score" and
 * "distance" are given different meanings. A similarity score denotes the similarity between two data objects where a
 * higher value means a higher similarity (two objects are identical when their similarity score is maximized); a
 * distance denotes the extent of difference between two objects where a higher value means a lower similarity.</p>
 * <p>Given a distance measure <code>d</code>, the corresponding similarity score <code>s</code> can be calculated
 * with <code>s = 1 - d</code>, given a similarity score <code>s</code>, the corresponding distance <code>d</code> can
 * also be calculated with <code>d = 1 - s</code>. In the context of similarity score, use <code>1 - s</code>
 * but do <b>NOT</b> use <code>-s</code> to represent distance.</p>
 *
 */
public abstract class SimilarityScore {
    /**
     * The single link on similarity score denotes the maximum similarity while on distance denotes the minimum
     * distance.
     */
    public static final char SINGLE_LINK = 'S';
    /**
     * The average link on similarity score denotes the average similarity while on distance denotes the average
     * distance.
     */
    public static final char AVERAGE_LINK = 'A';
    /**
     * The complete link on similarity score denotes the minimum similarity while on distance denotes the maximum
     * distance.
     */
    public static final char COMPLETE_LINK = 'C';
    /**
     * The centroid link on similarity score denotes the centroidal similarity while on distance denotes the centroidal
     * distance.
     */
    public static final char CENTROID_LINK = 'N';

    /** Attribute information of the dataset */
    protected DatasetInfo dataInfo = null;

    /** Attribute selection flags indicating all attributes are selected */
    protected BitSet allAttrsSelected = null;

    /**
     * Constructs a similarity score based on the given dataset. An exception will be thrown from the constructor if the
     * similarity score instance is not compatible with the dataset.
     * @param info the dataset information
     * @throws SimilarityScoreInstantiationException if the similarity score instance is not compatible with the
     * dataset
     */
    public SimilarityScore(DatasetInfo info) throws SimilarityScoreInstantiationException {
        // info must not be null, because it is read right away to size the default selection.
        dataInfo = info;
        // Initialize the default selected attributes
        int attrCount = dataInfo.getAttrCount();
        // Bits 0 to attrCount - 1 are all set. Subclasses pass this shared BitSet as their default
        // selection, so changing it changes every default call.
        allAttrsSelected = new BitSet(attrCount);
        for(int i = 0; i < attrCount; i++)
            allAttrsSelected.set(i);

        // These checks call subclass overrides before the subclass constructor body has run, so
        // acceptCatAttr and acceptNumAttr must not depend on subclass fields. The categorical
        // check runs first, so a dataset with both kinds fails on it when neither kind is
        // accepted.
        if(dataInfo.getCatAttrCount() > 0 && !acceptCatAttr())
            throw new SimilarityScoreInstantiationException("The scoring function does not accept datasets with " +
                    "categorical attributes.");
        if(dataInfo.getNumAttrCount() > 0 && !acceptNumAttr())
            throw new SimilarityScoreInstantiationException("The scoring function does not accept datasets with numeric" +
                    " attributes.");
    }

    /**
     * Checks whether a character is a valid linkage type for distance of clustering. A linkage type abstracts the idea
     * of distance between two clusters based on the distance between data points of the clusters.
     * @param linkType the given linkage type
     * @return <code>true</code> if this is a valid linkage type, <code>false</code> otherwise.
     */
    public static boolean isValidLinkType(char linkType) {
        // Only these four characters are valid. The constants must stay distinct for these
        // comparisons to tell the link types apart.
        return linkType == SINGLE_LINK
                || linkType == AVERAGE_LINK
                || linkType == COMPLETE_LINK
                || linkType == CENTROID_LINK;
    }

    /**
     * Checks whether the similarity score can take categorical attribute into account or not. Some scoring function can
     * only work on numerical attributes.
     * @return <code>true</code> if the similarity score can be used for categorical attributes, <code>false</code>
     * otherwise
     */
    public abstract boolean acceptCatAttr();

    /**
     * Checks whether the similarity score can take numerical attribute into account or not. Some scoring function can
     * only work on categorical attributes.
     * @return <code>true</code> if the similarity score can be used for numerical attributes, <code>false</code>
     * otherwise
     */
    public abstract boolean acceptNumAttr();

    /**
     * Returns the maximum distance (i.e., minimum similarity) among objects
     * @return the maximum distance
     */
    public abstract float getMaxDist();

    /**
     * Returns the minimum distance (i.e., maximum similarity) among objects
     * @return the minimum distance
     */
    public abstract float getMinDist();

    /**
     * Returns the maximum similarity among objects
     * @return the maximum similarity
     */
    public abstract float getMaxSim();

    /**
     * Returns then minimum similarity among objects
     * @return the minimum similarity
     */
    public abstract float getMinSim();

    /**
     * Returns the average distance of a data point to the records of a given cluster.
     * @param c a cluster of data points
     * @param r the data point
     * @return the average distance of <code>r</code> to the records of <code>c</code>.
     */
    public abstract float getAvgDist(Cluster c, Record r);

    /**
     * Gets the distance of two float vectors. These two vectors may correspond to the shapes of two clusters depending
     * on the similarity implementation. The definition of shape may differ depending on the similarity implementation
     * and one can only compare the similarity of shapes generated from the same similarity measure.
     * @param f1 the shape vector of the point/cluster
     * @param f2 the shape vector of the point/cluster
     * @return the distance of f1 and f2
     */
    public abstract float getDist(float[] f1, float[] f2);

    /**
     * Gets the distance of two data points.
     * @param r1 the first record
     * @param r2 the second record
     * @return the distance between r1 and r2
     */
    public abstract float getDist(Record r1, Record r2);

    /**
     * Gets the distance of two data points on selected attributes.
     * @param r1 the first record
     * @param r2 the second record
     * @param attrSelected attribute selection flags
     * @return the distance between r1 and r2
     */
    public abstract float getDist(Record r1, Record r2, BitSet attrSelected);

    /**
     * Gets the minimum/maximum distance between two clusters.
     * @param c1 the first cluster
     * @param c2 the second cluster
     * @param linkType the distance, single-link (minimum distance), complete-link (maximum distance), average-link
     * (average distance) or centroid-cluster
     * @return the minimum / maximum distance between between c1 and c2
     * @see SimilarityScore#SINGLE_LINK
     * @see SimilarityScore#AVERAGE_LINK
     * @see SimilarityScore#COMPLETE_LINK
     * @see SimilarityScore#CENTROID_LINK
     */
    public abstract float getDist(Cluster c1, Cluster c2, char linkType);

    /**
     * Gets the minimum/maximum distance between two clusters on selected attributes.
     * @param c1 the first cluster
     * @param c2 the second cluster
     * @param linkType the distance, single-link (minimum distance), complete-link (maximum distance), average-link
     * (average distance) or centroid-cluster
     * @param attrSelected attribute selection flags
     * @return the minimum / maximum distance between between c1 and c2
     * @see SimilarityScore#SINGLE_LINK
     * @see SimilarityScore#AVERAGE_LINK
     * @see SimilarityScore#COMPLETE_LINK
     * @see SimilarityScore#CENTROID_LINK
     */
    public abstract float getDist(Cluster c1, Cluster c2, char linkType, BitSet attrSelected);

    /**
     * Gets the similarity between two float vectors. These two vectors may correspond to the shapes of two clusters
     * depending on the similarity implementation. The definition of shape may differ depending on the similarity
     * implementation and one can only compare the similarity of shapes generated from the same similarity measure.
     * @param f1 the point
     * @param f2 another point
     * @return the similarity between f1 and f2
     */
    public abstract float getSim(float[] f1, float[] f2);

    /**
     * Gets the similarity between two data points.
     * @param r1 the first record
     * @param r2 the second record
     * @return the similarity between r1 and r2
     */
    public abstract float getSim(Record r1, Record r2);

    /**
     * Gets the similarity between two data points on selected attributes.
     * @param r1 the first record
     * @param r2 the second record
     * @param attrSelected attribute selection flags
     * @return the similarity between r1 and r2
     */
    public abstract float getSim(Record r1, Record r2, BitSet attrSelected);

    /**
     * Gets the similarity between two clusters.
     * @param c1 the first cluster
     * @param c2 the second cluster
     * @param linkType the similarity, single-link (maximum similarity), complete-link (minimum similarity), average-link
     * (average similarity) or centroid-cluster
     * @return the maximum/minimum similarity between between c1 and c2
     * @see SimilarityScore#isValidLinkType(char)
     * @see SimilarityScore#SINGLE_LINK
     * @see SimilarityScore#AVERAGE_LINK
     * @see SimilarityScore#COMPLETE_LINK
     * @see SimilarityScore#CENTROID_LINK
     */
    public abstract float getSim(Cluster c1, Cluster c2, char linkType);

    /**
     * Gets the similarity between two clusters on selected attributes.
     * @param c1 the first cluster
     * @param c2 the second cluster
     * @param linkType the similarity, single-link (maximum similarity), complete-link (minimum similarity), average-link
     * (average similarity) or centroid-cluster
     * @param attrSelected attribute selection flags
     * @return the maximum/minimum similarity between between c1 and c2
     * @see SimilarityScore#isValidLinkType(char)
     * @see SimilarityScore#SINGLE_LINK
     * @see SimilarityScore#AVERAGE_LINK
     * @see SimilarityScore#COMPLETE_LINK
     * @see SimilarityScore#CENTROID_LINK
     */
    public abstract float getSim(Cluster c1, Cluster c2, char linkType, BitSet attrSelected);
}
