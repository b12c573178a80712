package hk.calvonor.csis.biosphere.cache;

import hk.calvonor.csis.biosphere.algorithm.HierarchicalClusterMergeInfo;
import hk.calvonor.csis.biosphere.algorithm.HierarchicalClusteringAlgorithm;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * Caches closest pair information using the "Conga Line" data structure.
 * The closest pair is found using the paths in the union of all Conga Lines.
 * 
 *
 */
public class CongaLine extends ClosestPairCache {
    /**
     * Constant to turn on or off O(n) clusters (optional).  Default is true.
     */
    public final static String MULTI_CONGA_NAME = "multiConga";

    /**
     * Constant to start paths with O(1) elements (optional).  Default is true.
     */
    public final static String FAST_PAIR_NAME = "fastPair";

    /**
     * Default value to turn on or off O(n) clusters.
     */
    protected final static boolean DEF_MULTI_CONGA = true;

    /**
     * Default value to turn start paths with O(1) clusters.
     */
    protected final static boolean DEF_FAST_PAIR = true;

    /**
     * Cluster cache; the clusters in the ClosestPairCache
     */
    protected LinkedHashSet<Cluster> clusterList = null;

    /**
     * Grouped cluster caches (sets of clusters in each Conga Line)
     */
    protected ArrayList<LinkedHashSet<Cluster>> memberLists = null;

    /**
     * Path caches (clusters in order in each Conga Line)
     */
    protected ArrayList<ArrayList<LinkedHashSet<Cluster>>> pathLists = null;

    /**
     * Closest pair caches (closest pair in each Conga Line)
     */
    protected ArrayList<ArrayList<HierarchicalClusterMergeInfo>> closestPairLists = null;

    /**
     * Number of edges in closest pair data structure; for counting nodes.
     */
    protected int edgeCount = 0;

    /**
     * Toggles O(n) clusters off and on (default is on): true allows extra
     * paths, does not merge near end; false does not allows extra paths,
     * merges near end; does not allow fast pair partitioning.
     */
    protected boolean multiConga = true;

    /**
     * Starts paths with O(1) elements and if false initially creates a path
     * with all n elements.
     */
    protected boolean fastPair = true;

    /**
     * Constructor that specifies the intial cluster list, the SimilarityScore, and link type.
     * 
     * @param clusters the initial cluster list
     * @param s the SimilarityScore
     * @param t the link type
     */
    public CongaLine( List clusters, SimilarityScore s, char t)
    {
        // Null options keep multiConga and fastPair at their defaults, both true.
        this( clusters, s, t, null);
    }

    /**
     * Constructor that specifies the initial cluster list and an alternative algorithm.
     * 
     * @param clusters the initial cluster list
     * @param a the hierarchical clustering algorithm
     */
    public CongaLine( List clusters, HierarchicalClusteringAlgorithm a)
    {
        this( clusters, a, null);
    }

    /**
     * Constructor that specifies the initial cluster list, the SimilarityScore, link type, and additional options.
     * 
     * @param clusters the initial cluster list
     * @param s the SimilarityScore
     * @param t the link type
     * @param options the options for specifying algorithm behaviour
     */
    public CongaLine( List clusters, SimilarityScore s, char t, Map options)
    {
        // init must run before rebuild, which reads clusterList. Only this first rebuild's count
        // is kept; rebuilds triggered by insert or delete discard it.
        super( clusters, s, t);
        init( clusters, options);
        initValidPairCount = rebuild();
    }

    /**
     * Constructor that specifies the initial cluster list, an alternative hierarchical
     * clustering algorithm, and additional options.
     * 
     * @param clusters the initial cluster list
     * @param a the clustering algorithm
     * @param options the options for specifying algorithm behaviour
     */
    public CongaLine( List clusters, HierarchicalClusteringAlgorithm a, Map options)
    {
        // As above, clusterList must exist before rebuild runs.
        super( clusters, a);
        init( clusters, options);
        initValidPairCount = rebuild();
    }

