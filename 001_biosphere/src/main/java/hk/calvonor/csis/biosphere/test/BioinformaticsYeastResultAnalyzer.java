/*
 * Reads a serialized clustering result, the dataset it was computed on, and an original dataset
 * whose records are paired with the clustered ones, then reports on the clusters twice through
 * analyze. The constructor first analyzes the clusters as loaded (Part A). It then rebuilds each
 * cluster by refreshing its statistics, trying to merge every record outside it and dropping a
 * record whose paired record was already kept, and analyzes the rebuilt clusters (Part B). analyze
 * prints the clusters each signature gene falls into and mean squared residue scores, draws a JPEG
 * of cluster profiles, and matches the clusters against Cheng and Church clusters by overlap.
 * analyze reads the fields the constructor fills (record lists, counts, selected-attribute masks
 * and output files), so they must be set before each call.
 */
package hk.calvonor.csis.biosphere.test;

import com.sun.media.jai.codec.ImageCodec;
import com.sun.media.jai.codec.ImageEncoder;
import com.sun.media.jai.codec.JPEGEncodeParam;

import hk.calvonor.csis.biosphere.algorithm.HARP1;
import hk.calvonor.csis.biosphere.algorithm.HARP1Cluster;
import hk.calvonor.csis.biosphere.algorithm.HARP1ClusterMergeInfo;
import hk.calvonor.csis.biosphere.algorithm.HARP1ThresholdVariables;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.MissingConfigurationException;
import hk.calvonor.csis.biosphere.data.AttributeStatistics;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;
import hk.calvonor.csis.biosphere.similarityscore.RMCRelativeVarianceScore;
import hk.calvonor.csis.biosphere.util.Util;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;
import java.util.TreeMap;

/**
 * <p>This class analyzes BiosPhere's output clustering result.</p>
 */
public class BioinformaticsYeastResultAnalyzer {
    /**
     * Dataset description taken from the clustering result; its attribute and record counts size
     * the loops over the clustered dataset.
     */
    DatasetInfo dataInfo = null;

    /**
     * Records of args[1] in file order; the code indexes this list by record ID, so IDs are
     * expected to run from 0 to recordCount - 1.
     */
    ArrayList recordList = null;

    /**
     * Number of attributes; bounds the complement taken for nonSelectedAttrs and the y-range scan
     * in analyze.
     */
    int attrCount = -1;

    int classCount = -1;

    /**
     * Record count of the clustered dataset, the size of the set of non-clustered records built
     * per cluster.
     */
    int recordCount = -1;

    /**
     * Description of args[3], supplying the per-attribute minimum and maximum for the plot scale.
     */
    DatasetInfo oriDataInfo = null;

    /**
     * Records of args[3]; the values used for scoring and plotting are read from here, not from
     * recordList.
     */
    ArrayList oriRecordList = null;

    /**
     * A record ID at or above this value denotes a paired copy of the record whose ID is this
     * value lower; its gene name loses its first character and its values are negated when scored.
     */
    int oriRecordCount = -1;

    /**
     * Built from dataInfo with histograms over recordList, and used for relevance indexes and
     * merge tests.
     */
    RMCRelativeVarianceScore harp1Score = null;

    /**
     * Flag passed to every HARP1Cluster built here, taken from the "hv" configuration entry.
     */
    boolean hv = false;

    /**
     * Number of clusters in the loaded result; it stays fixed through reassignment because
     * clusters are replaced in place.
     */
    int clusterCount = -1;

    /**
     * Per-cluster selected attributes, read again after reassignment so Part B scores and plots
     * use the new selections.
     */
    BitSet[] selectedAttrs = null;

    /**
     * Complement of each selectedAttrs entry within 0 to attrCount - 1.
     */
    BitSet[] nonSelectedAttrs = null;

    /**
     * args[2], the list of signature genes read by analyze.
     */
    File sigGeneFile = null;

    /**
     * JPEG output for analyze; it is given a different name before each call so the Part A image
     * is kept.
     */
    File imageFile = null;

