/*
 * Provides the shared configuration, link-type lookup and result ordering for agglomerative
 * hierarchical clustering subclasses. A static block extends the base parameter metadata with
 * cache, erp and maxMI entries and builds the algorithm metadata from that list. init reads those
 * three settings after the base init, and preStart writes them to the output stream. Subclasses
 * supply getMergeInfo and may fill treeClusterList; when it is set, nullSubTree clears subtrees
 * from it and orderResults uses it to reorder records through a dendrogram reporter before sorting
 * clusters and outliers.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.clusteringresult.DendrogramReporter;
import hk.calvonor.csis.biosphere.clusteringresult.HierarchicalClusteringResult;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.IllegalConfigurationException;
import hk.calvonor.csis.biosphere.config.MissingConfigurationException;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.ClusterRecordIDComparator;
import hk.calvonor.csis.biosphere.data.ClusterRecordInputOrderComparator;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.RecordIDComparator;
import hk.calvonor.csis.biosphere.data.RecordInputOrderComparator;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.InvalidLinkTypeException;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * The abstract parent class of all agglomerative hierarchical clustering algorithms.
 */
public abstract class HierarchicalClusteringAlgorithm extends ClusteringAlgorithm {

    /**
     * Configuration key read by getLinkType; a value must be exactly one character accepted by
     * SimilarityScore.isValidLinkType.
     */
    protected static final String LINK_CONFIG = "link";

    /**
     * Built as a new ArrayList holding the base parameter list, so the additions in the static
     * block change only this copy.
     */
    protected static ArrayList paramMetaDataList = null;
    protected static ClusteringAlgorithmMetaData algoMetaData = null;

    static {
        paramMetaDataList = new ArrayList(
                ClusteringAlgorithm.getParamMetaDataList()
        );

        paramMetaDataList.add(
                new ClusteringAlgorithmParamMetaData(
                        "cache",
                        String.class.getName(),
                        false,
                        true,
                        "cache class to use (default: let the algorithm to decide)"
                )
        );

        paramMetaDataList.add(
                new ClusteringAlgorithmParamMetaData(
                        "erp",
                        String.class.getName(),
                        false,
                        false,
                        "comma separated list of extra reporting points"
                )
        );

        paramMetaDataList.add(
                new ClusteringAlgorithmParamMetaData(
                        "maxMI",
                        int.class.getName(),
                        false,
                        true,
                        "maximum number of score list entries (default: no maximum)"
                )
        );

        // Must stay after the three additions, because the metadata array is taken from
        // paramMetaDataList at this point.
        algoMetaData = new ClusteringAlgorithmMetaData(
                HierarchicalClusteringAlgorithm.class.getName(),
                "The abstract parent class of all agglomerative hierarchical clustering " +
                        "algorithms",
                "Hierarchical",
                false,
                true,
                false,
                (ClusteringAlgorithmParamMetaData[]) paramMetaDataList.toArray(
                        new ClusteringAlgorithmParamMetaData[0]
                )
        );
    }

    /**
     * Holds the erp values as Integers in first-seen order; it stays null when erp is absent or
     * has no tokens, and isExtraReportingPoint removes entries once they are matched.
     */
    protected LinkedHashSet extraReportingPoints = null;

    /**
     * -1 means no limit; any configured value is at least 1 because init passes the range 1 to
     * Integer.MAX_VALUE.
     */
    protected int maxMergeInfo = -1;

    /**
     * A null value means no cache class was configured and the choice is left to the subclass.
     */
    protected Class cacheClass = null;

    /**
     * Indexed by each node's treeClusterListIndex; while it is null, orderResults falls back to
     * the base ordering.
     */
    protected ArrayList treeClusterList = null;

    protected void init(ConfigurationReader cr)
            throws ClusteringResultReporterInstantiationException,
                   DatasetReaderInstantiationException, IOException {

        super.init(cr);

        String erps = cr.getStringConfig(
                "erp", false
        );
        if (erps != null) {
            // For example, "10,20,10" gives three tokens, but the set keeps only {10, 20}; a token
            // that is not an integer makes new Integer throw NumberFormatException.
            StringTokenizer st = new StringTokenizer(erps, ",");
            if (st.countTokens() > 0) {
                extraReportingPoints = new LinkedHashSet(st.countTokens());

                while (st.hasMoreTokens()) {
                    extraReportingPoints.add(new Integer(st.nextToken()));
                }
            }
        }

        // A null result maps to -1 (unlimited), and the else branch resets the field so that a
        // second init cannot keep an old limit.
        Integer tmpMaxMergeInfo = cr.getIntegerConfig(
                "maxMI", 1, Integer.MAX_VALUE,
                true, true, false
        );
        if (tmpMaxMergeInfo != null) {
            maxMergeInfo = tmpMaxMergeInfo.intValue();
        } else {
            maxMergeInfo = -1;
        }

        try {
            String cacheClassName = cr.getStringConfig("cache", false);
            if (cacheClassName != null) {
                cacheClass = Class.forName(cacheClassName);
            }
        } catch (ClassNotFoundException e) {
            // A class name that cannot be loaded becomes an IllegalConfigurationException carrying
            // usage text built from the loader message and this class's parameter list.
            throw new IllegalConfigurationException(
                ClusteringAlgorithm.getUsage(e.getMessage(), getParamMetaDataList())
            );
        }
    }

    public static ClusteringAlgorithmMetaData getAlgoMetaData() {
        return algoMetaData;
    }

    public static List getParamMetaDataList() {
        // Returns a shallow clone, so callers can add entries without changing the static list.
        return (List) paramMetaDataList.clone();
    }

