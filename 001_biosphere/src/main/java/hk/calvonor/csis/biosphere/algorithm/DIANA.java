package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.InvalidLinkTypeException;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class DIANA extends ClusteringAlgorithm {

    protected static ArrayList paramMetaDataList = null;
    protected static ClusteringAlgorithmMetaData algoMetaData = null;

    static { // initialize algorithm metadata
        // Base-class parameters come first, followed by the DIANA-specific k and sim.
        paramMetaDataList = new ArrayList(ClusteringAlgorithm.getParamMetaDataList());
        // parameters for DIANA
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("k",
                int.class.getName(), true, true,
                "final no. of clusters"));
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("sim",
                String.class.getName(), false, true, "similarity score (default: "
                + getDefaultSimScoreName() + ")"));

        StringWriter paramSW = new StringWriter();
        PrintWriter pw0 = new PrintWriter(paramSW);
        pw0.print("This class is the implementation of the DIANA algorithm ");
        pw0.print("(\"Dissimilarity Analysis: A New Technique of Hierarchical Sub-division\", ");
        pw0.print("P. Macnaughton-Smith, W. T. Williams, M. B. Dale and L. G. Mockett, ");
        pw0.print("Nature, 202, 1034-1035, 1964. and ");
        pw0.print("\"Finding Groups in Data: An Introduction to Cluster Analysis\", Leonard ");
        pw0.print("Kaufman and Peter J. Rousseeuw, Wiley Inter-science, 1990)");
        algoMetaData = new ClusteringAlgorithmMetaData(DIANA.class.getName(),
            paramSW.toString(),
            "Hierarchical (divisive)", false, true,
            false,
            (ClusteringAlgorithmParamMetaData[])
            paramMetaDataList.toArray(new ClusteringAlgorithmParamMetaData[0]));
    }

    // extra parameters required for DIANA
    private int k = -1;

    private SimilarityScore simScore = null;
    // dissimilarity of each record with respect to the cluster the record is in
    private float[] recClusDissim = null;
    // maps [Float] diameter -> [Cluster] cluster
    private TreeMap clusDiameter = null;

    public static void main(String[] args) {

        // instantiate the clustering algorithm
        DIANA algoInstance = null;

        try {
            algoInstance = new DIANA(args);
            algoInstance.start();
        }
        catch (Throwable e) {
            // Only an instance whose constructor completed can be finalized.
            if (algoInstance != null) {
                algoInstance.finalize(e);
            }
            handleThrowable(e, getParamMetaDataList());
        }
    }

    public DIANA(String[] args)
        throws ClusteringResultReporterInstantiationException,
        DatasetReaderInstantiationException, InvalidLinkTypeException,
        IOException, SimilarityScoreInstantiationException {

        this(Util.getStandardConfigReader(args));
    }

    public DIANA(ConfigurationReader configReader)
        throws ClusteringResultReporterInstantiationException,
        DatasetReaderInstantiationException, InvalidLinkTypeException,
        IOException, SimilarityScoreInstantiationException {

        initDIANA(configReader);
    }

    protected void initDIANA(ConfigurationReader configReader)
        throws ClusteringResultReporterInstantiationException,
        DatasetReaderInstantiationException, InvalidLinkTypeException,
        IOException, SimilarityScoreInstantiationException {

        super.init(configReader);

        // read in the extra parameters required for DIANA
        k = configReader.getIntegerConfig("k", 1, Integer.MAX_VALUE, true,
            true, true);

        simScore = ClusteringAlgorithm.getSimScore(configReader, dataInfo,
            true, getDefaultSimScoreName());
    }

    public static ClusteringAlgorithmMetaData getAlgoMetaData() {
        return algoMetaData;
    }

    /**
     * The copy is shallow; the metadata entries themselves are shared.
     */
    public static List getParamMetaDataList() {
        // return a clone of the parameter metadata list to prevent the list
        // being modified by other classes
        return (List) paramMetaDataList.clone();
    }

    public ClusteringResult start()
        throws IOException {

        preStart();

        // display the configuration information to the logfile only
        int detailLevel = 1;
        Util.println(fos, "Input parameters:", detailLevel);
        Util.println(fos, "Target number of clusters (k): " + k, detailLevel);
        Util.println(fos, "Similarity score: " + simScore.getClass().getName(),
            detailLevel);
        Util.println(fos, "", detailLevel);

        DIANACluster rootCluster = new DIANACluster(dataInfo);
        rootCluster.addRecords(recordList);

        // initialize the cluster list
        clusterList = new ArrayList(k);
        clusterList.add(rootCluster);

        // start the clustering processing
        ClusteringResult clusteringResult = startRound(0);
        postStart(new ClusteringResult[] {clusteringResult});

        return clusteringResult;
    }

    public static String getDefaultSimScoreName() {
        // the euclidean score is used as the default dissimilarity score
        return hk.calvonor.csis.biosphere.similarityscore.EuclideanScore.class
            .getName();
    }

    protected ClusteringResult startRound(int rndIndex) {

        preStartRound(rndIndex);

        Util.println(osList, "Creating cluster 0", 1);
        Util.println(fos, "", 1);

        // there is no outlier for this algorithm
        outlierList = new ArrayList();

        // initialize all the variables
        int totRecCount = dataInfo.getRecordCount();
        // One slot per record, indexed by record id. Each slot holds that record's average
        // distance to the other records in its current cluster.
        recClusDissim = new float[totRecCount];
        java.util.Arrays.fill(recClusDissim, 0);
        clusDiameter = new TreeMap();

        // calculate the average dissimilarity of the record to all other
        // records in the cluster
        float maxDist = 0.0f;

        for (int i = 0; i < totRecCount; i++) {
            // Position i is written to slot i here, but slots are later read through getId(), so
            // the record at position i must carry id i.
            Record rec1 = (Record) recordList.get(i);
            int preResultCount = 0;
            double preResult = 0;

            for (int j = 0; j < totRecCount; j++) {
                if (i == j) {
                    continue; // skip the record being tested
                }
                Record rec2 = (Record) recordList.get(j);
                float score = simScore.getDist(rec1, rec2);

                // skip this score if the score is unknown
                if (Float.isNaN(score)) {
                    continue;
                }
                preResult += score;
                preResultCount++;

                if (score > maxDist) {
                    maxDist = score;
                }
            }

            // A record whose scores are all unknown gets 0, which keeps it from being chosen as a
            // first splinter.
            if (preResultCount != 0) {
                recClusDissim[i] = (float) (preResult / (double)
                    preResultCount);
            }
            else {
                recClusDissim[i] = 0;
            }
        }

        // initialize the clusDiameter list
        clusDiameter.put(new Float(maxDist), clusterList.get(0));

        // Each pass splits the widest cluster in two, so the loop runs at most k-1 times.
        while (clusterList.size() < k) {
            Util.println(osList, "Creating cluster " + clusterList.size(), 1);
            Util.println(fos, "", 1);

            // display the current cluster status
            Util.println(fos, "Current clusters:", 2);
            // Walks clusters in ascending diameter order.
            for (Iterator j = clusDiameter.keySet().iterator(); j.hasNext();) {
                Object diameter = j.next();
                Object cluster = clusDiameter.get(diameter);
                Util.println(fos, "Cluster " + clusterList.indexOf(cluster) +
                    ": diameter = " + diameter, 2);
                Util.println(fos, ((DIANACluster) cluster).toSummaryString(), 3);
            }
            Util.println(fos, "", 2);

            // get the cluster with the largest diameter
            DIANACluster leftClus = (DIANACluster)
                clusDiameter.get(clusDiameter.lastKey());

            // average dissimilarity of each record in "leftClus" with respect
            // to the new cluster, which is still empty
            float[] recOwnClusDissim = new float[leftClus.getRecordCount()];
            java.util.Arrays.fill(recOwnClusDissim, 0);

            // initialize recClusDissimAve from recClusDissim
            float[] recClusDissimAve = new float[leftClus.getRecordCount()];

            for (int i = 0; i < leftClus.getRecordCount(); i++) {
                Record rec1 = leftClus.getRecord(i);
                recClusDissimAve[i] = recClusDissim[rec1.getId()];
            }

            // calculate recClusDiffAve[i] = recClusDissimAve[i] - recOwnClusDissim[i]
            // = recClusDissimAve[i]
            int recClusIndex = getLeavingRecClusIndex(recClusDissimAve);

            // Leaving here returns fewer than k clusters. This happens when no record in the
            // widest cluster has a positive average, e.g. a single record or only unknown scores.
            if (recClusIndex == -1) {
                // no record has a positive dissimilarity, so the cluster
                // cannot be split any further
                break;
            }

            // create a new cluster
            DIANACluster newCluster = new DIANACluster(dataInfo);
            clusterList.add(newCluster);

            // split the records between the two clusters
            while (recClusIndex != -1) {
                Record splinter = leftClus.getRecord(recClusIndex);

                // move data record "splinter" from the "leftClus" to "newCluster"
                leftClus.removeRecord(splinter);
                newCluster.addRecord(splinter);

                // update the average dissimilarity of each record with
                // respect to "leftClus"
                for (int j = 0; j < leftClus.getRecordCount(); j++) {
                    Record rec2 = leftClus.getRecord(j);
                    float score = simScore.getDist(splinter, rec2);
                    if (Float.isNaN(score)) {
                        // skip this score if the score is unknown
                        continue;
                    }

                    // leftClus has already lost the splinter, so its count equals the number of
                    // others rec2 was averaged over. The splinter's share is taken out and the
                    // total divided by one fewer. For example, an average of 4 over 3 others with
                    // the splinter at 6 becomes (4*3-6)/2 = 3.
                    recClusDissim[rec2.getId()] = (recClusDissim[rec2.getId()] *
                        leftClus.getRecordCount() - score) /
                        (leftClus.getRecordCount() - 1);
                }

                // calculate the dissimilarity of the splinter data record
                // with respect to "newCluster"
                int preResultCount = 0;
                double preResult = 0;

                // The splinter was appended last, so stopping one short leaves it out. Each
                // earlier member's average grows from count-2 others to count-1: an average of 5
                // over 1 other plus a distance of 7 gives (5*1+7)/2 = 6.
                for (int j = 0; j < newCluster.getRecordCount() - 1; j++) {
                    Record rec2 = newCluster.getRecord(j);
                    float score = simScore.getDist(splinter, rec2);
                    if (Float.isNaN(score)) {
                        // skip this score if the score is unknown
                        continue;
                    }
                    preResultCount++;
                    preResult += score;

                    // update the old average
                    recClusDissim[rec2.getId()] =
                        (recClusDissim[rec2.getId()] *
                        (newCluster.getRecordCount() - 2) + score) /
                        (newCluster.getRecordCount() - 1);
                }

                if (preResultCount != 0) {
                    recClusDissim[splinter.getId()] = (float)
                        (preResult / (double) preResultCount);
                }
                else {
                    recClusDissim[splinter.getId()] = 0;
                }

                // update the average dissimilarity of each record in "leftClus"
                // with respect to "newCluster"

                // remove the splintered record from the list of dissimilarity
                // values of each record with respect to "newCluster"
                float[] oldRecOwnClusDissim = recOwnClusDissim;
                recOwnClusDissim = new float[leftClus.getRecordCount()];
                recClusDissimAve = new float[leftClus.getRecordCount()];

                // Drop the splinter's slot so this array stays aligned with leftClus, where every
                // later record has moved down one place after removeRecord.
                System.arraycopy(oldRecOwnClusDissim, 0, recOwnClusDissim, 0,
                    recClusIndex);
                System.arraycopy(oldRecOwnClusDissim, recClusIndex + 1,
                    recOwnClusDissim, recClusIndex, oldRecOwnClusDissim.length
                    - (recClusIndex + 1));

                Record oldRecord = null;

                for (int j = 0; j < recOwnClusDissim.length; j++) {
                    Record rec2 = leftClus.getRecord(j);
                    float score = simScore.getDist(splinter, rec2);
                    if (Float.isNaN(score)) {
                        continue;
                    }

                    // update the old average
                    recOwnClusDissim[j] = (recOwnClusDissim[j] *
                        (newCluster.getRecordCount() - 1) + score) /
                        newCluster.getRecordCount();
                    // Positive when the record is farther on average from its own cluster than
                    // from newCluster. Entries skipped for an unknown score stay 0, so they cannot
                    // be picked on this pass.
                    recClusDissimAve[j] = recClusDissim[rec2.getId()] -
                        recOwnClusDissim[j]; // dissimilarity difference
                }

                // find the next splinter data record
                // recClusDiffAve[i] = recClusDissimAve[i] - recOwnClusDissim[i]
                recClusIndex = getLeavingRecClusIndex(recClusDissimAve);
            }

            Util.println(fos, "Splitting result:", 2);

            // leftClus keeps its place in clusterList and newCluster was appended, so each split
            // adds exactly one index.
            DIANACluster[] results = new DIANACluster[] {
                newCluster, leftClus
            };

            // remove the old cluster associated with the largest diameter
            clusDiameter.remove(clusDiameter.lastKey());

            // add the new clusters into the list of clusters
            for (int i = 0; i < results.length; i++) {
                // calculate the diameter of this cluster
                // diameter will be zero for a single data record cluster
                float diameter = 0.0f;
                for (int j = 0; j < results[i].getRecordCount(); j++) {
                    Record rec1 = results[i].getRecord(j);

                    // This local k hides the target cluster count only inside this loop.
                    for (int k = j + 1; k < results[i].getRecordCount(); k++) {
                        Record rec2 = results[i].getRecord(k);
                        float score = simScore.getDist(rec1, rec2);
                        if (Float.isNaN(score)) {
                            continue;
                        }

                        if (score > diameter) {
                            diameter = score;
                        }
                    }
                }

                // make sure that the diameter is unique in the list
                while (clusDiameter.containsKey(new Float(diameter))) {
                    diameter = Math.nextUp(diameter);
                }
                // add this cluster into the list
                clusDiameter.put(new Float(diameter), results[i]);

                Util.println(fos, "Cluster " + clusterList.indexOf(results[i]) +
                    ": diameter = " + diameter, 2);
                Util.println(fos, results[i].toSummaryString(), 3);
            }
            Util.println(fos, "", 2);
        }

        orderResults();
        ClusteringResult clusterResult = new ClusteringResult(this, configReader,
            dataInfo, clusterList, outlierList, true);
        postStartRound(rndIndex, clusterResult);

        return clusterResult;
    }

    /*
     * Get the data record that should leave one cluster and go to another
     * cluster - the data record associated with the maximum value in the
     * recClusDiff array
     */
    private int getLeavingRecClusIndex(float[] recClusDiff) {
        // Only a strictly positive value qualifies, and on a tie the lowest index wins. An empty
        // array, or one with every value at or below 0, gives -1.
        float maxValue = 0;
        int maxIndex = -1;

        for (int i = 0; i < recClusDiff.length; i++) {
            if (recClusDiff[i] > maxValue) {
                maxValue = recClusDiff[i];
                maxIndex = i;
            }
        }

        return maxIndex;
    }
}
