/*
 * Runs k-prototype clustering over records that mix categorical and numeric attributes.
 * initKPrototype reads k, gamma, the round count, the similarity score and optional seed indices.
 * start writes these to the output, splits attribute indices into categorical and numeric bit
 * sets, then runs totClusRound independent rounds and keeps the results in a TreeSet ordered by
 * ClusteringResult's natural order. Each round seeds k centers, then reassigns every record to its
 * nearest center and recomputes centroids until the centers settle. Distance adds the numeric part
 * to the gamma-weighted categorical part, and evaluateClusters gives the round's cost.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.IllegalConfigurationException;
import hk.calvonor.csis.biosphere.data.AttributeType;
import hk.calvonor.csis.biosphere.data.CategoricalAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.SquaredEuclideanScore;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.StringTokenizer;
import java.util.TreeSet;

/**
 * A partitional clustering algorithm (k-prototype) for clustering data set with both categorical
 * and numeric attributes.
 */
public class KPrototype extends PartitionalClusteringAlgorithm {

    /**
     * A copy of the base parameter list, separate from the one in HierarchicalClusteringAlgorithm.
     */
    protected static ArrayList paramMetaDataList = null;
    protected static ClusteringAlgorithmMetaData algoMetaData = null;

    static {
        paramMetaDataList = new ArrayList(
                ClusteringAlgorithm.getParamMetaDataList()
        );
        paramMetaDataList.add(
                new ClusteringAlgorithmParamMetaData(
                        "k",
                        int.class.getName(),
                        true,
                        true,
                        "final no. of clusters"
                )
        );
        paramMetaDataList.add(
                new ClusteringAlgorithmParamMetaData(
                        "tcr",
                        int.class.getName(),
                        true,
                        true,
                        "total no. of clustering rounds"
                )
        );
        paramMetaDataList.add(
                new ClusteringAlgorithmParamMetaData(
                        "gamma",
                        float.class.getName(),
                        false,
                        true,
                        "attribute type weighting (default: 1)"
                )
        );
        paramMetaDataList.add(
                new ClusteringAlgorithmParamMetaData(
                        "sim",
                        String.class.getName(),
                        false,
                        true,
                        "similarity score (default: " + getDefaultSimScoreName() + ")"
                )
        );
        paramMetaDataList.add(
                new ClusteringAlgorithmParamMetaData(
                        "us",
                        String.class.getName(),
                        false,
                        true,
                        "user specified initial seeds (default: nil)"
                )
        );
        // Assembles the multi-line description text that is passed into the metadata below.
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);
        pw.print("This programme is an implementation of the k-prototype clustering ");
        pw.print("algorithm (\"Extensions to the k-means Algorithm for Clustering Large ");
        pw.print("Data Sets with Categorical Values\", Z. Huang, Data Mining and Knowledge ");
        pw.println("Discovery, 1998).");
        pw.print("The initial partition is determined by randomly drawing k sample points ");
        pw.println("as the cluster seeds.");
        pw.print("This implementation also accepts other similarity score definitions ");
        pw.print("besides the default squared Euclidean score.");