    protected void preStart() throws IOException {
        super.preStart();

        Util.println(
                fos, "Input parameters for " + this.getClass().getName() + ":", 1
        );
        // Writes the points comma-separated in set order, or "nil" when none were configured.
        Util.print(fos, "Extra reporting points (erp): ", 1);
        if (extraReportingPoints != null) {
            Iterator itr = extraReportingPoints.iterator();
            while (itr.hasNext()) {
                Util.print(fos, itr.next().toString(), 1);

                if (itr.hasNext()) {
                    Util.print(fos, ", ", 1);
                }
            }
            Util.println(fos, "", 1);
        } else {
            Util.println(fos, "nil", 1);
        }

        Util.print(fos, "Maximum merge info entries (maxMI): ", 1);
        if (maxMergeInfo == -1) {
            Util.println(
                    fos, "no limit", 1
            );
        } else {
            Util.println(
                    fos, Integer.toString(maxMergeInfo), 1
            );
        }

        Util.print(fos, "Cache class (cache): ", 1);
        if (cacheClass == null) {
            Util.println(fos, "not specified, let algorithm decides", 1);
        } else {
            Util.println(
                    fos, cacheClass.getName(), 1
            );
        }
        Util.println(fos, "", 1);
    }

    public static char getDefaultLinkType() {
        return '?';
    }

    public static char getLinkType(ConfigurationReader cr, DatasetInfo dataInfo, boolean mandatory,
                                   char defaultLinkType)
            throws InvalidLinkTypeException, MissingConfigurationException {

        // When link is absent, the default is returned if it is valid; otherwise a
        // MissingConfigurationException is thrown if mandatory, or '?' is returned if not. A
        // present value must be exactly one valid character, so "ab" is rejected for its length
        // even when 'a' is a valid link type.
        String linkType = cr.getStringConfig(LINK_CONFIG, false);

        if (linkType == null) {
            if (!SimilarityScore.isValidLinkType(defaultLinkType)) {
                if (mandatory) {
                    throw new MissingConfigurationException(
                            "The mandatory configuration [" + LINK_CONFIG + "] is missing."
                    );
                } else {
                    return '?';
                }
            } else {
                return defaultLinkType;
            }
        } else {
            if (!((linkType.length() == 1) &&
                  (SimilarityScore.isValidLinkType(linkType.charAt(0))))) {
                throw new InvalidLinkTypeException(
                        "Invalid link type: " + linkType
                );
            }

            return linkType.charAt(0);
        }
    }

    /**
     * Gets the information required to merge two given clusters.
     *
     * @param a The first cluster for merging.
     * @param b The second cluster that will be merged with the first one.
     *
     * @return A <tt>HierarchicalClusterMergeInfo</tt> object which contains the information
     *         required to merge two given clusters.
     */
    public abstract HierarchicalClusterMergeInfo getMergeInfo(Cluster a, Cluster b);

    /**
     * Removes a point once it matches, so each point reports true only once: with erp "5", the
     * first call with 5 returns true and later calls return false.
     */
    protected boolean isExtraReportingPoint(int r) {
        if (extraReportingPoints == null) {
            return false;
        }

        Integer i = new Integer(r);
        if (extraReportingPoints.contains(i)) {
            extraReportingPoints.remove(i);
            return true;
        } else {
            return false;
        }
    }

    /**
     * Recurses post-order through both children, so leaf entries are cleared before their parents;
     * the recursion depth grows with the height of the tree.
     */
    protected void nullSubTree(HierarchicalCluster parentNode) {
        if (parentNode == null) {
            return;
        }

        nullSubTree(parentNode.getChildNode1());
        nullSubTree(parentNode.getChildNode2());

        // Only nodes that have been placed in the tree cluster list are cleared
        if (parentNode.getTreeClusterListIndex() != -1) {
            // Setting the entry to null instead of removing it keeps the list's size, and
            // therefore every other node's index, unchanged.
            treeClusterList.set(parentNode.getTreeClusterListIndex(), null);
        }
    }

    protected void orderResults() {
        if (treeClusterList == null) {
            super.orderResults();
            return;
        } else {

            try {
                // Builds a hierarchical result only so that the dendrogram reporter can compute
                // each cluster's record order from the tree.
                HierarchicalClusteringResult result = new HierarchicalClusteringResult(
                        this, configReader, dataInfo, clusterList, outlierList,
                        true, treeClusterList
                );
                DendrogramReporter dr = new DendrogramReporter(
                        this, dataInfo, configReader, null
                );
                dr.prepare(result);

                for (int i = 0; i < clusterList.size(); i++) {
                    HierarchicalCluster curCluster
                            = (HierarchicalCluster) clusterList.get(i);

                    // Assumes every entry in clusterList is a HierarchicalCluster; any other type
                    // fails the cast.
                    curCluster.setRecordList(dr.getOrderedRecordList(curCluster));
                }
            } catch (ClusteringResultReporterInstantiationException e) {
                // Wrapped unchecked because orderResults declares no checked exceptions.
                throw new RuntimeException(e);
            }

            Comparator recComp = null;
            Comparator clusterComp = null;
            // 'F' sorts by the input-order column and 'O' sorts by record ID; any other recOrder
            // leaves the clusters and outliers in their current order.
            if (recOrder == 'F') {
                recComp = new RecordInputOrderComparator(recOrderCol);
                clusterComp = new ClusterRecordInputOrderComparator(recOrderCol);
            } else if (recOrder == 'O') {
                recComp = new RecordIDComparator();
                clusterComp = new ClusterRecordIDComparator();
            }

            // Only the cluster list and the outliers are sorted here; records inside each cluster
            // keep the dendrogram order set above.
            if (recComp != null) {
                Collections.sort(clusterList, clusterComp);
                Collections.sort(outlierList, recComp);
            }
        }
    }

}
