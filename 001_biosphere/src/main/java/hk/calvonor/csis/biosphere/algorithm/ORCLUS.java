package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.IllegalConfigurationException;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.EuclideanScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * The ORCLUS projected clustering algorithm.
 * 
 */
public class ORCLUS extends PartitionalClusteringAlgorithm {
    /** Target number of clusters. */
    private int k = -1;

    /** Initial seeding size. */
    private int k0 = -1;

    /** Target dimensionality. */
    private int l = -1;

    /** Seed reduction factor. */
    private float alpha = -1;

    /** The similarity score used. */
    private SimilarityScore simScore = null;

    /** Number of clustering rounds. */
    private int totClusRound = -1;

    /** Enabling progressive sampling. */
    private boolean progressiveSampling = false;

    /** Enabling outlier removal. */
    private boolean enableOutlierRemoval = false;

    /** Seed removal rate. */
    private int seedRemovalRate = -1;

    /**
     * Dimensionality reduction factor between two successive iterations.
     */
    private float beta = -1;

    /** Number of clusters at current iteration. */
    private int kc = -1;

    /** Dimensionality at current iteration. */
    private int lc = -1;

    protected static ArrayList paramMetaDataList = null;

    protected static ClusteringAlgorithmMetaData algoMetaData = null;

    // Initializing paramMetaDataList and algoMetaData.
    static {
        // Configuring paramMetaDataList.
        paramMetaDataList = new ArrayList(
            ClusteringAlgorithm.getParamMetaDataList());
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "alpha",
                float.class.getName(),
                true,
                true,
                "seed reduction factor"));
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "k",
                int.class.getName(),
                true,
                true,
                "target no. of clusters"));
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "l",
                int.class.getName(),
                true,
                true,
                "target no. of selected vectors per cluster"));
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "tcr",
                int.class.getName(),
                true,
                true,
                "total no. of clustering rounds"));
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "eor",
                boolean.class.getName(),
                false,
                true,
                "enabling outlier removal: {true|false} (default: true)"));
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "k0",
                int.class.getName(),
                false,
                true,
                "initial seeding size (default: 15*k)"));
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "ps",
                boolean.class.getName(),
                false,
                true,
                "progressive sampling: {true|false} (default: false)"));
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "sim",
                String.class.getName(),
                false,
                true,
                "similarity score (default: "
                    + getDefaultSimScoreName()
                    + ")"));
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "srr",
                float.class.getName(),
                false,
                true,
                "seed removal rate (mandatory if "
                    + "eor==true)"));

        // Configuring algoMetaData.
        StringWriter writer = new StringWriter();
        PrintWriter printer = new PrintWriter(writer);
        printer.print(
            "This programme is an implementation of the ORCLUS projected "
                + "clustering ");
        printer.print(
            "algorithm (\"Finding Generalized Projected Clusters in High "
                + "Dimensional ");
        printer.println("Spaces\", C. C. Aggarwal, P. S. Yu, SIGMOD 2000).");
        printer.print(
            "For the outlier removal option, removal of points too far away "
                + "from ");
        printer.print("their seeds is performed only at the last iteration.");
        algoMetaData = new ClusteringAlgorithmMetaData(
            ORCLUS.class.getName(),
            writer.toString(),
            "Mixed hierarchical and partitional",
            true,
            true,
            true,
            (ClusteringAlgorithmParamMetaData[]) paramMetaDataList.toArray(
                new ClusteringAlgorithmParamMetaData[0]));
    }

    public static void main(String[] args) {
        ORCLUS result = null;

        try {
            result = new ORCLUS(args);
            result.start();
        }
        catch (Throwable t) {
            // finalize is only possible when the constructor succeeded. The throwable is still
            // reported in either case.
            if (result != null) {
                result.finalize(t);
            }
            ClusteringAlgorithm.handleThrowable(
                t,
                ORCLUS.getParamMetaDataList());
        }
    }

    public ORCLUS(String[] args)
        throws
            ClusteringResultReporterInstantiationException,
            DatasetReaderInstantiationException,
            IOException,
            SimilarityScoreInstantiationException {
        this(Util.getStandardConfigReader(args));
    }

    public ORCLUS(ConfigurationReader config)
        throws
            ClusteringResultReporterInstantiationException,
            DatasetReaderInstantiationException,
            IOException,
            SimilarityScoreInstantiationException {
        initORCLUS(config);
    }

    /**
     * Initialization of the clustering algorithm object.
     * 
     * @param config The configuration reader
     * @throws IOException
     * @throws ClusteringResultReporterInstantiationException
     * @throws DatasetReaderInstantiationException
     * @throws SimilarityScoreInstantiationException
     */
    protected void initORCLUS(ConfigurationReader config)
        throws
            ClusteringResultReporterInstantiationException,
            DatasetReaderInstantiationException,
            IOException,
            SimilarityScoreInstantiationException {
        // Super initialization.
        super.init(config);

        // Categorical attributes are not accepted.
        if (dataInfo.getCatAttrCount() > 0) {
            throw new IllegalConfigurationException(
                "The dataset contains categorical attributes, "
                    + "which are not supported by the programme.");
        }

        // Reading the target number of clusters.
        this.k = // Overriding default undefined value.
        config.getIntegerConfig("k", 1, Integer.MAX_VALUE, true, true, true)
            .intValue();

        // Initial seeding size.
        Integer tmpK0 =
            config.getIntegerConfig(
                "k0",
                k, // k0 cannot be smaller than k.
                Integer.MAX_VALUE,
                true,
                true,
                false);
        // If k0 is absent it defaults to 15*k. Any given value must be at least k.
        if (tmpK0 == null) {
            k0 = 15 * k; // Overriding default undefined value.
        }
        else {
            k0 = tmpK0.intValue();
        }

        // Dimension.
        this.l = // Overriding default undefined value.
        config.getIntegerConfig("l", 1, Integer.MAX_VALUE, true, true, true)
            .intValue();

        // Seed reduction factor.
        this.alpha = // Overriding default undefined value.
        config.getFloatConfig("alpha", 0, 1, false, false, true).floatValue();

        this.simScore =
            ClusteringAlgorithm.getSimScore(
                config,
                dataInfo,
                true,
                getDefaultSimScoreName());

        // Number of clustering rounds.
        this.totClusRound =
            config.getIntegerConfig(
                "tcr",
                1,
                Integer.MAX_VALUE,
                true,
                true,
                true)
                .intValue();

        // Reading progressive sampling.
        String progressiveSamplingStr = config.getStringConfig("ps", false);
        // Progressive sampling is on only for "true", ignoring case. Any other value disables it.
        if (progressiveSamplingStr != null
            && progressiveSamplingStr.equalsIgnoreCase("true")) {
            this.progressiveSampling = true;
        }
        else {
            this.progressiveSampling = false;
        }

        // Reading outlier removal.
        String outlierRemovalStr = config.getStringConfig("eor", false);
        // Outlier removal stays on unless the value is "false", ignoring case. Any other value, or
        // none at all, enables it.
        if (outlierRemovalStr != null
            && outlierRemovalStr.equalsIgnoreCase("false")) {
            this.enableOutlierRemoval = false;
        }
        else {
            this.enableOutlierRemoval = true;
        }

        // Reading seed removal rate.
        if (this.enableOutlierRemoval) {
            this.seedRemovalRate =
                config.getIntegerConfig(
                    "srr",
                    0,
                    100,
                    true,
                    true,
                    true)
                    .intValue();
        }
    }

    public static ClusteringAlgorithmMetaData getAlgoMetaData() {
        return algoMetaData;
    }

    public static List getParamMetaDataList() {
        // A shallow copy, so callers cannot change the shared static list. The metadata objects
        // inside are still shared.
        return (List) paramMetaDataList.clone();
    }

    public ClusteringResult start() throws IOException {
        preStart();

        // Printing input parameters.
        Util.println(
            this.fos,
            "Input parameters:",
            1);
        Util.println(
            this.fos,
            "Target number of clusters (k): "
                + k,
            1);
        Util.println(
            this.fos,
            "Initial seeding size (k0): "
                + k0,
            1);
        Util.println(
            this.fos,
            "Target number of selected vectors per cluster (l): "
                + l,
            1);
        Util.println(
            this.fos,
            "Seed reduction factor (alpha): "
                + alpha,
            1);
        Util.println(
            this.fos,
            "Similarity score: "
                + simScore.getClass().getName(),
            1);
        Util.println(
            this.fos,
            "",
            1);
        Util.println(
            this.fos,
            "Number of clustering rounds: " + totClusRound,
            1);
        Util.println(
            this.fos,
            "Progressive sampling option enabled: "
                + progressiveSampling,
            1);
        Util.println(
            this.fos,
            "Outlier removal option enabled: "
                + enableOutlierRemoval,
            1);
        if (this.enableOutlierRemoval) {
            Util.println(
                this.fos,
                "Seed removal rate: "
                    + seedRemovalRate
                    + "%",
                1);
        }
        Util.println(
            this.fos,
            "",
            1);

        ClusteringResult result = null, tmpResult;

        // Performing clustering rounds: starting the clustering process for
        // totClusRound times
        TreeSet resultSet = new TreeSet();
        // Each round draws its own random seeds. The rounds are independent of each other apart
        // from being ranked.
        for (int i = 0; i < totClusRound; i++) // For each round.
        {
            tmpResult = this.startRound(i);
            // This asks for the freed lists of the previous round to be reclaimed before the next
            // round.
            System.gc();
            if (i == 0) // 1st iteration.
            {
                // Adding the first result.
                resultSet.add(tmpResult);
            }
            else {
                ClusteringResult tmpResult2 = (ClusteringResult) resultSet.first();
                resultSet.add(tmpResult);
                if (resultSet.first() != tmpResult) // tmpResult not best.
                {
                    tmpResult.freeLists();
                }
                else {
                    tmpResult2.freeLists();
                }
            }
        }

        // The array is sized by the number of rounds. The TreeSet may hold fewer entries when
        // results compare as equal.
        this.postStart(
            (ClusteringResult[]) resultSet.toArray(
                new ClusteringResult[totClusRound]));
        result = (ClusteringResult) resultSet.first();
        return result;
    }

    public static String getDefaultSimScoreName() {
        return EuclideanScore.class.getName(); // Default similarity score
    }

    protected ClusteringResult startRound(int roundIdx) {
        preStartRound(roundIdx);

        // Selecting k0 random records and selecting them as initial seed points
        ArrayList S =
            PartitionalClusteringAlgorithm.drawRandomObjects(
                this.recordList,
                k0,
                false);

        Util.println(
            osList,
            "Seed set S created with " + S.size() + " records",
            1);

        Util.println(
            this.fos,
            "Seed points: ",
            3);
        for (int i = 0; i < S.size(); i++) {
            Util.println(
                this.fos,
                S.get(i),
                3);
        }
        Util.println(
            this.fos,
            "",
            3);

        // Initial number of clusters
        this.kc = k0;
        // Initial number of clusters dimensionality
        this.lc = dataInfo.getAttrCount();

        // Calculating beta
        this.beta =
            (float) Math.exp(
                -1
                    * Math.log(
                        (float) dataInfo.getAttrCount() / (float) l)
                    * Math.log(1 / alpha)
                    / Math.log(
                        (float) k0 / (float) k));

        // Progressive sampling size
        int psSize = dataInfo.getRecordCount() * k / k0;

        // Construct clusters from initial set S
        // Creating clusters with selected points as seeds
        clusterList = new ArrayList(S.size());
        for (int i = 0; i < S.size(); i++) // For each seed point.
        {
            // Each seed record starts its own cluster, so there are as many clusters as records
            // drawn.
            this.clusterList.add(
                new ORCLUSCluster(dataInfo, (Record) S.get(i)));
        }

        // Initiating outlier list
        this.outlierList = new ArrayList();

        int counter = 0; // Iteration number.
        while (this.kc > this.k) // If kc not yet reached k.
        {
            Util.println(
                this.osList,
                "Iteration " + (counter++),
                1);

            // Assignment phase.
            Util.println(
                this.osList,
                "Assignment phase",
                1);
            this.assign(
                recordList,
                clusterList,
                outlierList,
                lc,
                psSize,
                false); // No outlier removal.

            // Vector finding phase.
            Util.println(
                this.osList,
                "Vector finding phase",
                1);

            // Removing seeds from clusters
            if (this.enableOutlierRemoval) // Outlier removal process.
            {
                // Number of clusters to remove seedRemovalRate.
                int numClusToRemove =
                    (this.clusterList.size() * this.seedRemovalRate) / 100;
                // The count is capped so that no fewer than k clusters remain.
                if (this.clusterList.size() - numClusToRemove
                    < this.k) // Too many.
                {
                    numClusToRemove = this.clusterList.size() - this.k;
                }

                Object[] clusListSort = this.clusterList.toArray();
                // The sort is ascending by record count, so the smallest clusters are the ones
                // removed.
                Arrays.sort(clusListSort, new ClusterSizeComparator());

                ArrayList removedRecords = new ArrayList();

                for (int i = 0; i < numClusToRemove; i++) {
                    removedRecords.addAll(
                        ((ORCLUSCluster) clusListSort[i]).getRecordList());
                    // Removing the smallest cluster seed from the current
                    // cluster list.
                    this.clusterList.remove(clusListSort[i]);
                }

                // Reassigning outliers to their respective closest clusters.
                int outSize = removedRecords.size();
                if (outSize != 0) { // There were some outliers.
                    float[] tmpOutAss = new float[outSize];
                    // With seed=true, a record is allowed to match a cluster's seed. Records of
                    // removed clusters are handed to whichever remaining cluster is projectively
                    // closest.
                    int[] outClusAss =
                        this.getClosestCluster(
                            removedRecords,
                            clusterList,
                            tmpOutAss,
                            true); // With seed.

                    for (int i = 0; i < outSize; i++) {
                        // Adding the outlier to the cluster outClusAss[i].
                        ((ORCLUSCluster) this.clusterList.get(outClusAss[i]))
                            .addRecord(
                                (Record) removedRecords.get(i));
                    }
                }

                // Removing previous seeds.
                int clusListSize = this.clusterList.size();

                // Seeds are renewed after membership changes, so the next phase measures against
                // seeds taken from the current members.
                for (int i = 0; i < clusListSize; i++) {
                    ((ORCLUSCluster) this.clusterList.get(i))
                        .invalidateTransformedSeed();
                    ((ORCLUSCluster) this.clusterList.get(i)).renewSeed();
                }

                Util.println(
                    this.osList,
                    numClusToRemove
                        + " seed(s) removed",
                    1);
            } // End of outlier removal process.

            // Reducing kc and lc.
            this.kc = Math.max(this.k, (int) (kc * this.alpha));
            this.lc = Math.max(this.l, (int) (lc * this.beta));

            // Starting merge process of the current clusters.
            Util.println(
                this.osList,
                "Merging phase"
                    + " with kc="
                    + this.kc
                    + " and lc="
                    + this.lc,
                1);
            this.merge(this.clusterList, this.kc, this.lc);

            // Updating progressive sampling size.
            psSize *= this.alpha;
        }
        // Assigning the whole dataset to the final clusters.
        this.assign(
            recordList,
            clusterList,
            outlierList,
            lc,
            psSize,
            this.enableOutlierRemoval);

        Util.println(
            osList,
            "",
            1);

        // Ordering the results.
        this.orderResults();

        ClusteringResult result =
            new ClusteringResult(
                this,
                this.configReader,
                this.dataInfo,
                clusterList,
                outlierList,
                true,
                evaluateClusters(clusterList, lc));

        this.postStartRound(roundIdx, result);
        return result;
    }

    /**
     * Assigning a line to its nearest cluster considering the projected
     * distance.
     * 
     * @param records The dataset
     * @param clusters The current result clusters
     * @param outlierList The array of discarded outliers
     * @param dimension The current number of dimension
     * @param psSize Progressive sampling size
     * @param outRem True for an outlier removal process of the assignment phase
     */
    public void assign(
        ArrayList records,
        ArrayList clusters,
        ArrayList outlierList,
        int dimension,
        int psSize,
        boolean outRem) {
        int numOfClusters = clusters.size(); // Number of clusters.
        float[] pDistance = new float[numOfClusters]; // Projected distances.
        float[] sDistance;                            // Seed distances.

        if (outRem) // Eliminating points too far away from their seeds.
        {
            // Initialization of the vector containing minimal projected
            // distances for each cluster.
            for (int i = 0; i < numOfClusters; i++) {
                pDistance[i] = Float.MAX_VALUE;
            }

            // Finding minimal projected distance for each cluster.
            sDistance = new float[numOfClusters];
            // All the seeds stored in a temporary ArrayList, will facilitate
            // the use of the getClosestCluster() method.
            ArrayList tmpSeedList = new ArrayList(numOfClusters);
            for (int i = 0; i < numOfClusters; i++) {
                tmpSeedList.add(
                    ((ORCLUSCluster) clusters.get(i)).getSeed());
            }

            // Calculating minimal projected distances for each cluster.
            ArrayList tmpClusterList = new ArrayList(1);
            for (int i = 0; i < numOfClusters; i++) // For all clusters.
            {
                // Putting the current cluster in a temporary ArrayList,
                // will facilitate the use of the getClosestCluster() method.
                tmpClusterList.clear();
                tmpClusterList.add(clusters.get(i));

                // Getting distances from elements of seedList
                // to elements of tmpClusterList.
                this.getClosestCluster(
                    tmpSeedList,
                    tmpClusterList,
                    sDistance,
                    false); // Seeds not included.

                // Finding minimal projected distance for current cluster.
                for (int j = 0; j < numOfClusters; j++) {
                    if ((!Float.isNaN(sDistance[j])) && // Valid value.
                        (sDistance[j] < pDistance[i])) {
                        pDistance[i] = sDistance[j];
                    }
                }
            }
        } // End of outlier removal.

        ArrayList iniSampList;
        if (this.progressiveSampling) // Using progressive sampling.
        {
            // Getting a copy of the dataset,
            // because it has to remove some records from it.
            iniSampList = (ArrayList) records.clone();

            // Default-seeded, so the sample differs between runs and rounds.
            Random rand =
                new Random();

            // Removing records to match the requested sample size.
            while (iniSampList.size() > psSize) {
                // Removal is by random index until at most psSize records remain. If psSize is at
                // least the list size, nothing is removed.
                iniSampList.remove(rand.nextInt(iniSampList.size()));
            }
        }
        else {
            iniSampList = records;
        }

        // Assigning records of iniSampList to their closest clusters,
        // storing the distance to the cluster in projDist,
        // and the index of the closest cluster for each record in recClust.
        int iniSampListSize = iniSampList.size();
        int[] recClust;
        float[] projDist = new float[iniSampListSize];
        // Distances are computed before removeRecords below, because each cluster's projection is
        // derived from its current members. Emptying the clusters first would leave nothing to
        // project with.
        recClust =
            this.getClosestCluster(
                iniSampList,
                clusters,
                projDist,
                true); // Seeds included.

        // Removing all records from current clusters.
        for (int i = 0; i < clusters.size(); i++) {
            ((ORCLUSCluster) clusters.get(i)).removeRecords();
        }

        // For each object.
        Record rec;
        int outSize = 0; // Size of outlierList.
        for (int i = 0; i < iniSampListSize; i++) {
            rec = (Record) iniSampList.get(i);

            // Adding the assignment to the cluster of index recClust[i] if
            // accepted by the automatic outlier removal, otherwise to
            // outlierList and incrementing outSize.
            if (outRem
                // With outlier removal and
                && (pDistance[recClust[i]] < projDist[i])
            // distance larger than min projDist
            ) {
                outlierList.add(rec);
                outSize++;
            }
            else {
                ((ORCLUSCluster) clusters.get(recClust[i])).addRecord(rec);
            }
        }

        if (outRem) {
            Util.println(
                this.osList,
                outSize
                    + " outlier record(s) removed",
                1);
        }

        // iniSampList can still be the initial dataset (not
        // progressive sampling), that is why clusters which rely on seed
        // elements from it must refresh them (the clusters' seeds could be
        // in the discarded list).
        for (int i = 0; i < clusters.size(); i++) {
            ((ORCLUSCluster) clusters.get(i)).invalidateTransformedSeed();
            ((ORCLUSCluster) clusters.get(i)).renewSeed();
        }
    }

    /**
     * Merges clusters until only kc of them remain.
     * 
     * @param clusters The current result clusters
     * @param kc The target number of clusters
     * @param lc The dimensionality used for the projected energy
     */
    private void merge(ArrayList clusters, int kc, int lc) {
        // TreeSet containing an element of each canditateMergeList (see below)
        TreeSet candidateSet = new TreeSet();

        // Associating mergeInfos between clusters.
        HashMap candidateMerge = new HashMap(clusters.size());

        // For each cluster.
        for (int i = 0; i < clusters.size(); i++) {
            candidateMerge.put(clusters.get(i), new TreeSet());
        }

        TreeSet clus1MergeList;
        TreeSet clus2MergeList;
        ORCLUSCluster clus1;
        ORCLUSCluster clus2;
        ORCLUSCluster candidate;

        HierarchicalClusterMergeInfo mergeInfo;
        for (int i = 0; i < clusters.size() - 1; i++) {
            clus1 = (ORCLUSCluster) clusters.get(i);
            clus1MergeList = (TreeSet) candidateMerge.get(clus1);

            for (int j = i + 1; j < clusters.size(); j++) {
                clus2 = (ORCLUSCluster) clusters.get(j);
                clus2MergeList = (TreeSet) candidateMerge.get(clus2);

                // Creating a candidate cluster which will be a merging of the
                // two respective selected clusters in order to calculate the
                // score of this theorical cluster.
                candidate = new ORCLUSCluster(clus1, clus2);
                candidate.findVectors();

                mergeInfo =
                    new HierarchicalClusterMergeInfo(
                        clus1,
                        clus2,
                        candidate.getProjectedEnergy(lc, simScore) * -1);

                // The candidate is only a probe for scoring, so its eigen data is released at
                // once.
                candidate.invalidateEigen();
                candidate = null; // Freeing resources.

                // Pairs whose energy is NaN are never offered for merging.
                if (!Float.isNaN(mergeInfo.getScore())) // Valid cluster.
                {
                    clus1MergeList.add(mergeInfo);
                    clus2MergeList.add(mergeInfo);
                }
            }

            // Adding the first element (the best of clus1MergeList) into
            // candidateSet.
            if (clus1MergeList.size() > 0) {
                candidateSet.add(clus1MergeList.first());
            }
        }

        // Starting merge process (while not reached expected cluster number).
        while (clusters.size() > kc) {
            // Finding minimal energy
            HierarchicalClusterMergeInfo mostStableInfo =
                (HierarchicalClusterMergeInfo) candidateSet.first();

            // Printing details of merge info if the associate message level is
            // enabled.
            Util.println(
                this.fos,
                "Best merge:",
                3);
            Util.println(
                this.fos,
                mostStableInfo,
                3);

            // Candidate cluster having the minimal energy now becomes part of
            // the current solution, so it is removed from the list of
            // candidate merge.
            candidateSet.remove(mostStableInfo);

            // Updating candidateSet and mergeSets.
            TreeSet mergeList;
            Cluster mergedWith, cluster1, cluster2;

            // Getting involved clusters.
            cluster1 = mostStableInfo.getCluster1();
            cluster2 = mostStableInfo.getCluster2();

            // For each cluster involved in the merging.
            for (int j = 0; j < 2; j++) {
                // Current list of merge info to cluster1 or cluster2 (depending
                // of j).
                mergeList =
                    (TreeSet) candidateMerge.get(
                        (j == 0 ? cluster1 : cluster2));

                // Iterating through mergeList.
                for (Iterator k = mergeList.iterator(); k.hasNext();) {
                    mergeInfo = (HierarchicalClusterMergeInfo) k.next();

                    // Identifying mergedWith.
                    if (mergeInfo.cluster1 == (j == 0 ? cluster1 : cluster2)) {
                        mergedWith = mergeInfo.cluster2;
                    }
                    else {
                        mergedWith = mergeInfo.cluster1;
                    }

                    // Removing mergeInfo from the mergeList of mergedWith.
                    ((TreeSet) candidateMerge.get(mergedWith))
                        .remove(mergeInfo);

                    // Testing whether candidateSet contains mergeInfo.
                    if (candidateSet.contains(mergeInfo)) {
                        // Removing the old first value, which is no longer
                        // valid,
                        // after having removed mergeInfo from its associated
                        // mergeList.
                        candidateSet.remove(mergeInfo);

                        // Adding the new first value,
                        // only if the associated mergeList contains elements.
                        if (((TreeSet) candidateMerge.get(mergedWith)).size()
                            != 0) {
                            candidateSet.add(
                                ((TreeSet) candidateMerge.get(mergedWith))
                                    .first());
                        }
                    }
                }
            }

            // Removing old mergeLists.
            candidateMerge.remove(cluster1);
            candidateMerge.remove(cluster2);

            // Performing the merging chosen.
            ORCLUSCluster mergedCluster =
                new ORCLUSCluster(
                    (ORCLUSCluster) cluster1,
                    (ORCLUSCluster) cluster2);

            // Removing cluster1 and cluster2 and adding mergedCluster to the
            // current clusters.
            clusters.remove(cluster1);
            clusters.remove(cluster2);
            clusters.add(mergedCluster);

            // Printing details only if the associated message level enabled
            // (to avoid performance issues).
            if (Util.getCurrMsgLevel() >= 3) {
                Util.println(
                    this.fos,
                    "New cluster:",
                    3);
                Util.println(
                    this.fos,
                    mergedCluster.toSummaryString(),
                    3);
                Util.println(
                    this.fos,
                    mergedCluster.toDetailString(),
                    3);
            }

            // Creating mergeList for mergedCluster.
            TreeSet mergedClusterMergeList = new TreeSet();

            // Calculating projected energies with mergedCluster.
            for (int i = 0; i < clusters.size() - 1; i++) {
                candidate = (ORCLUSCluster) clusters.get(i);
                // Creating a candidate cluster which will be a merging of the
                // two respective selected clusters in order to calculate the
                // score of this theorical cluster.
                ORCLUSCluster tmpTmpClus =
                    new ORCLUSCluster(mergedCluster, candidate);
                tmpTmpClus.findVectors();
                mergeInfo =
                    new HierarchicalClusterMergeInfo(
                        mergedCluster,
                        candidate,
                        tmpTmpClus.getProjectedEnergy(lc, simScore) * -1);

                // As above, this merged probe exists only to score the pair.
                tmpTmpClus.invalidateEigen();
                tmpTmpClus = null; // Freeing resources.

                if (!Float.isNaN(mergeInfo.getScore())) // Valid cluster.
                {
                    mergedClusterMergeList.add(mergeInfo);

                    // Adding mergeInfo to the mergeList of candidate.
                    ((TreeSet) candidateMerge.get(candidate)).add(mergeInfo);
                }
            }

            // Adding the new mergeList.
            candidateMerge.put(mergedCluster, mergedClusterMergeList);

            // Adding the new first value only if there are elements, to
            // candidateSet.
            if (mergedClusterMergeList.size() != 0) {
                candidateSet.add(mergedClusterMergeList.first());
            }

            // Display the number of clusters still in the current solution.
            Util.println(
                this.osList,
                clusters.size()
                    + " cluster remained.",
                2);
        }
    }

    /**
     * Estimating the fitness of each ORCLUS output cluster.
     * 
     * @param clusters The current result clusters
     * @param lc The last clustering parameter
     */
    private float evaluateClusters(ArrayList clusters, int lc) {
        float energy = 0;
        ORCLUSCluster tmpCluster;
        for (int i = 0; i < clusters.size(); i++) {
            tmpCluster = (ORCLUSCluster) clusters.get(i);
            tmpCluster.findVectors();
            // The round's score is the sum of the projected energies of its final clusters, using
            // the last lc. Clusters whose energy is NaN add nothing.
            float clusterEnergy = tmpCluster.getProjectedEnergy(lc, simScore);
            tmpCluster.invalidateEigen();
            if (!Float.isNaN(clusterEnergy)) {
                energy += clusterEnergy;
            }
        }

        return energy;
    }

    /**
     * Called by the assignment phase to attach objects to a cluster.
     * 
     * @param recs The remaining lines of the dataset
     * @param clusters The current result clusters
     * @param pDist Vector of projected distances
     * @param seed Specifies if seed lines should be in the estimation
     * @return The array containing the index of the clusters attached to
     *         the lines
     */
    protected int[] getClosestCluster(
        List recs,        // List of records to be assigned to clusters.
        List clusters,    // Clusters to be considered.
        float[] pDist,    // Projected distances.
        boolean seed) {   // True if seed considered.
        // The local k holds the number of clusters passed in and hides the target-cluster field.
        int k = clusters.size(); // Number of clusters.
        int recsSize = recs.size(); // Number of records.

        // Initializing pDist with maximal values.
        Arrays.fill(pDist, Float.MAX_VALUE);

        // Initializing the unique assignment with value -1.
        int[] assignment = new int[recsSize];
        // A record keeps -1 and Float.MAX_VALUE when no cluster yields a non-NaN distance below
        // Float.MAX_VALUE.
        Arrays.fill(assignment, -1);

        // For each cluster.
        ORCLUSCluster tmpCluster;
        Record rec;
        float projDist;
        for (int i = 0; i < k; i++) {
            tmpCluster = (ORCLUSCluster) clusters.get(i);
            tmpCluster.findVectors();

            // For each record.
            for (int j = 0; j < recsSize; j++) {
                rec = (Record) recs.get(j);
                // Checking seed assignment and
                // refusing seed if requested by the seed parameter.
                if (seed || (rec != tmpCluster.getSeed())) {
                    // projDist now is the projected distance between the
                    // current record and the current cluster, using the
                    // clustering parameter lc for projection.
                    projDist = tmpCluster.getPDist(rec, lc, simScore);
                    if (!Float.isNaN(projDist) // Valid value.
                        && (projDist < pDist[j])) {
                        pDist[j] = projDist; // Updating new min.
                        assignment[j] = i; // Updating cluster.
                    }
                }
            }
            // Eigen data is computed per cluster and released right after use, so only one
            // cluster's vectors are held at a time.
            tmpCluster.invalidateEigen();

            tmpCluster = null; // Freeing resources.
        }
        return assignment;
    }

    /**
     * Class comparator for cluster objects.
     * 
     */
    public class ClusterSizeComparator implements Comparator
    {
        public int compare(Object o1, Object o2) {
            Cluster cluster1 = (Cluster) o1, cluster2 = (Cluster) o2;

            // Ascending record count, smallest first.
            return cluster1.getRecordCount() - cluster2.getRecordCount();
            // Smallest to biggest.
        }
    }

    static Class class$(String className) {
        try {
            return Class.forName(className);
        }
        catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }

    static Class class$java$lang$String;
    static Class class$hk$hku$csis$biosphere$algorithm$ORCLUS;
    static Class class$hk$hku$csis$biosphere$similarityscore$EuclideanScore;
}