        algoMetaData = new ClusteringAlgorithmMetaData(
                KPrototype.class.getName(),
                sw.toString(),
                "Partitional (k-prototype)",
                false,
                true,
                false,
                (ClusteringAlgorithmParamMetaData[]) paramMetaDataList.toArray(
                        new ClusteringAlgorithmParamMetaData[0]
                )
        );
    }

    /**
     * finalize runs only if the constructor completed; handleThrowable then deals with any
     * failure, whether it came from construction or from the run.
     */
    public static void main(String[] args) {
        KPrototype kPrototype = null;
        try {
            kPrototype = new KPrototype(args);
            kPrototype.start();
        } catch (Throwable t) {
            if (kPrototype != null) {
                kPrototype.finalize(t);
            }

            ClusteringAlgorithm.handleThrowable(t, getParamMetaDataList());
        }
    }

    /**
     * These hold -1 until initKPrototype assigns them.
     */
    private int k = -1;
    private float gamma = -1;
    private int totClusRound = -1;

    protected SimilarityScore simScore = null;

    /**
     * Built in start; every attribute index is set in exactly one of the two sets.
     */
    private BitSet catAttrs = null;
    private BitSet numAttrs = null;

    /**
     * Record indices into recordList, one for each cluster; null when "us" is not configured, and
     * random seeds are then drawn.
     */
    int[] userSeeds = null;

    public KPrototype(String[] arg)
            throws ClusteringResultReporterInstantiationException,
                   DatasetReaderInstantiationException, IOException,
                   SimilarityScoreInstantiationException {

        this(Util.getStandardConfigReader(arg));
    }

    public KPrototype(ConfigurationReader cr)
            throws ClusteringResultReporterInstantiationException,
                   DatasetReaderInstantiationException, IOException,
                   SimilarityScoreInstantiationException {

        initKPrototype(cr);
    }

    protected void initKPrototype(ConfigurationReader cr)
            throws ClusteringResultReporterInstantiationException,
                   DatasetReaderInstantiationException, IOException,
                   SimilarityScoreInstantiationException {
        // The base init has to run first because dataInfo is needed below for the similarity score
        // and for the seed range check.
        super.init(cr);

        k = cr.getIntegerConfig(
                "k", 1, Integer.MAX_VALUE, true, true, true
        );

        // gamma must be in the range 0 to Float.MAX_VALUE, and it defaults to 1 when absent.
        Float tmpGamma = cr.getFloatConfig(
                "gamma", 0, Float.MAX_VALUE, true, true, false
        );
        if (tmpGamma == null) {
            gamma = 1;
        } else {
            gamma = tmpGamma.floatValue();
        }

        totClusRound = cr.getIntegerConfig(
            "tcr", 1, Integer.MAX_VALUE, true, true, true
        );

        simScore = ClusteringAlgorithm.getSimScore(cr, dataInfo, true, getDefaultSimScoreName());

        String tmpSeeds = cr.getStringConfig("us", false);
        if (tmpSeeds == null) {
            return;
        }
        StringTokenizer st = new StringTokenizer(tmpSeeds, ",");
        // The token count must equal k, so k=3 with "4,7" is rejected. Duplicates such as "5,5,9"
        // pass, which gives two identical starting centers; a non-numeric token makes parseInt
        // throw NumberFormatException.
        if (st.countTokens() != k) {
            throw new IllegalConfigurationException("Incorrect number of seeds");
        }
        userSeeds = new int[k];
        int i = 0;
        while (st.hasMoreTokens()) {
            userSeeds[i] = Integer.parseInt(st.nextToken());
            if (userSeeds[i] < 0 || userSeeds[i] >= dataInfo.getRecordCount()) {
                throw new IllegalConfigurationException("Seed index out of range");
            }
            i++;
        }
    }

    public static ClusteringAlgorithmMetaData getAlgoMetaData() {
        return algoMetaData;
    }

    public static List getParamMetaDataList() {
        return (List) paramMetaDataList.clone();
    }

    public ClusteringResult start() throws IOException {
        preStart();

        Util.println(
                fos,
                "Input parameters:",
                1
        );
        Util.println(
                fos,
                "Target number of clusters (k): " + k,
                1
        );
        Util.println(
                fos,
                "Attribute type weighting (gamma): " + gamma,
                1
        );
        Util.println(
                fos,
                "Number of clustering rounds: " + totClusRound,
                1
        );
        Util.println(
                fos,
                "Similarity score: " + simScore.getClass().getName(),
                1
        );

        Util.println(fos, "", 1);

        int totAttrCount = dataInfo.getAttrCount();
        catAttrs = new BitSet(totAttrCount);
        numAttrs = new BitSet(totAttrCount);
        // Any attribute type other than CAT_TYPE is treated as numeric.
        for (int i = 0; i < totAttrCount; i++) {
            if (dataInfo.getAttrType(i).equals(AttributeType.CAT_TYPE)) {
                catAttrs.set(i);
            } else {
                numAttrs.set(i);
            }
        }

        ClusteringResult cr;
        TreeSet clusterResults = new TreeSet();

        for (int i = 0; i < totClusRound; i++) {
            cr = startRound(i);
            System.gc();

            // A trick to keep and return the best clustering result among all trials
            if (i == 0) {
                clusterResults.add(cr);
            } else {
                // holdCr is the set's first element before this round is added. If cr does not
                // become first, its lists are freed; otherwise the former first loses its lists.
                // When cr compares equal to an existing result, TreeSet.add drops it, so it is not
                // first and is freed.
                ClusteringResult holdCr = (ClusteringResult) clusterResults.first();

                clusterResults.add(cr);

                if (clusterResults.first() != cr) {
                    cr.freeLists();
                } else {
                    holdCr.freeLists();
                }
            }
        }

        // The array is sized totClusRound, but results that compared equal were never added, so
        // any trailing slots stay null.
        postStart(
                (ClusteringResult[]) clusterResults.toArray(new ClusteringResult[totClusRound])
        );
        return (ClusteringResult) clusterResults.first();
    }

    public static String getDefaultSimScoreName() {
        return SquaredEuclideanScore.class.getName();
    }

    protected ClusteringResult startRound(int r) {
        preStartRound(r);

        // These clusters serve only the initial assignment; each iteration below clears and
        // rebuilds them.
        clusterList = new ArrayList(k);
        for (int i = 0; i < k; i++) {
            clusterList.add(new KPrototypeCluster(dataInfo));
        }

        outlierList = new ArrayList(1);

        Record[] prevCenter = new Record[k];
        if (userSeeds != null) {
            for (int c = 0; c < k; c++) {
                prevCenter[c] = (Record) recordList.get(userSeeds[c]);
            }
        } else {
            // Fills prevCenter with randomly drawn records from recordList.
            PartitionalClusteringAlgorithm.drawRandomObjects(recordList, k, false).toArray(
                    prevCenter
            );
        }
        assignRecords(clusterList, prevCenter);

        Record[] currCenter = new Record[k];

        for (int i = 0; i < k; i++) {
            currCenter[i] = prevCenter[i];
        }

        // The loop ends when every new centroid equals its current center (converged) or its
        // center from one iteration earlier. For example, centers that go A, then B, then back to
        // A stop on the third step instead of cycling forever.
        boolean sameRound = false;
        boolean belongSameCluster = true;

        int round = 0;

        while ((!sameRound) && (belongSameCluster)) {
            Util.println(osList,
                         "Iteration " + (round++), 2
            );

            Cluster c;

            clusterList.clear();
            for (int i = 0; i < k; i++) {
                clusterList.add(new KPrototypeCluster(dataInfo));
            }

            assignRecords(clusterList, currCenter);

            sameRound = true;
            belongSameCluster = false;

            for (int i = 0; i < k; i++) {
                c = (Cluster) clusterList.get(i);
                Record newCenter = c.getCentroid();
                // An empty cluster has a null centroid; a null center that stays null counts as
                // unchanged.
                if (newCenter == null) {
                    if (prevCenter[i] != null) {
                        sameRound = false;
                    }
                    if (currCenter[i] != null) {
                        belongSameCluster = true;
                    }
                } else {
                    if (prevCenter[i] == null) {
                        sameRound = false;
                    } else if (!prevCenter[i].equals(newCenter)) {
                        sameRound = false;
                    }

                    if (currCenter[i] == null) {
                        belongSameCluster = true;
                    } else if (!currCenter[i].equals(newCenter)) {
                        belongSameCluster = true;
                    }
                }

                // Shifts the center history so that prevCenter and currCenter always hold the last
                // two iterations.
                prevCenter[i] = currCenter[i];
                currCenter[i] = newCenter;
            }
        }

        Util.println(osList,
                     "Number of iterations: " + round, 1
        );

        // Ordering happens before the result is built, so the result takes the ordered lists.
        orderResults();

        ClusteringResult cr = new ClusteringResult(
                this,
                configReader,
                dataInfo,
                clusterList,
                outlierList,
                true,
                evaluateClusters(clusterList)
        );

        postStartRound(r, cr);
        return cr;
    }

    /**
     * Iterates over dataInfo.getRecordCount() records. Ties go to the lower cluster index because
     * the comparison is strict, and a record whose centers are all null or all give NaN distances
     * goes to cluster 0.
     */
    private void assignRecords(ArrayList al, Record[] center) {
        int origRecordCount = dataInfo.getRecordCount();
        int alSize = al.size();
        for (int i = 0; i < origRecordCount; i++) {
            float minDist = Float.MAX_VALUE;
            int assignedCluster = 0;

            Record curRec = (Record) recordList.get(i);
            for (int j = 0; j < alSize; j++) {
                if (center[j] == null) {
                    continue;
                }
                float dist = getDist(center[j], curRec);
                if (Float.isNaN(dist)) {
                    continue;
                }
                if (dist < minDist) {
                    minDist = dist;
                    assignedCluster = j;
                }
            }
            KPrototypeCluster c = (KPrototypeCluster) al.get(assignedCluster);
            c.addRecord(curRec);
        }
    }

    /**
     * Purely numeric data skips the categorical term, and purely categorical data is scaled by
     * gamma alone. For mixed data, a numeric part of 2.5 plus a categorical part of 3 with gamma
     * 0.5 gives 4.0.
     */
    private float getDist(Record a, Record b) {
        if (dataInfo.getCatAttrCount() == 0) {
            return simScore.getDist(a, b, numAttrs);
        } else if (dataInfo.getNumAttrCount() == 0) {
            return simScore.getDist(a, b, catAttrs) * gamma;
        } else {
            return simScore.getDist(a, b, numAttrs) +
                   (simScore.getDist(a, b, catAttrs) * gamma);
        }
    }

    /**
     * Each categorical attribute adds the number of valid values that differ from the mode; for
     * example, 10 valid values with a mode count of 7 add 3. Each numeric attribute adds its count
     * times its population variance, which equals the sum of squared deviations. NaN terms are
     * skipped.
     */
    private double evaluateClusters(ArrayList al) {
        int totAttrCount = dataInfo.getAttrCount();

        double total = 0;
        for (int i = 0; i < k; i++) {
            Cluster c = (Cluster) al.get(i);
            for (int j = 0; j < totAttrCount; j++) {
                float curElm;
                if (dataInfo.getAttrType(j).equals(AttributeType.CAT_TYPE)) {
                    CategoricalAttributeStatistics cas
                            = (CategoricalAttributeStatistics) c.getAttrStat(j);
                    curElm = cas.getAttrValidDataCount() - cas.getAttrModeValueCount();
                } else {
                    NumericAttributeStatistics nas = (NumericAttributeStatistics) c.getAttrStat(j);
                    curElm = nas.getAttrValidDataCount() * nas.getAttrPopVariance();
                }

                if (!Float.isNaN(curElm)) {
                    total += curElm;
                }
            }
        }
        return total;
    }

}
