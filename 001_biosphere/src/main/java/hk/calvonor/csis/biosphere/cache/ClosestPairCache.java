package hk.calvonor.csis.biosphere.cache;

import hk.calvonor.csis.biosphere.algorithm.HierarchicalClusterMergeInfo;
import hk.calvonor.csis.biosphere.algorithm.HierarchicalClusteringAlgorithm;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;

import java.util.List;

/**
 * Abstract closest pair data structure (ClosestPairCache) with
 * capability to get and return closest pair and to insert and delete clusters from the data structure so that the data structure can be updated.
 * The main objective of this container class is to improve run-time of algorithm by maintaining the updated closest pair information.
 *
 */
public abstract class ClosestPairCache
{
    /**
     * The SimilarityScore object
     */
    protected SimilarityScore simScore = null;
    
    /**
     * The link type
     */
    protected char linkType = '?';
    
    /**
     * The hierarchical clustering algorithm.
     */
    protected HierarchicalClusteringAlgorithm algo = null;
    
    /**
     * Constructor that specifies the initial cluster list, the SimilarityScore, and link type.
     * 
     * @param clusters the initial cluster list
     * @param s the SimilarityScore
     * @param t the link type
     */
    public ClosestPairCache( List clusters, SimilarityScore s, char t)
    {
        // The cluster list is not kept here, so subclasses build their own structures from it.
        // algo stays null in this constructor, and CongaLine takes the SimilarityScore route
        // whenever simScore is non-null.
        simScore = s;
        linkType = t;
    }
    
    /**
     * Constructor that specifies the initial cluster list and an alternative algorithm.
     * 
     * @param clusters the initial cluster list
     * @param a the hierarchical clustering algorithm
     */
    public ClosestPairCache( List clusters, HierarchicalClusteringAlgorithm a)
    {
        // simScore stays null and linkType stays '?', so a subclass built this way can compare
        // clusters only through algo.
        algo = a;
    }
    
    /**
     * Returns the valid pair count at initialization.
     * 
     * @return the valid pair count at initialization.
     */
    public int getInitValidPairCount()
    {
        // This stays 0 unless a subclass sets it during construction. CongaLine assigns it only
        // from the first rebuild and never updates it afterwards.
        return initValidPairCount;
    }
    
    /**
     * The number of initially valid cluster pairs.
     */
    protected int initValidPairCount = 0;
    
    /**
     * Returns the closest pair of clusters
     * 
     * @return the closest pair of clusters
     */
    public abstract Cluster[] getClosestPair();
    
    /**
     * Returns the similarity score between the closest pair of clusters as a float; throws a ClassCastException if not using a SimilarityScore.
     * 
     * @return the similarity score between the closest pair of clusters as a float
     * @throws ClassCastException if not using a SimilarityScore
     */
    public abstract float getClosestPairSimFloat() throws ClassCastException;
    
    /**
     * Returns the HierarchicalClusterMergeInfo object for the closest pair of clusters; throws a ClassCastException if not using a HierarchicalClusteringAlgorithm.
     * 
     * @return the HierarchicalClusterMergeInfo object for the closest pair of clusters
     * @throws ClassCastException if not using a HierarchicalClusteringAlgorithm
     */
    public abstract HierarchicalClusterMergeInfo getClosestPairSimObj() throws ClassCastException;
    
    /**
     * Inserts a Cluster into the ClosestPairCache.
     * 
     * @param c a Cluster to be inserted into the ClosestPairCache
     */
    public abstract void insert( Cluster c);
    
    /**
     * Deletes a Cluster from the ClosestPairCache.
     * 
     * @param c a Cluster to be deleted from the ClosestPairCache
     */
    public abstract void delete( Cluster c);
}