    /**
     * Returns the closest pair of clusters
     * 
     * @return the closest pair of clusters
     */
    public Cluster[] getClosestPair()
    {
        HierarchicalClusterMergeInfo closestPair = null, tempPair;
        // Scans the cached pair of every path in every line and skips null entries. compareTo > 0
        // means the candidate ranks ahead, so on ties the first one found is kept. Returns null
        // when nothing is cached, for example with a single cluster. The same scan is repeated in
        // the two methods below, so keep all three in step.
        int splitCount = closestPairLists.size();
        for (int i=0; i<splitCount; i++)
        {
            ArrayList<HierarchicalClusterMergeInfo> list = closestPairLists.get(i);
            int pathCount = list.size();
            for (int j=0; j<pathCount; j++)
            {
                if ( (tempPair = list.get(j)) != null)
                {
                    if (closestPair == null || closestPair.compareTo( tempPair) > 0)
                    {
                        closestPair = tempPair;
                    }
                }
            }
        }
        return ( closestPair == null ? null : new Cluster[] { closestPair.getCluster1(), closestPair.getCluster2()});
    }

    /**
     * Returns the similarity score between the closest pair of clusters as a float; throws a ClassCastException if not using a SimilarityScore.
     * 
     * @return the similarity score between the closest pair of clusters as a float
     * @throws ClassCastException if not using a SimilarityScore
     */
    public float getClosestPairSimFloat() throws ClassCastException
    {
        HierarchicalClusterMergeInfo closestPair = null, tempPair;
        int splitCount = closestPairLists.size();
        for (int i=0; i<splitCount; i++)
        {
            ArrayList<HierarchicalClusterMergeInfo> list = closestPairLists.get(i);
            int pathCount = list.size();
            for (int j=0; j<pathCount; j++)
            {
                if ( (tempPair = list.get(j)) != null)
                {
                    if (closestPair == null || closestPair.compareTo( tempPair) > 0)
                    {
                        closestPair = tempPair;
                    }
                }
            }
        }
        // NaN signals that no pair is cached.
        return ( closestPair == null ? Float.NaN : closestPair.getScore());
    }

    /**
     * Returns the HierarchicalClusterMergeInfo object for the closest pair of clusters.
     * 
     * @return the HierarchicalClusterMergeInfo object for the closest pair of clusters
     */
    public HierarchicalClusterMergeInfo getClosestPairSimObj()
    {
        HierarchicalClusterMergeInfo closestPair = null, tempPair;
        int splitCount = closestPairLists.size();
        for (int i=0; i<splitCount; i++)
        {
            ArrayList<HierarchicalClusterMergeInfo> list = closestPairLists.get(i);
            int pathCount = list.size();
            for (int j=0; j<pathCount; j++)
            {
                if ( (tempPair = list.get(j)) != null)
                {
                    if (closestPair == null || closestPair.compareTo( tempPair) > 0)
                    {
                        closestPair = tempPair;
                    }
                }
            }
        }
        return closestPair;
    }

    /**
     * Inserts a Cluster into the ClosestPairCache.
     * 
     * @param c a Cluster to be inserted into the ClosestPairCache
     */
    public void insert( Cluster c)
    {
        clusterList.add( c);
        // A rebuild keeps the total edge count near twice the cluster count. With 10 clusters
        // after the add, an edgeCount of 19 stays incremental, while 20 triggers a rebuild because
        // the new path adds one more edge. If c is already present, clusterList is unchanged but a
        // new line holding c is still created.
        if (edgeCount + 1 > 2 * clusterList.size())
        {// recreate all Conga Lines
            rebuild();
        }
        else
        {// create a container with that node as the first element, and each container holds neighbouring pairs
            LinkedHashSet<Cluster> members = new LinkedHashSet<Cluster>();
            members.add( c);
            memberLists.add( members);
            pathLists.add( new ArrayList<LinkedHashSet<Cluster>>( 2));
            closestPairLists.add( new ArrayList<HierarchicalClusterMergeInfo>( 2));
            int index = memberLists.size() - 1;
            // A one-member line yields a two-node path from c to its most similar cluster, adding
            // one edge. If c is the only cluster, the path holds c alone and adds no edge.
            int edgeAdd = createPath( index)[0];
            edgeCount += edgeAdd;
            // Lines are merged only when both options are off.
            if ( !multiConga && !fastPair && memberLists.size() > getMaxGroupCount())
            {// merge near end if avoiding O(n) max conga lines
                merge();
            }
        }
    }