    /**
     * args[4], the text file of Cheng and Church clusters read by analyze.
     */
    File cncClusterFile = null;

    public static void main(String[] args) throws Exception {
        // All work happens in the constructor; args must hold five paths: result file, clustered
        // dataset, signature gene list, original dataset and Cheng and Church cluster file.
        new BioinformaticsYeastResultAnalyzer(args);
    }

    public BioinformaticsYeastResultAnalyzer(String[] args) throws Exception {
        System.out.println("Start time: " + new Date());

        // read clustering result stored in args[0]
        File resultFile = new File(args[0]);
        // The file holds an array of results; only the first element is used, both here and for
        // its outlier list in Part B.
        ObjectInputStream ois = new ObjectInputStream(new FileInputStream(resultFile));
        ClusteringResult[] cr = (ClusteringResult[]) ois.readObject();
        ClusteringResultInfo resultInfo = new ClusteringResultInfo(cr[0]);
        ois.close();

        // read dataset from args[1]
        dataInfo = resultInfo.getDatasetInfo();
        attrCount = dataInfo.getAttrCount();
        classCount = dataInfo.getClassCount();
        recordCount = dataInfo.getRecordCount();
        // keep records in recordList
        File dataFile = new File(args[1]);
        DatasetReader dataReader = new HARPDatasetReader(dataFile);
        recordList = new ArrayList();
        // readRecord returns null at end of file, which ends the loop.
        Record r = dataReader.readRecord();
        while (r != null) {
            recordList.add(r);
            r = dataReader.readRecord();
        }
        dataReader.close();

        // read original dataset from args[3]
        File oriDataFile = new File(args[3]);
        DatasetReader oriDataReader = new HARPDatasetReader(oriDataFile);
        oriDataInfo = oriDataReader.getDatasetInfo();
        oriRecordCount = oriDataInfo.getRecordCount();
        // keep records in oriRecordList
        oriRecordList = new ArrayList();
        r = oriDataReader.readRecord();
        while (r != null) {
            oriRecordList.add(r);
            r = oriDataReader.readRecord();
        }
        oriDataReader.close();

        List clusterList = resultInfo.getClusterList();
        clusterCount = clusterList.size();
        selectedAttrs = new BitSet[clusterCount];
        nonSelectedAttrs = new BitSet[clusterCount];
        for (int i = 0; i < clusterCount; i++) {
            selectedAttrs[i] = ((Cluster) clusterList.get(i)).getSelectedAttrs();
            // Cloned before flipping so the cluster's own selection is not altered; flip(0,
            // attrCount) complements only the attribute range.
            nonSelectedAttrs[i] = (BitSet) selectedAttrs[i].clone();
            nonSelectedAttrs[i].flip(0, attrCount);
        }

        harp1Score = new RMCRelativeVarianceScore(dataInfo);
        // Histograms must be built over all records before getRelevanceIndex or testMerge are
        // called below.
        harp1Score.buildHistograms(recordList);

        ConfigurationReader cr1 = resultInfo.getConfigReader();
        // Only a value equal to "false", ignoring case, turns hv off; a missing entry, a null
        // value or any other text leaves it on.
        hv = true; // enabled by default
        try {
            String hvConfig = cr1.getStringConfig("hv", false);
            if (hvConfig != null) {
                if (hvConfig.equalsIgnoreCase("false")) {
                    hv = false;
                } else {
                    hv = true;
                }
            }
        } catch (MissingConfigurationException e) {
            // no action
        }

        sigGeneFile = new File(args[2]);
        System.out.println("Part A: disjoint clusters");
        System.out.println("-------------------------");
        // Drops the last four characters of args[0], so "run.ser" yields "run_a.jpg".
        imageFile = new File(args[0].substring(0, args[0].length() - 4) + "_a.jpg");
        cncClusterFile = new File(args[4]);
        // conduct testing for the disjoint clusters
        analyze(clusterList);

        // reassign conflicting entries by adding the clusters back to cluster trees
        for (int i = 0; i < clusterCount; i++) {
            System.err.println("Reassigning cluster " + i);
            System.gc();

            // adjust patterns of records
            HARP1Cluster cluster = (HARP1Cluster) clusterList.get(i);
            List rList = cluster.getRecordList();
            int rCount = cluster.getRecordCount();
            // Every record in the dataset, not only the cluster's members, is adjusted with this
            // cluster's selected attributes before any statistics or merge tests for this cluster.
            for (int j = 0; j < recordCount; j++) {
                ((Record) recordList.get(j)).adjustPattern(selectedAttrs[i]);
            }

            // recompute statistics of all dimensions from the cluster's records
            for (int j = 0; j < attrCount; j++) {
                // Each attribute's statistics are cleared and refilled from the current members,
                // so they reflect the records after adjustment.
                AttributeStatistics as = cluster.getAttrStat(j);
                as.removeData();
                for (int k = 0; k < rCount; k++) {
                    as.addData((Record) rList.get(k), j);
                }
            }

            // find least relevance among selected dimensions
            float minRelevance = Float.MAX_VALUE;
            // The relevance of every attribute is computed, but only selected ones count toward
            // the minimum; with no selected attribute the minimum stays Float.MAX_VALUE.
            for (int j = 0; j < attrCount; j++) {
                float relevance = harp1Score.getRelevanceIndex(((Cluster) clusterList.get(i))
                        .getAttrStat(j), j);
                if (selectedAttrs[i].get(j)) {
                    if (relevance < minRelevance) {
                        minRelevance = relevance;
                    }
                }
            }
            // create variables for the selected dimensions
            HARP1ThresholdVariables tv = new HARP1ThresholdVariables(minRelevance,
                    selectedAttrs[i].cardinality());

            // find the non-clustered records by taking complement
            BitSet nonClusteredRecords = new BitSet(recordCount);
            // Starts with every record ID set and clears each member's ID, leaving the records
            // outside the cluster; member IDs must lie below recordCount.
            nonClusteredRecords.set(0, recordCount);
            for (int j = 0; j < rList.size(); j++) {
                nonClusteredRecords.clear(((Record) rList.get(j)).getId());
            }

            // create variables for single-record clusters over all dimensions
            HARP1ThresholdVariables tv2 = new HARP1ThresholdVariables(1.0f, attrCount);
            // try to merge non-clustered records into the cluster
            for (int j = 0; j < recordCount; j++) {
                // Candidates are tried in ID order, each wrapped in a one-record cluster that uses
                // tv2 over all attributes, and tested against the cluster with the cluster's own
                // threshold tv.
                if (nonClusteredRecords.get(j)) {
                    HARP1Cluster c1 = new HARP1Cluster(dataInfo, (Record) recordList.get(j), -1,
                            tv2, harp1Score, hv);
                    HARP1ClusterMergeInfo mInfo = c1.testMerge(cluster, harp1Score,
                            HARP1.getDefaultLinkType(), tv);
                    if (mInfo != null) { // test merge ok
                        // The cluster is replaced by the merge result, so later candidates are
                        // tested against the grown cluster and the order of IDs can change which
                        // records join.
                        cluster = c1.merge(cluster, mInfo, -1, tv);
                    }
                }
            }

            // keep a merged record only if its paired record has not been kept
            List MRList = cluster.getRecordList(); // merged record list
            int MRCount = cluster.getRecordCount(); // merged record count
            HashSet movedRecords = new HashSet();
            // Scans the merged members in list order; the first record of a pair met is kept, and
            // its partner, met later, is skipped.
            for (int j = 0; j < MRCount; j++) {
                Record r1 = (Record) MRList.get(j);
                // The partner lies half the list away with wrap-around: with oriRecordCount 100,
                // ID 30 pairs with 130, and ID 130 pairs with (130 + 100) % 200 = 30.
                Record pr = (Record) recordList.get((r1.getId() + oriRecordCount) % (2 * oriRecordCount));
                if (!movedRecords.contains(pr)) {
                    movedRecords.add(r1);
                }
            }
            // The kept records seed a new cluster built with the same tv, score and flag, which
            // replaces the entry in clusterList; HashSet iteration decides the member order.
            clusterList.set(i, new HARP1Cluster(dataInfo, new ArrayList(movedRecords), -1, tv, harp1Score, hv));
        }

        // refresh selected attributes after reassignment of conflicting entries
        for (int i = 0; i < clusterCount; i++) {
            // The new clusters may select different attributes, and analyze reads selectedAttrs,
            // so the masks are read again before Part B.
            selectedAttrs[i] = ((Cluster) clusterList.get(i)).getSelectedAttrs();
            nonSelectedAttrs[i] = (BitSet) selectedAttrs[i].clone();
            nonSelectedAttrs[i].flip(0, attrCount);
        }

        System.out.println("Part B: non-disjoint clusters");
        System.out.println("-----------------------------");
        // print confusion matrix after reassignment
        System.out.println("0i. Confusion matrix after reassignment");
        HARP1 harp1 = new HARP1(cr1);
        // Wraps the rebuilt clusters with the original result's outliers only to print a confusion
        // matrix.
        ClusteringResult cr2 = new ClusteringResult(harp1, cr1, dataInfo, clusterList, cr[0]
                .getOutlierList(), true);
        ClusteringResultInfo cri2 = new ClusteringResultInfo(cr2);
        System.out.println(cri2.toConfusionMatrixString());
        System.out.println();
        // print out details of reassigned clusters
        System.out.println("0ii. Details of reassigned clusters");
        for (int i = 0; i < clusterCount; i++) {
            System.out.println("Cluster " + i);
            System.out.println(((Cluster) clusterList.get(i)).toDetailString());
        }
        System.out.println();

        // conduct testing for non-disjoint clusters
        imageFile = new File(args[0].substring(0, args[0].length() - 4) + "_b.jpg");
        analyze(clusterList);

        System.out.println("End time: " + new Date());
    }

