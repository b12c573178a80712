package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.IllegalConfigurationException;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;
import java.util.Random;
import java.util.TreeSet;

/**
 * Runs tcr independent rounds. Each round forms up to k clusters one at a time, removing each
 * cluster's points before searching for the next. Whatever remains at the end of a round becomes
 * the outliers.
 */
public class FastDOC extends ClusteringAlgorithm {


    /** The following are parameters related to the algorithm */
    private int k = -1; //the final no. of clusters
    private float alpha = -1;
    private float beta = -1;
    private float w = -1;
    private int d0 = -1;
    private int MAXITER = -1;
    private int totClusRound = -1; //total number of clustering rounds

    /**
     * Built once in the static block. getParamMetaDataList hands out a shallow clone, so callers
     * cannot change the shared list.
     */
    protected static ArrayList paramMetaDataList = null;
    protected static ClusteringAlgorithmMetaData algoMetaData = null;
    static {
        // prepare algoMetaData
        paramMetaDataList = new ArrayList(ClusteringAlgorithm.getParamMetaDataList());
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("alpha",
                float.class.getName(), true, true,
                "minimum fraction of data points in a cluster"));
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("beta",
                float.class.getName(), true, true,
                "tradeoff parameter between the size and dimensionality of clusters"));
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("k",
                int.class.getName(), true, true,
                "final no. of clusters"));
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("tcr",
                int.class.getName(), true, true,
                "total number of clustering rounds"));
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("w",
                float.class.getName(), true, true,
                "width of the bounded dimensions"));
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("d0",
                int.class.getName(), false, true,
                "cluster dimensionality threshold"));
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData("MAXITER",
                int.class.getName(), false, true,
                "maximum number of inner iterations"));
        StringWriter description = new StringWriter();
        PrintWriter printOut = new PrintWriter(description);
        printOut.print("This programme is a modified version of FastDOC (");
        printOut.print("\"A Monte Carlo Algorithm for Fast Projective Clustering\"");
        printOut.print(", Cecilia M. Procopiuc, Michael Jones, Pankaj K. Agarwal,");
        printOut.print(" T. M. Murali, SIGMOD 2002). The major modification is");
        printOut.print(" to accept a target number of cluster as user parameter");
        printOut.print(" and form such number of clusters by eliminating used");
        printOut.print(" data points after forming each cluster. All remaining");
        printOut.print(" data points are treated as outliers.");
        algoMetaData = new ClusteringAlgorithmMetaData(FastDOC.class.getName(),
                description.toString(),
                "One cluster at a time",
                true, true, true,
                (ClusteringAlgorithmParamMetaData[])paramMetaDataList.toArray(
                        new ClusteringAlgorithmParamMetaData[0]));
    }

    /** Main method for standalone use. */
    public static void main(String[] args) {
        FastDOC mainProg = null;
        try {
            mainProg = new FastDOC(args);
            mainProg.start();
        }
        catch(Throwable e) {
            // mainProg is still null when the constructor threw, so there is nothing to finalize.
            if (mainProg != null)
                mainProg.finalize(e);
            handleThrowable(e, FastDOC.getParamMetaDataList());
        }
    }

    /** Constructor for standalone use. */
    public FastDOC(String[] args) throws
            ClusteringResultReporterInstantiationException,
            DatasetReaderInstantiationException, IOException {

        this(Util.getStandardConfigReader(args));
    }

    /** General constructor used in various occasions. */
    public FastDOC(ConfigurationReader configReader) throws
            ClusteringResultReporterInstantiationException,
            DatasetReaderInstantiationException, IOException {

        this.initFastDOC(configReader);
    }

    protected void initFastDOC(ConfigurationReader configReader) throws
            ClusteringResultReporterInstantiationException,
            DatasetReaderInstantiationException, IOException {

        // Must run first: dataInfo, which the checks and ranges below use, is not available until
        // init.
        super.init(configReader);

        // All distances below use numeric attribute values only, so any categorical attribute is
        // rejected up front.
        if (this.dataInfo.getCatAttrCount() > 0)
            throw new IllegalConfigurationException("The dataset contains " +
                    "categorical attributes, which are not supported by the" +
                    " programme.");

        // read parameters
        this.k = configReader.getIntegerConfig("k", 1, Integer.MAX_VALUE,
                true, true, true).intValue();
        this.alpha = configReader.getFloatConfig("alpha", 0, 1,
                false, false, true).floatValue();
        // The lower bound scales with the attribute count. With beta = 0.25/d the ratio 0.5/beta
        // equals 2d, so the sample size r in startRound comes out at about 1.
        this.beta = configReader.getFloatConfig("beta", 0.25f / this.dataInfo.getAttrCount(), 0.5f,
                true, false, true).floatValue();
        this.w = configReader.getFloatConfig("w", 0, Float.MAX_VALUE,
                false, true, true).floatValue();
        // An absent d0 leaves -1, which selects best-MDR mode in startRound. A given d0 selects
        // the alternative mode.
        Integer temp = configReader.getIntegerConfig("d0", 1, this.dataInfo.getAttrCount(),
                true, true, false);
        if (temp != null)
            this.d0 = temp.intValue();
        temp = configReader.getIntegerConfig("MAXITER", 1, Integer.MAX_VALUE,
                true, true, false);
        if (temp != null)
            this.MAXITER = temp.intValue();
        this.totClusRound = configReader.getIntegerConfig("tcr", 1, Integer.MAX_VALUE,
                true, true, true).intValue();
    }

    public static ClusteringAlgorithmMetaData getAlgoMetaData() {
        return algoMetaData;
    }

    public static List getParamMetaDataList() {
        return (List)paramMetaDataList.clone();
    }

    public ClusteringResult start() throws IOException {
        this.preStart();

        Util.println(this.fos, "Input parameters:", 1);
        Util.println(this.fos, "Target number of clusters (k): " + this.k, 1);
        Util.println(this.fos, "Minimum percentage of data points in a cluster (alpha): " + this.alpha, 1);
        Util.println(this.fos, "Tradeoff parameter between the size and dimensionality of clusters (beta): " +
                this.beta, 1);
        Util.println(this.fos, "Width of the bounded dimensions (w): " + this.w, 1);
        Util.println(this.fos, "Cluster dimensionality threshold (d0): " +
                ((this.d0 == -1) ? "not specified" : "" + this.d0), 1);
        Util.println(this.fos, "Maximum number of inner iterations (MAXITER): " +
                ((this.MAXITER == -1) ? "not specified" : "" + this.MAXITER), 1);
        Util.println(this.fos, "Total number of clustering rounds (tcr): " + this.totClusRound, 1);
        Util.println(this.fos, "", 1);

        //It is assumed that the class TreeSet will call the compareTo method in the
		//clusteringResult class and sort the list by score from the smallest to the
		//greatest.
		TreeSet clusterResultList = new TreeSet();

        for (int i=0; i < this.totClusRound; i++) {
            ClusteringResult clusteringResult = this.startRound(i);

            this.fos.flush();
            System.gc();
			if (i==0) {
				clusterResultList.add(clusteringResult);
			}
			else {
				// Read before the add, because the new result may itself become the last element.
				ClusteringResult worstResult = (ClusteringResult) clusterResultList.last();
				clusterResultList.add(clusteringResult);
				if (clusterResultList.last() != clusteringResult)
					clusteringResult.freeLists();
				else
					worstResult.freeLists();
			}
        }
        // The array is sized to totClusRound. If the set holds fewer results, the slot after the
        // last element is set to null.
        this.postStart((ClusteringResult[]) clusterResultList.toArray(
                new ClusteringResult[this.totClusRound]));

        return (ClusteringResult)clusterResultList.last();
    }

    /**
     * Start one round of clustering.  Repeatedly forms clusters
     * by the FastDOC algorithm.
     * @return Clustering result of this round.
     */
    protected ClusteringResult startRound(int round) {
        this.preStartRound(round);

        // r = floor(ln(2d) / ln(0.5/beta)). Example: d = 10, beta = 0.25 gives ln 20 / ln 2 =
        // 4.32, so r = 4.
        int r = (int)(Math.log(2*this.dataInfo.getAttrCount())/Math.log(0.5/this.beta));
        // m = (2/alpha)^r * ln 4. Example: alpha = 0.1, r = 4 gives 20^4 * 1.386, about 221,800
        // inner iterations per pivot. MAXITER exists to cap this.
        float m = (float)(Math.pow(2f/this.alpha, r)*Math.log(4));
        if (this.MAXITER != -1) m = Math.min(this.MAXITER, m);
        Util.println(this.osList, "Number of outer iterations (2/alpha): " + (int)(2f/this.alpha), 1);
        Util.println(this.osList, "Sample size (r): " + r, 1);
        Util.println(this.osList, "Number of inner iterations (m): " + (int)m, 1);

        // Clustered points are removed from this copy only. recordList keeps its full size, so the
        // alpha thresholds always refer to the whole dataset.
        ArrayList dataList = (ArrayList)this.recordList.clone();
        this.clusterList = new ArrayList(this.k);
        Random random = new Random();

        for (int currentCluster = 0; currentCluster < this.k; currentCluster++) {

            Util.println(this.osList, "Cluster " + currentCluster + "/" + (this.k-1), 1);

            FastDOCCluster bestCuster = null, tempCuster = null;
            BitSet bestAttrSet = new BitSet(this.dataInfo.getAttrCount());
            int bestAttrSetCardinality = 0;
            BitSet tempAttrSet = new BitSet(this.dataInfo.getAttrCount());
            Record p = null; // pivot point of the best combination found so far

            // For each pivot point
            outer:
            for (int i = 0; i < (int)(2f/this.alpha); i++) { // for each pivot point
                Util.println(System.out, "Outer iteration " + i + "/" + ((int)(2f/this.alpha)-1), 1);
                Util.println(this.fos, "Outer iteration " + i + "/" + ((int)(2f/this.alpha)-1), 2);
                // randomly select a pivot point from the pivot point set
                Record pivot = (Record)dataList.get(random.nextInt(dataList.size()));
                Util.println(this.fos, "Pivot point: " + pivot, 2);

                for (int j=0; j < (int)m; j++) { // for each discriminating set
                    // select discriminating attribute set
                    ArrayList s = this.drawSample(dataList, r);
                    // selectAttrs sets or clears every bit of tempAttrSet, so nothing carries over
                    // from the previous iteration.
                    int attrSetCardinality = this.selectAttrs(s, pivot, tempAttrSet);

                    if (this.d0 != -1) { // alternative MDR
                        // Ties go to the latest pivot. Because the count starts at 0, the first
                        // iteration always sets p. This mode applies no cluster-size check.
                        if (attrSetCardinality >= bestAttrSetCardinality) {
                            // Cloned because tempAttrSet is overwritten on the next iteration.
                            bestAttrSet = (BitSet)tempAttrSet.clone();
                            bestAttrSetCardinality = attrSetCardinality;
                            p = pivot;
                        }
                        // stop searching once the dimensionality threshold is reached
                        if (bestAttrSetCardinality >= this.d0) break outer;
                    }
                    else { // best MDR
                        // form a projective cluster using a copy of the selected attribute set,
                        // which the next iteration overwrites
                        tempCuster = this.getCluster(dataList, pivot, (BitSet)tempAttrSet.clone(), false);

                        // record the best combination of p, s and d
                        if (tempCuster.getRecordCount() >= this.alpha*this.recordList.size() &&
                                (bestCuster == null ||
                                tempCuster.getScore(this.beta) > bestCuster.getScore(this.beta))) {
                            bestCuster = tempCuster;
                            bestAttrSet = (BitSet)tempAttrSet.clone();
                            p = pivot;
                        }
                    }
                } // end for m
            } // end for outer iteration

            // form a new projective cluster using the best
            // combination of pivot point and discriminating attribute set and remove
            // all used data points.
            if (p == null)
                break;
            bestCuster = this.getCluster(dataList, p, bestAttrSet, true);

            // add the new cluster to the clusterList
            if (bestCuster != null)
                this.clusterList.add(bestCuster);

            // stop when too few data points remain to form another cluster
            if (dataList.size() < this.alpha*this.recordList.size())
                break;
        } // end for K Loop

		// all remaining data points are treated as outliers
        this.outlierList = (ArrayList)dataList.clone();

        this.orderResults();

        ClusteringResult clusteringResult = new ClusteringResult(this,
                this.configReader, this.dataInfo, this.clusterList,
                this.outlierList, true);

        this.postStartRound(round, clusteringResult);

        return clusteringResult;
    }

    /**
     * Draw a subset of data points randomly from a dataSet.
     * No repetition is allowed.
     *
     * @param dataSet   The data set from which a sample to be drawn
     * @param sampleSize The number of points to be drawn
     *
     * @return The sample
     */
    private ArrayList drawSample(ArrayList dataSet, int sampleSize) {

        int dataSize = dataSet.size();

        //check if there are enough points to get a sub-sample
        if (sampleSize > dataSize)
            sampleSize = dataSize;

        // A new generator is created on every call.
        Random random = new Random();

        //when sampleSize is close to dataSize, it is faster to copy
        // the whole data set and then remove data points randomly
        if (sampleSize >= (int)(dataSize/2)) {
            ArrayList result = (ArrayList)dataSet.clone();

            // Removing random indices until sampleSize remain keeps the draw free of repeats.
            while(result.size()>sampleSize)
                result.remove(random.nextInt(result.size()));

            return result;
        }
        else {
            ArrayList result = new ArrayList(sampleSize);
            // track the points already drawn.
            BitSet usedPoints = new BitSet(dataSize);

            // store the randomly generated point into the sample.
            // No repetition is allowed.
            int nextIndex;
            while (result.size() < sampleSize) {
                nextIndex = random.nextInt(dataSize);
                // check if the random generated point is already used
                while (usedPoints.get(nextIndex))
                    // if the point is already used, return the next unused point
                    nextIndex = (nextIndex + 1) % dataSize;
                usedPoints.set(nextIndex);
                result.add(dataSet.get(nextIndex));
            }

            return result;
        }
    }

    /**
     * Keeps attribute i only if every sample point lies within w of the pivot on i. Returns the
     * number kept. An empty sample keeps every attribute.
     */
    private int selectAttrs(ArrayList s, Record p, BitSet tempAttrSet) {
        int cardinality = this.dataInfo.getAttrCount();

        for (int i=0; i < this.dataInfo.getAttrCount(); i++) {
            tempAttrSet.set(i); // initially set all attributes as discriminating
            for (int j=0; j < s.size(); j++) {
                if (Math.abs(((Record)s.get(j)).getNumAttrValue(i) - p.getNumAttrValue(i)) > this.w) {
                    tempAttrSet.clear(i); // clear this attribute as discriminating
                    cardinality--;
                    break;
                }
            }
        } // end for
        return cardinality;
    }

    /**
     * A point joins the cluster when it lies within w of p on every set attribute. An empty set
     * admits every point. With removeClusteredObj, members are also removed from dataList.
     */
    private FastDOCCluster getCluster(ArrayList dataList, Record p,
            BitSet discriminatingAttrSet, boolean removeClusteredObj) {

        boolean isInCluster;
        ArrayList newClusteredData = new ArrayList((int)(this.alpha*this.recordList.size()));
        Record tempRecord;

        // Iterating backwards lets remove(i) run without shifting indices that are still to be
        // visited.
        for (int i = dataList.size()-1; i >= 0; i--) {
            tempRecord = (Record)dataList.get(i);
            isInCluster = true;
            //a point belongs to the cluster if it is within w of the pivot point
			//in every discriminating dimension.
            for (int j=0; j < this.dataInfo.getAttrCount(); j++) {
                if (!discriminatingAttrSet.get(j))
                    continue;

                if (Math.abs(tempRecord.getNumAttrValue(j) - p.getNumAttrValue(j)) > this.w) {
                    isInCluster = false;
                    break;
                }
            }
            if (isInCluster) {
                newClusteredData.add(tempRecord);
                if (removeClusteredObj)
                    dataList.remove(i);
            }
        }

        // The cluster stores the given BitSet and list themselves, not copies.
        return new FastDOCCluster(this.dataInfo, newClusteredData, discriminatingAttrSet, p);
    }
}