    /**
     * Deletes a Cluster from the ClosestPairCache.
     * 
     * @param c a Cluster to be deleted from the ClosestPairCache
     */
    public void delete( Cluster c)
    {
        clusterList.remove( c);
        // The size is taken after the removal, so a rebuild here never includes c.
        int edgeCompare = 2 * clusterList.size();
        if (edgeCount > edgeCompare)
        {// recreate all Conga Lines
            rebuild();
        }
        else
        {// delete node from all pairLists, delete and split up containers
            int lineCount = memberLists.size();
            // clusters that preceded the deleted node and will become new nodes
            LinkedHashSet<Cluster> newCluster = new LinkedHashSet<Cluster>( lineCount);
            LinkedHashSet<Cluster> members, path, newPath1, newPath2;
            HierarchicalClusterMergeInfo pair;
            boolean broken;
            Cluster curNode;
            ArrayList<LinkedHashSet<Cluster>> pathsInCong;
            ArrayList<HierarchicalClusterMergeInfo> pairsInCong;
            Iterator<Cluster> pathIter;
            // Lines are walked from last to first, so removing line i does not shift lines still
            // to be visited.
            for (int i=lineCount-1; i>=0; i--)
            {// first check for deleted cluster occurence
                members = memberLists.get(i);
                members.remove(c);
                pathsInCong = pathLists.get(i);
                pairsInCong = closestPairLists.get(i);
                for (int j=0; j<pathsInCong.size(); j++)
                {
                    path = pathsInCong.get(j);
                    pair = pairsInCong.get(j);
                    // c can appear in a path of a line it is not a member of, because a path may
                    // end on a neighbour drawn from all clusters.
                    if (path.contains( c))
                    {
                        if (0 != members.size())
                        {// remove the deleted node from the container
                            newPath1 = null;
                            newPath2 = null;
                            curNode = null;
                            broken = false;
                            // A path is a set, so it holds c at most once. Nodes before c go to
                            // newPath1 and nodes after it go to newPath2. The node just before c
                            // has lost its neighbour, so it is queued to get a new path.
                            pathIter = path.iterator();
                            while (pathIter.hasNext())
                            {
                                Cluster priorNode = curNode;
                                curNode = pathIter.next();
                                if (curNode == c)
                                {// delete the node and split up the path
                                    broken = true;
                                    if (priorNode != null)
                                    {// node before the deleted one becomes a new node
                                        newCluster.add( priorNode);
                                    }
                                }
                                else
                                {
                                    if (broken)
                                    {// insert into second path
                                        if (newPath2 == null)
                                        {
                                            newPath2 = new LinkedHashSet<Cluster>( path.size());
                                        }
                                        newPath2.add( curNode);
                                    }
                                    else
                                    {// insert into first path
                                        if (newPath1 == null)
                                        {
                                            newPath1 = new LinkedHashSet<Cluster>( path.size());
                                        }
                                        newPath1.add( curNode);
                                    }
                                }
                            }
                            // A half with one node has no edge and is dropped.
                            if (newPath1 != null && newPath1.size() > 1)
                            {// replace path1
                                // The path must be stored at j before getPathClosestPair reads it
                                // from there.
                                pathsInCong.set( j, newPath1);
                                // change the closest pair
                                if (pair != null && (!newPath1.contains( pair.getCluster1()) || !newPath1.contains( pair.getCluster2())))
                                {// set new closest pair for path1
                                    pairsInCong.set( j, getPathClosestPair( i, j));
                                }
                                if (newPath2 != null && newPath2.size() > 1)
                                {// replace path2
                                    pathsInCong.add( newPath2);
                                    // newPath2 is appended, so its pair is appended too. This
                                    // keeps pairsInCong aligned with pathsInCong by index.
                                    if (pair != null && (!newPath2.contains( pair.getCluster1()) || !newPath2.contains( pair.getCluster2())))
                                    {// set new closest pair in path2
                                        pairsInCong.add( getPathClosestPair( i, pathsInCong.size() - 1));
                                    }
                                    else
                                    {// closest pair is in path2
                                        // pair may be null here as well; null entries are skipped
                                        // by the getters.
                                        pairsInCong.add(pair);
                                    }
                                }
                            }
                            else if (newPath2 != null && newPath2.size() > 1)
                            {// replace existing path
                                pathsInCong.set( j, newPath2);
                                if (pair != null && (!newPath2.contains( pair.getCluster1()) || !newPath2.contains( pair.getCluster2())))
                                {// set new closest pair in path2
                                    pairsInCong.set( j, getPathClosestPair( i, j));
                                }
                            }
                            else if (pathsInCong.size() > 1)
                            {// delete path
                                // Neither half has an edge, and the line has other paths, so only
                                // this path goes.
                                pathsInCong.remove( j);
                                pairsInCong.remove( j);
                            }
                            else
                            {// delete conga line
                                // The whole line goes, including any members still listed in it.
                                memberLists.remove( i);
                                pathLists.remove( i);
                                closestPairLists.remove( i);
                            }
                            // update edge count
                            edgeCount -= path.size() - 1;
                            // Example: a 6-node path with c in third place loses 5 edges. Its
                            // halves of 2 and 3 nodes add back 1 + 2, a net loss of the two edges
                            // touching c.
                            if (newPath1 != null && newPath1.size() != 0)
                            {
                                edgeCount += newPath1.size() - 1;
                            }
                            if (newPath2 != null && newPath2.size() != 0)
                            {
                                edgeCount += newPath2.size() - 1;
                            }
                            // Only the first path containing c in a line is split; the loop then
                            // moves on to the next line.
                            break;
                        }
                        else
                        {// no members left, remove container
                            // delete conga line
                            memberLists.remove( i);
                            pathLists.remove( i);
                            closestPairLists.remove( i);
                            // update edge count
                            edgeCount -= path.size() - 1;
                            break;
                        }
                    }
                }
            }
            // Each queued node is linked to its most similar cluster again.
            if ( 0 != newCluster.size())
            {
                // Each queued node gets its own line and a two-node path. With fastPair off, they
                // share one line whose path runs through all of them.
                if (fastPair)
                {// add each cluster as a one element path
                    newPath1 = null;
                    Iterator<Cluster> iter = newCluster.iterator();
                    while (iter.hasNext())
                    {
                        newPath1 = new LinkedHashSet<Cluster>( 1);
                        newPath1.add( iter.next());
                        memberLists.add( newPath1);
                        pathLists.add( new ArrayList<LinkedHashSet<Cluster>>( 2));
                        closestPairLists.add( new ArrayList<HierarchicalClusterMergeInfo>( 2));
                        edgeCount += createPath( memberLists.size() - 1)[0];
                    }
                }
                else
                {// add all cluster as a one path
                    memberLists.add( newCluster);
                    pathLists.add( new ArrayList<LinkedHashSet<Cluster>>( 2));
                    closestPairLists.add( new ArrayList<HierarchicalClusterMergeInfo>( 2));
                    edgeCount += createPath( memberLists.size() - 1)[0];
                }
            }
            // This check comes after the re-linking because the re-linking may have added lines.
            if ( !multiConga && !fastPair && memberLists.size() > getMaxGroupCount())
            {// merge near end if avoiding O(n) max conga lines
                merge();
            }
        }
    }