    /**
     * Prints signature gene membership, mean squared residue scores and Cheng and Church matches
     * for clusterList, and writes imageFile; it indexes selectedAttrs by cluster position, so the
     * masks must match clusterList.
     */
    void analyze(List clusterList) throws Exception {
        System.out.println("3. Signature genes");
        // build mapping from gene names to cluster IDs containing the signature or non-signature
        // genes multiple clusters may be containing the same signature genes
        HashMap m1 = new HashMap(recordCount);
        for (int i = 0; i < clusterCount; i++) {
            List rList = ((Cluster) clusterList.get(i)).getRecordList();
            int rCount = rList.size();
            String cid = i + ""; // signature
            String cidNS = "-" + cid; // non-signature
            for (int j = 0; j < rCount; j++) {
                Record r = (Record) rList.get(j);
                int rid = r.getId();
                String gname = r.getMetaData("NAME").toUpperCase();
                // A paired copy's name carries one extra leading character, which is removed so
                // the copy maps to the same key as its original and is tagged with the negative
                // cluster ID.
                if (rid >= oriRecordCount) {
                    gname = gname.substring(1);
                }
                if (!m1.containsKey(gname)) {
                    m1.put(gname, new ArrayList());
                }
                ((ArrayList) m1.get(gname)).add(rid >= oriRecordCount ? cidNS : cid);
            }
        }

        // reading found signature genes line by line
        LineNumberReader lnr = new LineNumberReader(new FileReader(sigGeneFile));
        String line = lnr.readLine();
        Map m2 = new TreeMap();
        while (line != null) {
            // Empty lines and lines starting with "(" or "." are echoed unchanged; on any other
            // line the first space-separated token names a gene.
            if (line.length() == 0 || (line.startsWith("(")) || (line.startsWith("."))) {
                System.out.println(line);
            } else {
                // read first token
                int j = line.indexOf(" ");
                if (j == -1) {
                    // With no space, the whole line is the gene name.
                    j = line.length();
                }
                String geneName = line.substring(0, j).toUpperCase();
                System.out.print(geneName + "\t");
                // find clusters the gene belongs to use gene name as key
                ArrayList l2 = (ArrayList) m1.get(geneName);
                // A gene in no cluster prints only its name.
                if (l2 != null) { // print the clusters the gene belongs to
                    for (int i = 0; i < l2.size(); i++) {
                        String cid = (String) l2.get(i);
                        System.out.print((i == 0 ? "" : ",") + cid);
                        // increment signature gene counting
                        if (!m2.containsKey(cid)) {
                            m2.put(cid, new Integer(0));
                        }
                        // Counts, per cluster tag, how many listed genes fell in it; a repeated
                        // gene line is counted again.
                        m2.put(cid, new Integer(((Integer) m2.get(cid)).intValue() + 1));
                    }
                }
                System.out.println();
            }
            line = lnr.readLine();
        }
        lnr.close();
        @SuppressWarnings("unused")
        Object hke = null;

        System.out.println();
        System.out.flush();

        // Output the mean squared residue scores of all clusters
        float[] score = new float[clusterCount];
        int validCount = 0;
        int recordCountSum = 0;
        int attrCountSum = 0;
        float scoreSum = 0;
        System.out.println("3. Mean squared residue scores");
        System.out
                .println("Cluster\tNo. of rec.\tNo. of sel. attr.\tMean squared residue score\tSignature +matchings\tSignature -matchings");
        for (int i = 0; i < clusterCount; i++) {
            List rList = ((Cluster) clusterList.get(i)).getRecordList();
            int rCount = rList.size();
            // The cluster's matrix has one column per selected attribute; when rCount or
            // attrCount2 is zero, the divisions below give NaN.
            int attrCount2 = selectedAttrs[i].cardinality();

            // using MSR1 as defined by Cheng and Church
            float[][] minuend = new float[rCount][];
            for (int j = 0; j < rCount; j++) {
                minuend[j] = new float[attrCount2];
                Arrays.fill(minuend[j], 0);
            }

            float[] rowAverage = new float[rCount];
            Arrays.fill(rowAverage, 0);
            float[] columnAverage = new float[attrCount2];
            Arrays.fill(columnAverage, 0);
            float sum1 = 0;
            // Values come from the original records; a copy ID is mapped back by subtracting the
            // original count, and its value is negated, so a copy contributes the mirror image of
            // its original.
            for (int j = 0; j < rCount; j++) {
                int recordID = ((Record) rList.get(j)).getId();
                int recordIndex = (recordID < oriRecordList.size() ? recordID : recordID
                        - oriRecordList.size());
                Record r = (Record) oriRecordList.get(recordIndex);
                int startNextAttrIndex = 0;
                for (int k = 0; k < attrCount2; k++) {
                    // nextSetBit from one past the previous index walks the selected attributes in
                    // ascending order, so column k is the k-th selected attribute.
                    int attrIndex = selectedAttrs[i].nextSetBit(startNextAttrIndex);
                    float value = r.getNumAttrValue(attrIndex);
                    if (recordID != recordIndex) {
                        value *= -1;
                    }
                    minuend[j][k] = value;
                    rowAverage[j] += value;
                    columnAverage[k] += value;
                    sum1 += value;
                    startNextAttrIndex = attrIndex + 1;
                }
            }
            for (int j = 0; j < rCount; j++) {
                rowAverage[j] /= attrCount2;
            }
            for (int j = 0; j < attrCount2; j++) {
                columnAverage[j] /= rCount;
            }
            float average = sum1 / (rCount * attrCount2);

            score[i] = 0;
            for (int j = 0; j < rCount; j++) {
            	for (int k = 0; k < attrCount2; k++) {
            		// Each cell's residue is its value minus its row and column means plus the
            		// overall mean. For [[1,2],[3,4]] the row means are 1.5 and 3.5, the column
            		// means 2 and 3 and the overall mean 2.5, so every residue is 0 and the score
            		// is 0. The double from Math.pow is narrowed back to float by +=.
            		score[i] += Math.pow((minuend[j][k] - rowAverage[j] - columnAverage[k] + average), 2);
            	}
            }
            // Mean of the squared residues over all cells.
            score[i] /= rCount * attrCount2;
            // NaN scores, such as those of empty clusters, are left out of the totals and the
            // valid count.
            if (!Float.isNaN(score[i])) {
                validCount++;
                recordCountSum += rCount;
                attrCountSum += attrCount2;
                scoreSum += score[i];
            }

            System.out.println(i + "\t" + rCount + "\t" + attrCount2 + "\t" + score[i]);
            String cids[] = new String[rCount];
            for (int j = 0; j < rCount; j++) {
                int rid = ((Record) rList.get(j)).getId();
                // IDs are padded to four digits so string sorting matches numeric order up to
                // 9999; copies show their original's ID with a "-" prefix, which sorts before
                // digits, so copies come first.
                cids[j] = (rid >= oriRecordCount ? ("-" + Util.padLeft((rid - oriRecordCount) + "",
                        '0', 4)) : Util.padLeft(rid + "", '0', 4));
            }
            Arrays.sort(cids);
            for (int j = 0; j < rCount; j++) {
                System.out.print((j == 0 ? "" : ",") + cids[j]);
            }
            System.out.println();
            StringBuffer s = new StringBuffer("");
            for (int k = 0; k < attrCount; k++) {
                if (selectedAttrs[i].get(k)) {
                    // Selected attribute indexes, zero-padded to two digits and joined by commas.
                    s.append((s.length() == 0 ? "" : ",") + Util.padLeft(k + "", '0', 2));
                }
            }
            System.out.println(s);
        }
        System.out.print("average");
        // Averages are taken over valid clusters only; with none valid, 0/0 prints NaN.
        System.out.print("\t" + (float) recordCountSum / (float) validCount);
        System.out.print("\t" + (float) attrCountSum / (float) validCount);
        System.out.print("\t" + (float) scoreSum / (float) validCount);
        System.out.print("\t" + ("(Valid clusters: " + validCount + ")"));
        System.out.println();
        System.out.println();
        System.out.flush();

        int graphWidth = 100;
        int graphHeight = 70;
        int margin = 5;
        int colCount = 4;
        int xGap = 10;
        int yGap = 50;
        int leftMargin = 20;
        int rightMargin = 20;
        int bottomMargin = 20;
        int topMargin = 20;
        // Four graphs per row: 4 * 100 + 3 * 10 + 20 + 20 = 470 pixels wide.
        int imageWidth = graphWidth * colCount + xGap * (colCount - 1) + leftMargin + rightMargin;
        // One band of 120 pixels per row of four graphs; for example, 10 clusters need 3 rows,
        // giving 3 * 120 + 40 = 400 pixels.
        int imageHeight = (graphHeight + yGap) * (int) Math.ceil(clusterCount * 1f / colCount)
                + topMargin + bottomMargin;
        BufferedImage image = new BufferedImage(imageWidth, imageHeight, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = image.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, imageWidth, imageHeight);
        
        // Font height is 10 pixels, so the three text lines under each graph fit within the
        // 50-pixel gap.
        int fontHeight = yGap / 5;
        g.setFont(new Font("Serif", Font.PLAIN, fontHeight));
        g.setColor(Color.BLACK);
        // Maximum quality; components 1 and 2 are subsampled by 2 in each direction while
        // component 0 keeps full resolution; the restart interval is 64.
        JPEGEncodeParam param = new JPEGEncodeParam();
        param.setQuality(1.0f);
        param.setHorizontalSubsampling(0, 1);
        param.setHorizontalSubsampling(1, 2);
        param.setHorizontalSubsampling(2, 2);
        param.setVerticalSubsampling(0, 1);
        param.setVerticalSubsampling(1, 2);
        param.setVerticalSubsampling(2, 2);
        param.setRestartInterval(64);

        // find value range to scale y-axis
        float yMin = Float.MAX_VALUE;
        float yMax = -Float.MAX_VALUE;
        // One range across all attributes of the original dataset, so every graph shares the same
        // vertical scale; indexes run up to attrCount of the clustered dataset.
        for (int j = 0; j < attrCount; j++) {
            if (oriDataInfo.getNumAttrMinValue(j) < yMin) {
                yMin = oriDataInfo.getNumAttrMinValue(j);
            }
            if (oriDataInfo.getNumAttrMaxValue(j) > yMax) {
                yMax = oriDataInfo.getNumAttrMaxValue(j);
            }
        }
        for (int i = 0; i < clusterCount; i++) {
            // Cluster i goes in column i % 4 and row i / 4; cluster 5 starts at x = 20 + 110 = 130
            // and y = 20 + 120 = 140.
            int originX = leftMargin + i % colCount * (graphWidth + xGap);
            int originY = topMargin + i / colCount * (graphHeight + yGap);
            g.drawLine(originX, originY, originX, originY + graphHeight);
            g.drawLine(originX, originY + graphHeight, originX + graphWidth, originY + graphHeight);
            List rList = ((Cluster) clusterList.get(i)).getRecordList();
            int rCount = rList.size();
            int attrCount2 = selectedAttrs[i].cardinality();
            float[][] value = new float[rCount][];
            for (int j = 0; j < rCount; j++) {
                value[j] = new float[attrCount2];
                Arrays.fill(value[j], 0);
            }

            // The plot uses original, unnegated values, so a copy record is drawn as its original
            // gene's profile.
            for (int j = 0; j < rCount; j++) {
                int rid = ((Record) rList.get(j)).getId();
                int rid2 = (rid < oriRecordList.size() ? rid : rid - oriRecordList.size());
                Record r = (Record) oriRecordList.get(rid2);
                int startNextAttrIndex = 0;
                for (int k = 0; k < attrCount2; k++) {
                    int attrIndex = selectedAttrs[i].nextSetBit(startNextAttrIndex);
                    float v0 = r.getNumAttrValue(attrIndex);
                    value[j][k] = v0;
                    startNextAttrIndex = attrIndex + 1;
                }
            }

            // Integer spacing between time points: 5 selected attributes give 25 pixels, and 7
            // give 16, so the last point lands at 96. With a single attribute no segment is drawn.
            int stride = (attrCount2 == 1 ? 1 : graphWidth / (attrCount2 - 1));
            for (int j = 0; j < rCount; j++) {
                for (int k = 0; k < attrCount2 - 1; k++) {
                    int startX = originX + k * stride;
                    int endX = startX + stride;

                    // yMax maps to originY and yMin to originY + 65, leaving margin pixels above
                    // the axis; with yMin -2 and yMax 2, a value of 0 sits 32 pixels down.
                    int startY = originY
                            + (int) ((graphHeight - margin) * (1 - (value[j][k] - yMin) / (yMax - yMin)));
                    int endY = originY
                            + (int) ((graphHeight - margin) * (1 - (value[j][k + 1] - yMin) / (yMax - yMin)));
                    // A dot marks each segment's start, so the last time point of a row gets none.
                    g.fillOval(startX, startY, 2, 2);
                    g.drawLine(startX, startY, endX, endY);
                }
            }

            g.drawString("Cluster " + i + ":", originX, originY + graphHeight + fontHeight);
            g.drawString(rCount + " genes, " + attrCount2 + " time points", originX, originY
                    + graphHeight + fontHeight * 2);
            // The label shows the stored score divided again by the cell count.
            g.drawString("Score ratio: " + score[i] / (rCount * attrCount2), originX, originY
                    + graphHeight + fontHeight * 3);
        }
        imageFile.createNewFile();
        @SuppressWarnings("unused")
        Object hke2 = null;
        FileOutputStream fos = new FileOutputStream(imageFile);
        @SuppressWarnings("unused")
        Object hke3 = null;
        // Encodes the image as JPEG with param through the JAI codec; the stream is closed after
        // encoding.
        ImageEncoder encoder = ImageCodec.createImageEncoder("JPEG", fos, param);
        @SuppressWarnings("unused")
        Object hke4 = null;
        encoder.encode(image);
        fos.close();

        // Verify result against Cheng and Church clusters
        // read HARP clusters
        @SuppressWarnings("unused")
        Object hke5 = null;
        System.out.println("HARP clusters");
        BitSet[] hrs = new BitSet[clusterList.size()];
        BitSet[] has = new BitSet[clusterList.size()];
        // Each HARP cluster's record set folds IDs modulo the original record count, so a copy and
        // its original set the same bit; with 100 originals, ID 130 becomes 30.
        for (int i = 0; i < clusterList.size(); i++) {
            System.out.println("Cluster " + i);
            hrs[i] = new BitSet(oriDataInfo.getRecordCount());
            List rList = ((Cluster) clusterList.get(i)).getRecordList();
            for (int k = 0; k < rList.size(); k++) {
                int rid2 = ((Record) rList.get(k)).getId()
                        % oriDataInfo.getRecordCount();
                hrs[i].set(rid2);
                System.out.print(rid2 + " ");
            }
            System.out.println();
            has[i] = selectedAttrs[i];
        }

        // read Cheng and Church clusters
        System.out.println("Cheng and Church clusters");
        lnr = new LineNumberReader(new FileReader(cncClusterFile));
        // skip header lines
        for (int i = 0; i < 5; i++) {
            lnr.readLine();
        }
        // read clusters
        BitSet[] cnrs = new BitSet[100];
        BitSet[] cnas = new BitSet[100];
        // Exactly 100 cluster blocks of four lines each are read; a shorter file makes parseInt
        // fail on a null line.
        for (int i = 0; i < 100; i++) {
            System.out.println("Cluster " + i);

            // The first line of a block is an integer count.
            int gc = Integer.parseInt(lnr.readLine());

            line = lnr.readLine();
            StringTokenizer st = new StringTokenizer(line, " ", false);
            // The second line holds two integers and a score, separated by spaces.
            int col = Integer.parseInt(st.nextToken());
            int row = Integer.parseInt(st.nextToken());
            float score2 = Float.parseFloat(st.nextToken());

            line = lnr.readLine();
            st = new StringTokenizer(line, " ", false);
            cnas[i] = new BitSet(oriDataInfo.getRecordCount());
            int cid = 0;
            while (st.hasMoreTokens()) {
                // The third line's indices, with signs dropped, go into cnas.
                cid = Math.abs(Integer.parseInt(st.nextToken()));
                cnas[i].set(cid);
            }

            line = lnr.readLine();
            st = new StringTokenizer(line, " ", false);
            cnrs[i] = new BitSet(oriDataInfo.getRecordCount());
            cid = 0;
            while (st.hasMoreTokens()) {
                // The fourth line's indices, with signs dropped, form the record set matched
                // against the HARP clusters.
                cid = Math.abs(Integer.parseInt(st.nextToken()));
                cnrs[i].set(cid);
                System.out.print(cid + " ");
            }
            System.out.println();
        }
        lnr.close();
        // match HARP clusters with Cheng and Church clusters
        int[] hrBR = new int[hrs.length];
        float[] hrBS = new float[hrs.length];
        for (int i = 0; i < hrs.length; i++) {
            hrBR[i] = -1;
            hrBS[i] = 0;
            for (int j = 0; j < cnrs.length; j++) {
                BitSet common = (BitSet) hrs[i].clone();
                common.and(cnrs[j]);
                BitSet union = (BitSet) hrs[i].clone();
                union.or(cnrs[j]);
                // Jaccard index: {1,2,3} against {2,3,4} gives 2 / 4 = 0.5. When both sets are
                // empty it is NaN and never wins.
                float matchScore = (float) common.cardinality() / (float) union.cardinality();
                // The strict comparison keeps the earliest best match on ties; with no overlap at
                // all, hrBR stays -1 and the score stays 0.
                if (matchScore > hrBS[i]) {
                    hrBR[i] = j;
                    hrBS[i] = matchScore;
                }
            }
            System.out.println("Best match for HARP cluster " + i + ": CnC cluster " + hrBR[i]
                    + ",\tscore=" + hrBS[i]);
        }
    }
}
