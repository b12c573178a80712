/*
 * Clusters the dataset's records one cluster at a time. Each cluster grows from a randomly chosen
 * seed: it takes in the outside record with the highest total similarity to its members, or drops
 * its weakest member, until neither passes the cutoff, and then it closes. The constructor reads
 * the similarity score and the t, k and tcr settings. start then runs tcr independent rounds
 * through startRound and keeps the results in a TreeSet, freeing the lists of every result that
 * ends up not ordered first. Each round is scored by evaluateClusters as a size-weighted mean
 * within-cluster distance.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.PearsonScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

public class CAST extends ClusteringAlgorithm
{
    /**
     * Holds the base algorithm parameters followed by t, tcr, k and sim; the base list is copied
     * into a new list so these additions stay out of the list the base class returned.
     */
    protected static ArrayList paramMetaDataList = null;
    protected static ClusteringAlgorithmMetaData algoMetaData = null;

    /**
     * Runs once at class load and registers the parameters CAST reads together with the
     * algorithm's descriptive metadata.
     */
    static
    {
        paramMetaDataList = new ArrayList(ClusteringAlgorithm.getParamMetaDataList());
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("t", float.class.getName(), true, true, "cutoff parameter t"));
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("tcr", int.class.getName(), true, true, "total no. of clustering rounds"));
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("k", int.class.getName(), false, true, "max. no. of clusters to form (default: " + Integer.MAX_VALUE + ")"));
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "sim", String.class.getName(), false, true,
                "similarity score (default: " + getDefaultSimScoreName() + ")"));

        StringWriter strWriter = new StringWriter();
        PrintWriter prtWriter = new PrintWriter(strWriter);
        prtWriter.print("This programme is an implementation of the CAST clustering algorithm ");
        prtWriter.print("(\"Clustering Gene Expression Patterns\", ");
        prtWriter.print("Amir Ben-Dor and Zohar Yakhini, RECOMB 1999). ");
        prtWriter.print("An additional parameter k is introduced so that users can optionally ");
        prtWriter.print("specify the target number of clusters to form. ");
        prtWriter.print("The remaining unclustered elements will be treated as outliers.");

        algoMetaData =
            new ClusteringAlgorithmMetaData(
                CAST.class.getName(),
                strWriter.toString(),
                "One cluster at a time",
                true,
                true,
                false,
                (ClusteringAlgorithmParamMetaData[]) paramMetaDataList.toArray(new ClusteringAlgorithmParamMetaData[0]));
    }

    private SimilarityScore simScore = null;
    /**
     * Like k and totClusRound, this holds -1 until initCAST reads the configuration.
     */
    private float t = -1.0F;
    private int k = -1;
    private int totClusRound = -1;

    public CAST(String[] args)
        throws ClusteringResultReporterInstantiationException, DatasetReaderInstantiationException, IOException, SimilarityScoreInstantiationException
    {
        this(Util.getStandardConfigReader(args));
    }

    public CAST(ConfigurationReader configReader)
        throws ClusteringResultReporterInstantiationException, DatasetReaderInstantiationException, IOException, SimilarityScoreInstantiationException
    {
        initCAST(configReader);
    }

    /**
     * Initialises the base class first, because the similarity score is chosen using the dataInfo
     * it sets up; the cutoff and the limits are read afterwards.
     */
    protected void initCAST(ConfigurationReader configReader)
        throws ClusteringResultReporterInstantiationException, DatasetReaderInstantiationException, IOException, SimilarityScoreInstantiationException
    {
        super.init(configReader);

        this.simScore = ClusteringAlgorithm.getSimScore(configReader, this.dataInfo, true, getDefaultSimScoreName());
        // The join and leave tests scale t into the score's [min, max] range, so both bounds must
        // be numbers; otherwise construction fails.
        if (!Float.isNaN(this.simScore.getMinSim()) && !Float.isNaN(this.simScore.getMaxSim()))
        {
            // t is read within the bounds 0 to 1, so the cutoff always lies between the score's
            // minimum and maximum.
            this.t = configReader.getFloatConfig("t", 0.0F, 1.0F, false, true, true).floatValue();

            // k is optional; when it is absent no cluster limit applies, and a round ends only
            // when it runs out of records or candidates.
            Integer k = configReader.getIntegerConfig("k", 1, Integer.MAX_VALUE, true, true, false);
            if (k == null)
                this.k = Integer.MAX_VALUE;
            else
                this.k = k.intValue();

            this.totClusRound = configReader.getIntegerConfig("tcr", 1, Integer.MAX_VALUE, true, true, true).intValue();
        }
        else
        {
            throw new SimilarityScoreInstantiationException(
                "The similarity score " + this.simScore.getClass().getName() +
                " cannot be used in CAST as the similarity values cannot be normalized to the range [0,1].");
        }
    }

    public static ClusteringAlgorithmMetaData getAlgoMetaData()
    {
        return algoMetaData;
    }

    /**
     * Returns a shallow copy, so callers can append entries without changing CAST's own list.
     */
    public static List getParamMetaDataList()
    {
        return (List) paramMetaDataList.clone();
    }

    public ClusteringResult start()
        throws IOException
    {
        super.preStart();

        Util.println(super.fos, "Input parameters:", 1);
        Util.println(super.fos, "Similarity score: " + this.simScore.getClass().getName(), 1);
        Util.println(super.fos, "Cutoff parameter (t): " + this.t, 1);
        Util.println(super.fos, "Target number of clusters (k): " + this.k, 1);
        Util.println(super.fos, "Number of clustering rounds: " + this.totClusRound, 1);
        Util.println(super.fos, "", 1);

        ClusteringResult cr = null;
        TreeSet trTree = new TreeSet();
        for (int ii = 0; ii < this.totClusRound; ii++)
        {
            cr = startRound(ii);
            System.gc();

            if (ii == 0)
                trTree.add(cr);
            else
            {
                // Taken before cr is added, so the previous leader can be freed if cr overtakes
                // it. If cr compares equal to a stored result, the TreeSet ignores it; cr is then
                // not first and is freed.
                ClusteringResult lastBestCR = (ClusteringResult) trTree.first();
                trTree.add(cr);

                if (trTree.first() != cr)
                    cr.freeLists();
                else
                    lastBestCR.freeLists();
            }
        }

        // The array is sized for every round; if equal results were dropped, the slots past the
        // stored results are null.
        ClusteringResult[] crList = (ClusteringResult[]) trTree.toArray(new ClusteringResult[this.totClusRound]);
        super.postStart(crList);

        return (ClusteringResult) trTree.first();
    }

    public static String getDefaultSimScoreName()
    {
        return PearsonScore.class.getName();
    }

    protected ClusteringResult startRound(int roundID)
    {
        super.preStartRound(roundID);
        super.clusterList = new ArrayList();

        int recordID = -1;
        int numRec = super.recordList.size();
        // A record in the open cluster has a number in affScoreInCluster and NaN in
        // affScoreOutCluster, and an unassigned record has the reverse. A record already placed in
        // a closed cluster has NaN in both. Each number is the sum of that record's similarities
        // to the open cluster's members.
        double[] affScoreInCluster = new double[numRec];
        Arrays.fill(affScoreInCluster, Double.NaN);
        double[] affScoreOutCluster = new double[numRec];
        Arrays.fill(affScoreOutCluster, 0.0);

        int numInCluster = 0;
        int numOutCluster = numRec;
        // Created without an explicit seed so that separate rounds start from different seeds.
        Random ran = new Random();
        // Needs at least one record, since Random.nextInt rejects a bound of zero. The seed's
        // outside affinity is 0 and numInCluster is 0, so the seed always passes the join test.
        int nextCandToAdd = ran.nextInt(numRec);
        int nextCandToRem = -1;
        float minScore, maxScore;
        minScore = this.simScore.getMinSim();
        maxScore = this.simScore.getMaxSim();

        // Records join or leave the open cluster by comparing their total affinity against t scaled to the score range
        while (super.clusterList.size() < this.k && numOutCluster + numInCluster != 0 &&
               (nextCandToAdd != -1 || nextCandToRem != -1))
        {
            // A join needs the candidate's affinity to reach the per-member cutoff t*(max-min)+min
            // times the member count. Example: with scores from -1 to 1 and t=0.8, the per-member
            // cutoff is 0.6, so with 3 members a candidate needs a summed similarity of at least
            // 1.8.
            if (nextCandToAdd != -1 &&
                affScoreOutCluster[nextCandToAdd] >= (this.t * (maxScore - minScore) + minScore) * numInCluster)
            {
                recordID = nextCandToAdd;

                // The affinity moves to the inside array before the update, so the new member also
                // receives its similarity to itself from the calls below.
                affScoreInCluster[recordID] = affScoreOutCluster[recordID];
                numInCluster++;
                affScoreOutCluster[recordID] = Double.NaN;
                numOutCluster--;

                Record newRec = (Record) super.recordList.get(recordID);
                updateAffinityMap(affScoreInCluster, newRec, true);
                updateAffinityMap(affScoreOutCluster, newRec, true);

                // Both candidates are chosen again after every move, because every affinity has
                // just changed.
                nextCandToAdd = getMaxAffinityRecordId(affScoreOutCluster, numOutCluster);
                nextCandToRem = getMinAffinityRecordId(affScoreInCluster, numInCluster);
            }
            else if (nextCandToRem != -1 &&
                affScoreInCluster[nextCandToRem] < (this.t * (maxScore - minScore) + minScore) * numInCluster)
            {
                recordID = nextCandToRem;

                // The leaving record's self-similarity is then subtracted from its outside
                // affinity, which matches what was added when it joined.
                affScoreOutCluster[recordID] = affScoreInCluster[recordID];
                numOutCluster++;
                affScoreInCluster[recordID] = Double.NaN;
                numInCluster--;

                Record remRec = (Record) super.recordList.get(recordID);
                updateAffinityMap(affScoreInCluster, remRec, false);
                updateAffinityMap(affScoreOutCluster, remRec, false);

                nextCandToAdd = getMaxAffinityRecordId(affScoreOutCluster, numOutCluster);
                nextCandToRem = getMinAffinityRecordId(affScoreInCluster, numInCluster);
            }
            else
            {
                // Neither test passes, so the open cluster closes. Its members get NaN in both
                // arrays, which takes them out of later scans and out of the outliers.
                Record curRec = null;

                CASTCluster cl = new CASTCluster(super.dataInfo);
                for (int ii = 0; ii < numRec; ii++)
                {
                    if (!Double.isNaN(affScoreInCluster[ii]))
                    {
                        curRec = (Record) super.recordList.get(ii);
                        cl.addRecord(curRec);
                        affScoreInCluster[ii] = Double.NaN;
                    }
                }

                numInCluster = 0;

                super.clusterList.add(cl);

                nextCandToAdd = -1;
                nextCandToRem = -1;

                // Outside affinities are reset to 0 because the next cluster starts empty. When no
                // record remains, nextCandToAdd stays -1 and numInCluster is 0, so the loop ends.
                int index = 0;
                if (numOutCluster != 0)
                    index = ran.nextInt(numOutCluster);

                // Pick a random remaining record to seed the next cluster and reset the remaining affinities
                int ii, count = -1;
                for (ii = 0; ii < numRec; ii++)
                {
                    if (!Double.isNaN(affScoreOutCluster[ii]))
                    {
                        count++;
                        if (count == index)
                            nextCandToAdd = ii;
                        affScoreOutCluster[ii] = 0.0;
                    }
                }
            }
        }

        // The loop stops only right after a cluster closes or once every record is placed, so no
        // record is left in an open cluster. Records still outside, for example when k clusters
        // were reached, become outliers.
        super.outlierList = new ArrayList(numOutCluster);
        for (int ii = 0; ii < numRec; ii++)
            if (!Double.isNaN(affScoreOutCluster[ii]))
                super.outlierList.add(super.recordList.get(ii));

        super.orderResults();

        ClusteringResult cr = new ClusteringResult(
            this, super.configReader, super.dataInfo, super.clusterList, super.outlierList, true,
            this.evaluateClusters(super.clusterList));
        super.postStartRound(roundID, cr);
        
        return cr;
    }

    /**
     * Averages each cluster's pairwise distances, weights that average by the cluster's size, and
     * divides by the total size. Example: a 3-record cluster with distances 0.2, 0.4 and 0.6 gives
     * 0.4*3 = 1.2, and a 2-record cluster with distance 0.1 gives 0.2, so the result is 1.4/5 =
     * 0.28.
     */
    private float evaluateClusters(ArrayList clusTreeSet)
    {
        int crs = clusTreeSet.size();
        double eval = 0.0;
        int totRec = 0;
        Cluster crsCluster = null;
        int cn = -1;
        int dataCount = 0;
        int numEvalCluster = 0;
        for (int ii = 0; ii < crs; ii++)
        {
            crsCluster = (Cluster) clusTreeSet.get(ii);
            cn = crsCluster.getRecordCount();

            double clsEval = 0.0;
            dataCount = 0;
            for (int jj = 0; jj < cn; jj++)
            {
                for (int kk = jj + 1; kk < cn; kk++)
                {
                    float dist = this.simScore.getDist(crsCluster.getRecord(jj), crsCluster.getRecord(kk));
                    if (!Float.isNaN(dist))
                    {
                        clsEval += dist;
                        dataCount++;
                    }
                }
            }

            // Clusters with fewer than two records, or with only NaN distances, are skipped and do
            // not count toward totRec.
            if (dataCount != 0)
            {
                totRec += cn;
                eval += clsEval / dataCount * cn;
                numEvalCluster++;
            }
        }

        // eval is cast to float before the division; if no cluster could be scored,
        // Float.MAX_VALUE is returned.
        if (numEvalCluster != 0)
            return (float) eval / totRec;
        return Float.MAX_VALUE;
    }

    /**
     * Returns the index of the largest non-NaN entry, the lowest index on ties, or -1 when the
     * count argument is 0; the count is used only for that check.
     */
    private int getMaxAffinityRecordId(double[] affScoreMap, int numOutCluster)
    {
        if (affScoreMap == null || numOutCluster == 0)
            return -1;

        double tempDouble;
        double maxVal = -Float.MAX_VALUE;
        int maxAffinityRecID = -1;
        for (int ii = 0, n = affScoreMap.length; ii < n; ii++)
        {
            tempDouble = affScoreMap[ii];
            if (!Double.isNaN(tempDouble) && tempDouble > maxVal)
            {
                maxVal = tempDouble;
                maxAffinityRecID = ii;
            }
        }

        return maxAffinityRecID;
    }

    /**
     * Mirrors getMaxAffinityRecordId: returns the index of the smallest non-NaN entry, the lowest
     * index on ties, or -1 when the open cluster is empty.
     */
    private int getMinAffinityRecordId(double[] affScoreMap, int numInCluster)
    {
        if (affScoreMap == null || numInCluster == 0)
            return -1;

        double tempDouble;
        double minVal = +Float.MAX_VALUE;
        int minAffinityRecID = -1;
        for (int ii = 0, n = affScoreMap.length; ii < n; ii++)
        {
            tempDouble = affScoreMap[ii];
            if (!Double.isNaN(tempDouble) && tempDouble < minVal)
            {
                minVal = tempDouble;
                minAffinityRecID = ii;
            }
        }

        return minAffinityRecID;
    }

    /**
     * Adds record's similarity to every non-NaN entry, or subtracts it when add is false, so only
     * records on that array's side change. NaN similarities leave the entry unchanged.
     */
    private void updateAffinityMap(double[] affScoreMap, Record record, boolean add)
    {
        for (int ii = 0, n = affScoreMap.length; ii < n; ii++)
        {
            if (!Double.isNaN(affScoreMap[ii]))
            {
                Record tempRec = (Record) super.recordList.get(ii);
                float sim = this.simScore.getSim(tempRec, record);
                if (!Float.isNaN(sim))
                {
                    if (add)
                        affScoreMap[ii] += sim;
                    else
                        affScoreMap[ii] += -1 * sim;
                }
            }
        }
    }

    /**
     * Any failure, including one from the constructor, goes to handleThrowable with the parameter
     * list; finalize runs only if construction succeeded.
     */
    public static void main(String[] args)
    {
        CAST ca = null;
        try
        {
            ca = new CAST(args);
            ca.start();
        }
        catch (Throwable t)
        {
            if (ca != null)
                ca.finalize(t);
            handleThrowable(t, CAST.getParamMetaDataList());
        }
    }
}