    /**
     * Sets up all of the containers with a single Conga Line
     * 
     * @param clusters the initial list of Cluster objects
     * @param options optional parameters to adjust the closest pair caching
     * process
     * @throws IllegalArgumentException if an option cannot be read
     */
    protected void init( java.util.List clusters, Map options) throws IllegalArgumentException
    {
        // Null options keep the defaults. The cluster list is then hashed, which collapses
        // duplicates and keeps input order, and that order decides which cluster starts the first
        // path.
        if (options != null)
        {// get option
            if (options.containsKey( MULTI_CONGA_NAME))
            {// multiConga
                try
                {
                    // Boolean.parseBoolean never throws and returns false for anything other than
                    // "true" in any case, so "yes" means false. Only a non-String value reaches
                    // the catch, through the failed cast.
                    multiConga = Boolean.parseBoolean( (String) options.get( MULTI_CONGA_NAME));
                }
                catch (Exception e)
                {
                    throw new IllegalArgumentException( "Illegal MultiConga option [" + options.get(MULTI_CONGA_NAME) + "], must be a Boolean value.");
                }
            }
            if (options.containsKey( FAST_PAIR_NAME))
            {// fastPair
                try
                {
                    fastPair = Boolean.parseBoolean( (String) options.get( FAST_PAIR_NAME));
                }
                catch (Exception e)
                {
                    throw new IllegalArgumentException( "Illegal fast pair option [" + options.get(FAST_PAIR_NAME) + "], must be a Boolean value.");
                }
            }
        }

        // hash clusters
        clusterList = new LinkedHashSet<Cluster>( clusters);
    }

    /**
     * Constructs a single Conga Line as the initial bulk load and returns the
     * valid pair count.
     * 
     * @return the valid pair count
     */
    protected int rebuild()
    {
        int isize = clusterList.size();
        // maxKeys serves only as an initial capacity. With no clusters it is Integer.MIN_VALUE,
        // and the ArrayList constructor throws IllegalArgumentException.
        int maxKeys = getMaxGroupCount();
        int[] edgeValidInfo;

        // clusters
        memberLists = new ArrayList<LinkedHashSet<Cluster>>( maxKeys);
        // The line holds a clone, so later changes to line membership leave clusterList intact.
        memberLists.add( (LinkedHashSet<Cluster>) clusterList.clone());

        // edge levels
        pathLists = new ArrayList<ArrayList<LinkedHashSet<Cluster>>>( maxKeys);
        pathLists.add( new ArrayList<LinkedHashSet<Cluster>>( 2));

        // closest pairs
        closestPairLists = new ArrayList<ArrayList<HierarchicalClusterMergeInfo>>( maxKeys);
        closestPairLists.add( new ArrayList<HierarchicalClusterMergeInfo>( 2));

        edgeValidInfo = createPath( 0);
        // A single path through all n clusters has n-1 edges. createPath's count of scored
        // comparisons becomes the return value.
        edgeCount = edgeValidInfo[ 0];
        return edgeValidInfo[ 1];
    }

    /**
     * Calculates maximum required Conga Lines (log2 of cluster count)
     * 
     * @return the maximum required Conga Lines
     */
    protected int getMaxGroupCount()
    {
        // For example, 1000 clusters give ceil(9.97) = 10 lines, and 1 cluster gives 0.
        return (int) Math.ceil( Math.log( clusterList.size()) / Math.log( 2));
    }

    /**
     * Creates a new path for the set of clusters. Maintains the most similar
     * neighbour for as many clusters as possible according to SimilarityScore
     * and link type.
     * 
     * @param index the Conga Line to populate with a new path
     * @return array containing the number of edges added and the valid pair link iteration count
     */
    protected int[] createPath( int index)
    {
        // clusters
        LinkedHashSet<Cluster> clusters = (LinkedHashSet<Cluster>) (memberLists.get( index)).clone();

        // all clusters
        LinkedHashSet<Cluster> allClusters;
        // When the line holds every cluster, both sets would have equal contents, so one set
        // serves both. The second removal below then finds nothing.
        if (clusters.size() == clusterList.size())
        {// already have all clusters, refer to instead of clone
            allClusters = clusters;
        }
        else
        {// get a clone of all the clusters
            allClusters = (LinkedHashSet<Cluster>) clusterList.clone();
        }

        // result path
        int startSize = 2 * clusters.size();
        // This is capacity only; the path can never exceed the cluster count.
        if (startSize > clusterList.size())
        {// avoid starting with invalid size
            startSize = clusterList.size();
        }
        LinkedHashSet<Cluster> path = new LinkedHashSet<Cluster>( startSize);

        // working cluster
        Cluster curCluster = clusters.iterator().next();
        // The start is the line's first member in iteration order, so the first step searches all
        // clusters. An empty line has already thrown NoSuchElementException on that fetch.
        boolean tocluster = true;
        Cluster bestCluster;
        HierarchicalClusterMergeInfo bestSim = null, tempSim;
        HierarchicalClusterMergeInfo closestPair = null;
        LinkedHashSet<Cluster> searchSet;
        float bestSimFloat = Float.NaN, tempSimFloat;

        // for link iteration counting
        int conIter = 0;

        // keep track of next cluster in path
        path.add( curCluster);
        clusters.remove( curCluster);
        allClusters.remove( curCluster);

        // && binds before ||. From a member node, the next node is sought among all unvisited
        // clusters; from a non-member node, only among unvisited members. The path ends once every
        // member is placed, possibly with one trailing non-member neighbour.
        while (clusters.size() != 0 || tocluster && allClusters.size() != 0)
        {
            bestCluster = null;
            bestSim = null;
            searchSet = tocluster ? allClusters : clusters;
            bestSimFloat = Float.NaN;
            // The search set is never empty inside the loop, and the first candidate is always
            // taken, so bestCluster is never null after it.
            for (Cluster tempCluster : searchSet)
            {
                if (simScore != null)
                {// using similarity score
                    tempSimFloat = simScore.getSim( curCluster, tempCluster, linkType);
                    // The first candidate is accepted even with a NaN score. Any later non-NaN
                    // score replaces a NaN, and a higher score wins. Equal scores keep the pair
                    // that compareTo ranks first.
                    if (bestSim == null)
                    {
                        bestSimFloat = tempSimFloat;
                        bestSim = new HierarchicalClusterMergeInfo( curCluster, tempCluster, tempSimFloat);
                        bestCluster = tempCluster;
                    }
                    else
                    {
                        if ( !Float.isNaN( tempSimFloat))
                        {
                            if (Float.isNaN( bestSimFloat) || tempSimFloat > bestSimFloat)
                            {
                                bestSimFloat = tempSimFloat;
                                bestSim = new HierarchicalClusterMergeInfo( curCluster, tempCluster, tempSimFloat);
                                bestCluster = tempCluster;
                            }
                            else if (tempSimFloat == bestSimFloat && bestSim.compareTo( 
                                    new HierarchicalClusterMergeInfo( curCluster, tempCluster, tempSimFloat)) > 0)
                            {
                                bestSimFloat = tempSimFloat;
                                bestSim = new HierarchicalClusterMergeInfo( curCluster, tempCluster, tempSimFloat);
                                bestCluster = tempCluster;
                            }
                        }
                    }
                    // conIter counts only comparisons that produced a score.
                    if ( !Float.isNaN( tempSimFloat))
                    {
                        conIter++;
                    }
                }
                else
                {// alternate algorithm
                    tempSim = algo.getMergeInfo( curCluster, tempCluster);
                    // In this mode the candidate earlier in compareTo order wins. A null merge
                    // info is kept only until a non-null one appears.
                    if (bestSim == null || (tempSim != null && bestSim.compareTo( tempSim) > 0))
                    {
                        bestSim = tempSim;
                        bestCluster = tempCluster;
                    }
                    if (tempSim != null)
                    {// one link iteration done
                        conIter++;
                    }
                }
            }

            // add most similar cluster
            curCluster = bestCluster;
            path.add( curCluster);
            // Whether the new node is a member decides the next search set.
            tocluster = clusters.contains( curCluster);
            allClusters.remove( curCluster);
            if (tocluster)
            {
                clusters.remove( curCluster);
            }

            // keep track of closest pair
            if (closestPair == null)
            {
                // The path's closest pair is the best of all chosen steps under compareTo.
                closestPair = bestSim;
            }
            else if (bestSim != null)
            {
                if (closestPair.compareTo( bestSim) > 0)
                {
                    closestPair = bestSim;
                }
            }
        }

        // add new info
        pathLists.get( index).add( path);
        closestPairLists.get( index).add( closestPair);

        // return edges added
        return new int[] { path.size() - 1, conIter};
    }

    /**
     * Returns the closest pair in a path at a particular Conga Line.
     * 
     * @param index the Conga Line to search
     * @param pathIndex the index of the path to compare
     * @return the closest pair in the path
     */
    protected HierarchicalClusterMergeInfo getPathClosestPair( int index, int pathIndex)
    {
        HierarchicalClusterMergeInfo closestPair = null, tempPair;
        // Recomputes the pair over consecutive nodes in path order, using the same selection rule
        // as createPath. Returns null for a path of fewer than two nodes.
        LinkedHashSet<Cluster> line = pathLists.get( index).get( pathIndex);
        float closestFloat = Float.NaN, pairFloat;
        Cluster prevElement = null, curElement = null;
        Iterator<Cluster> iter = line.iterator();
        while (iter.hasNext())
        {
            prevElement = curElement;
            curElement = iter.next();
            if (prevElement == null)
            {// cannot compute closest pair when first node
                continue;
            }
            if (simScore != null)
            {
                pairFloat = simScore.getSim( prevElement, curElement, linkType);
                if (closestPair == null)
                {
                    closestFloat = pairFloat;
                    closestPair = new HierarchicalClusterMergeInfo(
                                prevElement, curElement, pairFloat);
                }
                else if ( !Float.isNaN( pairFloat))
                {
                    if (Float.isNaN( closestFloat) || pairFloat > closestFloat)
                    {
                        closestFloat = pairFloat;
                        closestPair = new HierarchicalClusterMergeInfo(
                                    prevElement, curElement, pairFloat);
                    }
                    else if ( pairFloat == closestFloat && closestPair.compareTo( 
                            new HierarchicalClusterMergeInfo(prevElement, curElement, pairFloat)) > 0)
                    {
                        closestFloat = pairFloat;
                        closestPair = new HierarchicalClusterMergeInfo(
                                    prevElement, curElement, pairFloat);
                    }
                }
            }
            else
            {// alternate algorithm
                tempPair = algo.getMergeInfo( prevElement, curElement);
                if (closestPair == null || (tempPair != null && closestPair.compareTo( tempPair) > 0))
                {
                    closestPair = tempPair;
                }
            }
        }
        return closestPair;
    }

    /**
     * Combine many small Conga Lines to meet the maximum count requirement.
     */
    protected void merge()
    {
        // merge near end if avoiding O(n) max conga lines
        int cMax = getMaxGroupCount();
        int tempClose;
        int similarIndex1 = 0, similarIndex2 = 0;
        float similarTotal = 0;
        int similarSize = memberLists.size();
        float tempTotal;
        // Merges the two lines closest in size until at most cMax remain. If a single line remains
        // while cMax is 0, as with one cluster, no pair is found and get(-1) throws
        // IndexOutOfBoundsException.
        while (similarSize > cMax)
        {// merge until it does not exceed the maximum number of Conga Lines
            similarIndex1 = -1;
            similarIndex2 = -1;
            similarTotal = -1;
            int min = Integer.MAX_VALUE;
            for (int k=0; k<similarSize; k++)
            {
                int tempSize = memberLists.get( k).size();
                for (int l=k+1; l<similarSize; l++)
                {
                    int tempSize2 = memberLists.get( l).size();
                    // This is the ratio of the smaller size to the larger. Sizes 4, 8 and 3 give
                    // 0.5, 0.375 and 0.75 (4 with 3), so the lines of 4 and 3 are merged. Ties go
                    // to a pair containing a line smaller than any chosen so far.
                    tempTotal = (float) ( ((float) ( tempSize < tempSize2 ? tempSize : tempSize2)) / 
                            (tempSize < tempSize2 ? tempSize2 : tempSize));
                    if (tempTotal > similarTotal || (tempTotal == similarTotal && 
                            (tempSize < min || tempSize2 < min)))
                    {
                        similarTotal = tempTotal;
                        similarIndex1 = k;
                        similarIndex2 = l;
                        if (tempSize < min)
                        {
                            min = tempSize;
                        }
                        if (tempSize2 < min)
                        {
                            min = tempSize2;
                        }
                    }
                }
            }

            // Members are combined before the old paths are discarded.
            memberLists.get( similarIndex1).addAll( memberLists.get( similarIndex2));
            
            // remove edge count
            for (int i=0; i<2; i++)
            {
                // The edges of both lines' paths are subtracted before those paths are replaced.
                ArrayList<LinkedHashSet<Cluster>> curL = pathLists.get( i == 0 ? similarIndex1 : similarIndex2);
                for (int j=0; j<curL.size(); j++)
                {
                    LinkedHashSet<Cluster> path = curL.get( j);
                    edgeCount -= path.size() - 1;
                }
            }
            // first container, overwrite
            pathLists.set( similarIndex1, new ArrayList<LinkedHashSet<Cluster>>( 2));
            
            // second container, overwrite
            closestPairLists.set( similarIndex1, new ArrayList<HierarchicalClusterMergeInfo>( 2));
            
            // delete old containers
            memberLists.remove( similarIndex2);
            // similarIndex2 is always greater than similarIndex1, so these removals leave
            // similarIndex1 on the merged line, where createPath then builds one fresh path.
            pathLists.remove( similarIndex2);
            closestPairLists.remove( similarIndex2);
            
            // adjust edge count
            tempClose = createPath( similarIndex1)[0];
            edgeCount += tempClose;

            similarSize = memberLists.size();
        }
    }
}
