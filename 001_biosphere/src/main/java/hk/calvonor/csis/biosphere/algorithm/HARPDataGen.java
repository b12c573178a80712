/*
 * Generates a synthetic tab-separated dataset of categorical and numeric attributes with k planted
 * clusters, outliers and missing values, and writes a log of every setting and random choice. The
 * constructor reads and range-checks all settings from a ConfigurationReader, and any missing,
 * malformed or invalid value ends the process with a usage message. gen then opens the data and
 * log streams and seeds the shared Random. It decides attribute types, value ranges, each
 * cluster's relevant attributes with their signature values, and the cluster sizes, and finally
 * writes records grouped by cluster (SEQ) or interleaved at random (RAN). Every helper draws from
 * the rand field that gen creates, so the helpers can only run during gen, and the record writers
 * read fields such as d, dist and missValPercent that the constructor sets.
 */
package hk.calvonor.csis.biosphere.algorithm;

import static hk.calvonor.csis.biosphere.util.Util.print;
import static hk.calvonor.csis.biosphere.util.Util.println;

import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.MissingConfigurationException;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.text.DecimalFormat;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Random;

public class HARPDataGen {

  /**
   * Mode values are compared exactly, while the two distribution names below are matched ignoring
   * case.
   */
  public static final String SEQ_MODE = "SEQ";
  public static final String RAN_MODE = "RAN";
  public static final String NOR_DIST = "NORMAL";
  public static final String UNI_DIST = "UNIFORM";

  /**
   * Type markers kept in the per-attribute type array and also written as the first header row of
   * the data file.
   */
  private static final char CAT_ATTR_HEADER = 'C';
  private static final char NUM_ATTR_HEADER = 'N';
  private static final String CLASS_HEADER = "CLASS";

  // input parameters
  private File dataFile = null;
  /**
   * Either SEQ_MODE or RAN_MODE; it decides whether gen writes records grouped by cluster or
   * interleaved at random.
   */
  private String mode = null;
  private File logFile = null;
  private int N = -1; // no. of records
  private int dc = -1; // no. of categorical attributes
  private int dn = -1; // no. of numeric attributes
  private int k = -1; // no. of clusters
  private int minNoiseAttr = -1; // min. no. of pure noise attributes
  private int maxNoiseAttr = -1; // max. no. of pure noise attributes
  private int minAttrPerCluster = -1; // min. no. of attributes per cluster
  private int maxAttrPerCluster = -1; // max. no. of attributes per cluster
  /**
   * When true, gen spreads the relevant attributes round-robin across clusters through
   * drawEvenRelAttr instead of drawing each cluster's set independently, which can make the sets
   * overlap.
   */
  private boolean distributeRelAttrEvenly = false;
  private int minAttrPerRecord = -1; // min. percentage of relevant attributes
  // per record
  private int minAgreedPercent = -1; // min. percentage of records that agree
  // on an attribute
  private int maxAgreedPercent = -1; // max. percentage of records that agree
  // on an attribute
  private int minRecPercentPerCluster = -1; // min. percentage of records per
  // cluster
  private int maxRecPercentPerCluster = -1; // max. percentage of records per
  // cluster
  private int outlierPercent = -1; // percentage of outlier records
  private int missValPercent = -1; // percentage of missing values
  // parameters for categorical attributes
  private int minCatValPerAttr = -1; // min. no. of values per categorical
  // attribute
  private int maxCatValPerAttr = -1; // max. no. of values per categorical
  // attribute
  // parameters for numerical attributes
  private String dist = null; // distribution of background values
  private int minSD = -1; // minimum SD (in % of the value range of the
  // corresponding dimension)
  private int maxSD = -1; // maximum SD (in % of the value range of the
  // corresponding dimension)
  private int minRelSD = -1; // minimum SD of a relevant attribute (in % of
  // the value range of the corresponding dimension)
  private int maxRelSD = -1; // maximum SD of a relevant attribute (in % of
  // the value range of the corresponding dimension)
  private float minNumVal = -1; // minimum absolute attribute value
  private float maxNumVal = -1; // maximum absolute attribute value
  private float maxLBound = -1; // Maximum lower bound for values of a numerical
  // dimension
  private float minUBound = -1; // Minimum upper bound for values of a numerical
  // dimension

  // other global variables
  private int d = -1; // no. of attributes
  /**
   * Created in gen and seeded from the clock, so two runs with the same settings give different
   * data; every random helper below reads it.
   */
  private Random rand = null;
  /**
   * Data file stream; it stays null until gen opens it, which is why finalize guards each call.
   */
  private PrintStream dos;
  /**
   * Log file stream holding the parameter dump, attribute and cluster descriptions, and timings.
   */
  private PrintStream los;
  /**
   * Lets one println call send start, end and elapsed-time messages to both the log and the
   * console.
   */
  private PrintStream[] msgOsList;
  /**
   * Formats the elapsed seconds with at most two fraction digits.
   */
  private DecimalFormat floatFormat = null;

  /**
   * If the constructor throws, dg stays null and there is nothing to close; if gen throws,
   * finalize flushes and closes whatever streams were opened before the stack trace is printed.
   */
  public static void main(String[] args) {
    HARPDataGen dg = null;
    try {
      dg = new HARPDataGen(args);
      dg.gen();
    } catch (Exception ex) {
      if(dg != null) {
        dg.finalize();
      }
      ex.printStackTrace();
    }
  }

  public HARPDataGen(String[] args) throws IOException {
    this(Util.getStandardConfigReader(args));
  }

  /**
   * Each maximum setting is read with the matching minimum just read as its lower limit, so the
   * order of these reads matters. Any setting that is missing or not a number ends in
   * printUsageAndExit, so a constructed object always holds a full configuration.
   */
  public HARPDataGen(ConfigurationReader cfg) throws IOException {
    try {
      dataFile = new File(cfg.getStringConfig("data", true));

      mode = cfg.getStringConfig("mode", true);
      if(!mode.equals(SEQ_MODE) && !mode.equals(RAN_MODE)) {
        printUsageAndExit("Invalid mode configuration, should be SEQ or RAN.");
      }

      logFile = new File(cfg.getStringConfig("log", true));
      // N must be at least 1, and k below is limited to the range 2..N.
      N = cfg.getIntegerConfig("N", 1, Integer.MAX_VALUE, true, true, true);
      dc =
        cfg.getIntegerConfig("dc", 0, Integer.MAX_VALUE, true, true, true);
      dn =
        cfg.getIntegerConfig("dn", 0, Integer.MAX_VALUE, true, true, true);
      if(dc == 0 && dn == 0) {
        printUsageAndExit("The dataset should have at least one categorical or numeric attribute.");
      }
      d = dc + dn;
      k = cfg.getIntegerConfig("k", 2, N, true, true, true);
      minNoiseAttr =
        cfg.getIntegerConfig("minna", 0, d, true, true, true);
      maxNoiseAttr =
        cfg.getIntegerConfig("maxna", minNoiseAttr, d, true, true, true);
      // Relevant attributes per cluster are capped at d - maxNoiseAttr, so even with the most
      // noise attributes there are enough non-noise indexes to draw that many distinct ones.
      minAttrPerCluster =
        cfg.getIntegerConfig("mina", 1, d - maxNoiseAttr, true, true,
          true);
      maxAttrPerCluster =
        cfg.getIntegerConfig("maxa", minAttrPerCluster,
          d - maxNoiseAttr, true, true, true);
      
      // Any value other than "true", in any letter case, leaves the even distribution off.
      String dreStr = cfg.getStringConfig("drae", true);
      if(dreStr != null && dreStr.equalsIgnoreCase("true")) {
          distributeRelAttrEvenly = true;
      } else {
          distributeRelAttrEvenly = false;
      }
      minAttrPerRecord =
        cfg.getIntegerConfig("minapr", 1, 100, true, true, true);
      minAgreedPercent =
        cfg.getIntegerConfig("minap", 1, 100, true, true, true);
      maxAgreedPercent =
        cfg.getIntegerConfig("maxap", minAgreedPercent, 100, true, true,
          true);
      minRecPercentPerCluster =
        cfg.getIntegerConfig("minrp", 0, 100, true, true, true);
      maxRecPercentPerCluster =
        cfg.getIntegerConfig("maxrp", minRecPercentPerCluster, 100, true,
          true, true);
      outlierPercent =
        cfg.getIntegerConfig("op", 0, 100, true, true, true);
      missValPercent =
        cfg.getIntegerConfig("mvp", 0, 100, true, true, true);

      // Categorical settings are read only when categorical attributes exist, and otherwise keep
      // their -1 defaults.
      if(dc > 0) {
        minCatValPerAttr =
          cfg.getIntegerConfig("mincv", 1, Integer.MAX_VALUE, true, true,
            true);
        maxCatValPerAttr =
          cfg.getIntegerConfig("maxcv", minCatValPerAttr,
            Integer.MAX_VALUE, true, true, true);
      }

      if(dn > 0) {
        dist = cfg.getStringConfig("dist", true);
        if(!dist.equalsIgnoreCase(NOR_DIST)
          && !dist.equalsIgnoreCase(UNI_DIST)) {
          printUsageAndExit("Unknown distribution for generating background data for numeric attributes.");
        }

        minNumVal =
          cfg.getFloatConfig("minnv", -Float.MAX_VALUE, Float.MAX_VALUE,
            true, true, true);
        maxNumVal =
          cfg.getFloatConfig("maxnv", minNumVal, Float.MAX_VALUE, true,
            true, true);

        // maxlb lies within [minnv, maxnv] and minub is at least maxlb. Each lower bound drawn
        // from [minnv, maxlb] is therefore never above any upper bound drawn from [minub, maxnv].
        maxLBound =
          cfg.getFloatConfig("maxlb", minNumVal, maxNumVal, true, true,
            true);
        minUBound =
          cfg.getFloatConfig("minub", maxLBound, maxNumVal, true, true,
            true);

        // The final flag passed here is true only for the normal distribution, the only case that
        // uses these background SD settings.
        minSD =
          cfg.getIntegerConfig("minsd", 0, Integer.MAX_VALUE, true, true,
            dist.equalsIgnoreCase(NOR_DIST));
        maxSD =
          cfg.getIntegerConfig("maxsd", minSD, Integer.MAX_VALUE, true,
            true, dist.equalsIgnoreCase(NOR_DIST));
        minRelSD =
          cfg.getIntegerConfig("minrsd", 0, 100, true, true, true);
        maxRelSD =
          cfg.getIntegerConfig("maxrsd", minRelSD, 100, true, true, true);
      }
    } catch (MissingConfigurationException ex) {
      // Both handlers end the process through System.exit, so the constructor never returns with a
      // partly read configuration.
      printUsageAndExit(ex.getMessage());
    } catch (NumberFormatException ex) {
      printUsageAndExit(ex.getMessage());
    }
  }

  public void gen() throws IOException {
    // FileOutputStream creates the data and log files or truncates existing ones before anything
    // is written.
    dos =
      new PrintStream(new BufferedOutputStream(
        new FileOutputStream(dataFile), Util.getOutBufSize()));
    los =
      new PrintStream(new BufferedOutputStream(
        new FileOutputStream(logFile), Util.getOutBufSize()));
    // Initiation
    msgOsList = new PrintStream[]{los, System.out};
    rand = new Random(new java.util.Date().getTime());
    floatFormat = new DecimalFormat();
    floatFormat.setMaximumFractionDigits(2);

    // Print input parameters
    println(los, "Input Parameters", 1);
    println(los, "================", 1);
    println(los, "(General parameters)", 1);
    println(los, "Data file: " + dataFile.getAbsolutePath(), 1);
    println(los, "Data file mode: " + mode, 1);
    println(los, "Number of records (N): " + N, 1);
    println(los, "Number of categorical dimensions (dc): " + dc, 1);
    println(los, "Number of numeric dimensions (dn): " + dn, 1);
    println(los, "Number of clusters (k): " + k, 1);
    println(los,
      "Minimum number of pure noise attributes (minna): " + minNoiseAttr,
      1);
    println(los,
      "Maximum number of pure noise attributes (maxna): " + maxNoiseAttr,
      1);
    println(los,
      "Minimum number of relevant attributes per cluster (mina): "
        + minAttrPerCluster, 1);
    println(los,
      "Maximum number of relevant attributes per cluster (maxa): "
        + maxAttrPerCluster, 1);
    println(los,
      "Distribute relevant attributes evenly (drae): "+ distributeRelAttrEvenly, 1);
    println(los,
      "Minimum percentage of relevant attributes that a record must agree with (minapr): "
        + minAttrPerRecord, 1);
    println(los,
      "Minimum percentage of relevant attributes that a record takes a signature value (minap): "
        + minAgreedPercent, 1);
    println(los,
      "Maximum percentage of relevant attributes that a record takes a signature value (maxap): "
        + maxAgreedPercent, 1);
    println(los,
      "Minimum percentage of records per cluster (minrp): "
        + minRecPercentPerCluster, 1);
    println(los,
      "Maximum percentage of records per cluster (maxrp): "
        + maxRecPercentPerCluster, 1);
    println(los, "Percentage of outliers (op): " + outlierPercent, 1);
    println(los, "Percentage of missing values (mvp): " + missValPercent, 1);
    println(los, "", 1);

    if(dc > 0) {
      println(los, "(Categorical attribute parameters)", 1);
      println(los, "Minimum number of values per attribute (mincv): "
        + minCatValPerAttr, 1);
      println(los, "Maximum number of values per attribute (maxcv): "
        + maxCatValPerAttr, 1);
      println(los, "", 1);
    }

    if(dn > 0) {
      println(los, "(Numeric attribute parameters)", 1);
      println(los, "Background distribution (dist): " + dist, 1);
      println(los, "Minimum attribute value (minnv): " + minNumVal, 1);
      println(los, "Maximum attribute value (maxnv): " + maxNumVal, 1);
      println(los, "Maximum lower bound (maxlb): " + maxLBound, 1);
      println(los, "Minimum upper bound (minub): " + minUBound, 1);
      println(los, "Minimum SD of attribute (minsd): " + minSD
        + "% of value range (for normal distribution only)", 1);
      println(los, "Maximum SD of attribute (maxsd): " + maxSD
        + "% of value range (for normal distribution only)", 1);
      println(los,
        "Minimum SD of relevant attribute (minrsd): " + minRelSD
          + "% of value range", 1);
      println(los,
        "Maximum SD of relevant attribute (maxrsd): " + maxRelSD
          + "% of value range", 1);
      println(los, "", 1);
    }

    println(System.out, "", 1);
    print(System.out, "Generating a dataset with " + N + " records, ", 1);
    print(System.out, dc + " categorical dimensions, ", 1);
    print(System.out, dn + " numeric dimensions and ", 1);
    println(System.out, k + " clusters.", 1);

    println(los, "Generation Log", 1);
    println(los, "==============", 1);
    java.util.Date startTime = new java.util.Date();
    println(msgOsList, "Start time: " + startTime, 1);
    println(msgOsList, "", 1);

    print(System.out, "Determing attribute types...", 1);
    // pick which attributes are categorical; the rest are numeric
    int[] catAttr = drawDistinct(d, dc);

    char[] attrTypes = new char[d];
    // Every attribute starts as numeric, and the loop then marks only the drawn indexes as
    // categorical.
    Arrays.fill(attrTypes, NUM_ATTR_HEADER);
    for(int i = 0; i < dc; i++) {
      attrTypes[catAttr[i]] = CAT_ATTR_HEADER;
    }
    println(System.out, " Done.", 1);
    // Stays 0 for numeric attributes; a categorical attribute's values are coded 0..noOfValues-1.
    int[] noOfValues = new int[d];

    if(dc > 0) {
      print(System.out,
        "Determining the numbers of distinct values for categorical attributes...",
        1);
      for(int attr = 0; attr < d; attr++) {
        if(attrTypes[attr] == CAT_ATTR_HEADER) {
          noOfValues[attr] = getRandomInt(minCatValPerAttr, maxCatValPerAttr);
        }
      }
      println(System.out, " Done.", 1);
    }

    float[] lowerBound = new float[d];
    float[] upperBound = new float[d];
    float[] mean = new float[d];
    float[] sd = new float[d];

    if(dn > 0) {
      print(System.out,
        "Determing the ranges of values for numeric attributes...", 1);
      for(int attr = 0; attr < d; attr++) {
        if(attrTypes[attr] == NUM_ATTR_HEADER) {
          // generate min. and max. values
          lowerBound[attr] = getRandomFloat(minNumVal, maxLBound);
          upperBound[attr] = getRandomFloat(minUBound, maxNumVal);
          // mean is decided to be the midpoint
          mean[attr] = (upperBound[attr] + lowerBound[attr]) / (float) 2;
          // sd is expressed as a percentage of the value range of the
          // attribute to be generated
          sd[attr] =
            ((upperBound[attr] - lowerBound[attr]) * (float) getRandomFloat(
              minSD, maxSD)) / (float) 100;
        }
      }
      println(System.out, " Done.", 1);
    }

    // Width of the largest attribute count, so the log labels line up; for example, d = 120 pads
    // each index to 3 characters.
    int digit = String.valueOf(d).length();
    for(int attr = 0; attr < d; attr++) {
      print(los, "Attribute "
        + Util.padLeft(attr + "", ' ', digit) + ": ", 1);
      if(attrTypes[attr] == CAT_ATTR_HEADER) {
        println(los, "categorical, " + noOfValues[attr]
          + " distinct values.", 1);
      } else {
        if(dist.equalsIgnoreCase(NOR_DIST)) {
          println(los, "numeric , mean=" + mean[attr] + ", SD=" + sd[attr],
            1);
        } else {
          println(los, "numeric, lower bound=" + lowerBound[attr]
            + ", upper bound=" + upperBound[attr], 1);
        }
      }
    }
    println(los, "", 1);

    // generate the no. of outliers
    int noOfOutliers = (N * outlierPercent) / 100;
    println(los, "Number of outliers: " + noOfOutliers, 1);

    // generate no. of pure noise attributes
    int noOfNoiseAttrs = getRandomInt(minNoiseAttr, maxNoiseAttr);
    println(los, "Number of pure noise attributes: "
      + noOfNoiseAttrs, 1);

    // determine the highly relevant attributes for each cluster
    print(System.out, "Determining the relevant attributes for each cluster...",
      1);
    int[] clusterAttrCnt = new int[k];
    for(int i = 0; i < k; i++) {
      clusterAttrCnt[i] = getRandomInt(minAttrPerCluster,maxAttrPerCluster);
    }
    int[][] clusterAttr = null;
    // Independent draws may give several clusters the same relevant attribute; each drawn array is
    // sorted, which the walks below rely on.
    if(!distributeRelAttrEvenly) {
    	clusterAttr = new int[k][];
    	for(int i = 0; i < k; i++) {
    		clusterAttr[i] =
    			drawDistinct(d - noOfNoiseAttrs,
    					clusterAttrCnt[i]);
    	}
    } else {
    	clusterAttr = drawEvenRelAttr(clusterAttrCnt, noOfNoiseAttrs);
    }
    println(System.out, " Done.", 1);

    print(System.out,
      "Determining the values, means and variances of relevant attributes...",
      1);
    int[][] clusterRelCatVal = new int[k][];
    float[][] clusterRelMean = new float[k][];
    float[][] clusterRelVar = new float[k][];

    for(int cluster = 0; cluster < k; cluster++) {
      clusterRelCatVal[cluster] = new int[clusterAttrCnt[cluster]];
      clusterRelMean[cluster] = new float[clusterAttrCnt[cluster]];
      clusterRelVar[cluster] = new float[clusterAttrCnt[cluster]];
      for(int i = 0; i < clusterAttrCnt[cluster]; i++) {
        int attr = clusterAttr[cluster][i];

        if(attrTypes[attr] == CAT_ATTR_HEADER) {
          // A categorical signature value is one code drawn uniformly from that attribute's codes.
          clusterRelCatVal[cluster][i] = rand.nextInt(noOfValues[attr]);
        } else {
          // The relevant mean is drawn uniformly within the attribute's own background range.
          clusterRelMean[cluster][i] =
            getRandomFloat(lowerBound[attr], upperBound[attr]);
          // Stored as a variance. Example: minrsd=10, maxrsd=20, range 50 gives [1, 4] * 50*50/100 =
          // [25, 100].
          clusterRelVar[cluster][i] =
            getRandomFloat(minRelSD
              * minRelSD / 100f, maxRelSD * maxRelSD / 100f)
              * (upperBound[attr] - lowerBound[attr])
              * (upperBound[attr] - lowerBound[attr]) / 100f;
        }
      }
    }
    println(System.out, " Done.", 1);

    // determine the no. of records that should be in each cluster
    print(System.out, "Determining the number of records for each cluster...",
      1);
    // Both bounds are floored, then widened just enough that allocate can reach N - noOfOutliers
    // within k*min..k*max.
    int minRecInCluster =
      Math.min(N * minRecPercentPerCluster / 100, (N - noOfOutliers) / k);
    // Example: N = 1000, op = 10, k = 4, minrp = 30 and maxrp = 40 give min = min(300, 225) = 225
    // and max = max(400, 225) = 400. allocate must then split 900 records into four sizes within
    // 225..400.
    int maxRecInCluster =
      Math.max(N * maxRecPercentPerCluster / 100, (N - noOfOutliers + k - 1) / k);
    int[] clusterSizes = null;
    clusterSizes =
      allocate(k, N - noOfOutliers, minRecInCluster,
        maxRecInCluster);
    println(System.out, " Done.", 1);
    println(los,
      "N.B. The (mean, variance) values for numeric attributes are expected values when there are infinite records, no missing values and all cluster members agree 100% on the relevant attributes. The actual values may deviate from them.",
      1);
    for(int cluster = 0; cluster < k; cluster++) {
      print(los, "Cluster " + cluster + ": " + clusterSizes[cluster]
        + " records and ", 1);
      println(los, clusterAttrCnt[cluster] + " relevant attributes", 1);
      print(los, "Relevant attributes: {", 1);
      // count walks the sorted relevant-attribute array in step with attr, so each attribute
      // prints "-", a signature code, or (mean, variance) in index order.
      int count = 0;
      for(int attr = 0; attr < d; attr++) {
        if(count >= clusterAttrCnt[cluster]
          || clusterAttr[cluster][count] != attr) {
          print(los, "-", 1);
        } else {
          if(attrTypes[attr] == CAT_ATTR_HEADER) {
            print(los, clusterRelCatVal[cluster][count] + "", 1);
          } else {
            print(los, "(" + clusterRelMean[cluster][count] + ", "
              + clusterRelVar[cluster][count] + ")", 1);
          }
          count++;
        }
        if(attr != (d - 1)) {
          print(los, ",\t", 1);
        } else {
          println(los, "}", 1);
        }
      }
    }

    print(System.out, "Generating records...", 1);

    // Generate the Header
    dos.print("HEADER"); // Leftmost cell
    for(int attr = 0; attr < d; attr++) {
      dos.print("\t"
        + ((attrTypes[attr] == CAT_ATTR_HEADER) ? CAT_ATTR_HEADER
          : NUM_ATTR_HEADER));
    }

    dos.print("\tClass");

    // One header row per cluster marking its relevant attributes
    for(int cluster = 0; cluster < k; cluster++) {
	    // Each flag row marks relevant attributes with 1 and the others with 0, matching them in
	    // order against the sorted array; these rows end with a trailing tab.
	    dos.println();
	    dos.print("c" + cluster + "\t");
      int count = 0;
        for(int attr = 0; attr < d; attr++) {
          if(count < clusterAttr[cluster].length &&
        		  clusterAttr[cluster][count] == attr) {
        	  dos.print("1\t");
        	  count++;
          } else {
        	  dos.print("0\t");
          }
        }        
    }

    // SEQ writes every record of cluster 0, then cluster 1 and so on, and all outliers last.
    if(mode.equals(SEQ_MODE)) {
      for(int cluster = 0; cluster < k; cluster++) {
        for(int record = 0; record < clusterSizes[cluster]; record++) {
        	/**
        	 * The newline comes before each record, so the file does not end with a newline.
        	 */
        	dos.println();
          // generate the cluster member record (with missing values in all
          // attributes if mvp > 0)
          genClusterRecord(dos, cluster, attrTypes,
            clusterAttr[cluster], noOfValues, clusterRelCatVal[cluster],
            lowerBound, upperBound, mean, sd, clusterRelMean[cluster],
            clusterRelVar[cluster]);
        }
      }
      for(int outlier = 0; outlier < noOfOutliers; outlier++) {
        dos.println();
        // generate outlier records (with missing values in all attributes if mvp
        // > 0)
        genOutlier(dos, attrTypes, noOfValues, lowerBound, upperBound, mean, sd);
      }
    } else {
      // Running totals of the cluster sizes: sizes {3, 5} give {3, 8}. A pointer below 3 selects
      // cluster 0, one from 3 to 7 selects cluster 1, and one from 8 to N-1 selects the outlier
      // region k.
      int[] accuPoint = new int[k];
      for(int cluster = 0; cluster < k; cluster++) {
        accuPoint[cluster] =
          ((cluster == 0) ? 0 : accuPoint[cluster - 1])
            + clusterSizes[cluster];
      }
      // remark the last point does not belong to any cluster (outliers)

      int[] cnt = new int[k + 1];

      for(int cluster = 0; cluster < k; cluster++) {
        cnt[cluster] = clusterSizes[cluster];
      }
      cnt[k] = noOfOutliers;

      // allocate makes the cluster sizes add up to N - noOfOutliers, so the remaining counts add
      // up to N and the loop stops once every region is used up.
      int toGo = N;

      while(toGo > 0) {
        // Rejection sampling: a draw that lands in a region already used up writes nothing and is
        // retried. Each record therefore comes from the non-empty regions in proportion to their
        // original sizes.
        int pointer = rand.nextInt(N);
        int region = k;
        for(int cluster = 0; cluster < k; cluster++) {
          if(pointer < accuPoint[cluster]) {
            region = cluster;
            break;
          }
        }
        if(cnt[region] > 0) {
          dos.println();
          if(region != k) {
            // generate the cluster member record (with missing values in all
            // attributes if mvp > 0)
            genClusterRecord(dos, region, attrTypes, clusterAttr[region],
              noOfValues, clusterRelCatVal[region], lowerBound, upperBound,
              mean, sd, clusterRelMean[region], clusterRelVar[region]);
          } else {
            // generate outlier records (with missing values in all attributes
            // if mvp > 0)
            genOutlier(dos, attrTypes, noOfValues, lowerBound, upperBound, mean,
              sd);
          }

          cnt[region]--;
          toGo--;
        }
      }
    }

    println(System.out, " Done.", 1);

    java.util.Date endTime = new java.util.Date();
    println(msgOsList, "", 1);
    println(System.out, "Generation completed.", 1);
    println(msgOsList, "End time: " + endTime, 1);
    println(msgOsList, "Elapsed time: "
      + floatFormat.format((endTime.getTime() - startTime.getTime()) / 1000.0)
      + " seconds.", 1);

    // Closing flushes the buffered streams; on this normal path main does not call finalize.
    dos.close();
    los.close();
  }

  /**
   * main also calls this directly after a failure. Each call sits in its own try, so a stream gen
   * never opened (still null) or one already closed does not stop the others from being flushed
   * and closed.
   */
  public void finalize() {
    try {
      dos.flush();
    } catch (Exception ex) {
    }
    try {
      dos.close();
    } catch (Exception ex) {
    }
    try {
      los.flush();
    } catch (Exception ex) {
    }
    try {
      los.close();
    } catch (Exception ex) {
    }
  }

  /**
   * Draws part sizes within [min, max] and then keeps moving one random slot toward the target
   * sum, clamping it to the bounds. The loop can only finish when total lies within
   * part*min..part*max.
   */
  private int[] allocate(int part, int total, int min, int max) {
    int[] num = new int[part];
    int sum = 0;
    for(int i = 0; i < part; i++) {
      num[i] = getRandomInt(min, max);
      sum += num[i];
    }

    while(sum != total) {
      int residual = Math.abs(total - sum);
      int index = rand.nextInt(part);
      // The step size is the whole gap when the gap is under 10, and otherwise a random amount in
      // [0, residual); a step of 0 makes no progress that round.
      int env = residual < 10 ? residual : rand.nextInt(residual);
      // (total - sum) / residual is exactly +1 or -1, so change carries the direction. For
      // example, total 100 and sum 112 give residual 12 and a change of -env with env in 0..11.
      int change = (total - sum) / residual * env;

      if(num[index] + change < min) {
        change = min - num[index];
      }
      if(num[index] + change > max) {
        change = max - num[index];
      }
      num[index] += change;
      sum += change;
    }
    return num;
  }

  /**
   * Picks a random index and, if it is taken, moves up to the next free one, wrapping around. size
   * must not exceed ceiling, or no free index is ever found. The sorted result lets callers match
   * it against ascending attribute indexes.
   */
  private int[] drawDistinct(int ceiling, int size) {
    BitSet bs = new BitSet(ceiling);
    int[] result = new int[size];
    for(int i = 0; i < size; i++) {
      int index = rand.nextInt(ceiling);
      while(bs.get(index)) {
        index = (index + 1) % ceiling;
      }
      result[i] = index;
      bs.set(index);
    }
    Arrays.sort(result);
    return result;
  }

  /**
   * relAttr must be sorted: pointer walks it alongside attr, and done walks the sorted
   * agreedAttrs. agreedAttrs holds positions within relAttr, not attribute indexes.
   */
  private void genClusterRecord(PrintStream os, int clusterNo,
    char[] types, int[] relAttr, int[] noOfValues,
    int[] relCatVal, float[] lowerBound, float[] upperBound,
    float[] mean, float[] sd, float[] relMean, float[] relVar) {

    // determine the number of attributes for which the record will agree with
    // others
    int noOfAgreedAttrs =
      getRandomInt(minAttrPerRecord * relAttr.length / 100,
        relAttr.length);
    int[] agreedAttrs = drawDistinct(relAttr.length, noOfAgreedAttrs);

    // Normal Class
    StringBuffer rec = new StringBuffer("");
    int pointer = 0;
    int done = 0;
    // The leading tab leaves the first column empty, lining the values up under the header's
    // attribute columns.
    rec.append("\t");
    for(int attr = 0; attr < d; attr++) {
      // A missing value still moves pointer and done past this attribute if it is relevant,
      // keeping both walks aligned for the attributes after it.
      if(missValPercent != 0 && rand.nextInt(100) < missValPercent) {
        rec.append("?");
        if(pointer < relAttr.length && relAttr[pointer] == attr) {
          if(done < agreedAttrs.length && agreedAttrs[done] == pointer) {
            done++;
          }
          pointer++;
        }
      } else {
        if(types[attr] == CAT_ATTR_HEADER) {
          if(pointer < relAttr.length) {
            if(relAttr[pointer] == attr) {
              if(done < agreedAttrs.length && agreedAttrs[done] == pointer) {
                // Agreed attribute: signature value will appear
                int agreedPercent =
                  getRandomInt(minAgreedPercent, maxAgreedPercent);
                // The agreement percentage is drawn again for each attribute of each record; with
                // agreedPercent = 70, draws 70..99 give a random value, so about 30% of agreed
                // values are not the signature.
                if(rand.nextInt(100) >= agreedPercent) {
                  rec.append(rand.nextInt(noOfValues[attr]));
                } else {
                  rec.append(relCatVal[pointer]);
                }
                done++;
              } else { // Relevant but disagreed attribute: random value will
                // appear
                rec.append(rand.nextInt(noOfValues[attr]));
              }
              pointer++;
            } else { // Irrelevant attribute: background value will appear
              rec.append(rand.nextInt(noOfValues[attr]));
            }
          } else {
            // Past the last relevant attribute, every remaining attribute gets background values.
            rec.append(rand.nextInt(noOfValues[attr]));
          }
        } else {
          if(pointer < relAttr.length) {
            if(relAttr[pointer] == attr) {
              if(done < agreedAttrs.length && agreedAttrs[done] == pointer) {
                // Agreed attribute: signature value will appear
                int agreedPercent =
                  getRandomInt(minAgreedPercent, maxAgreedPercent);
                if(rand.nextInt(100) >= agreedPercent) {
                  rec.append(getBackground(lowerBound[attr], upperBound[attr],
                    mean[attr], sd[attr]));
                } else {
                  // relVar holds a variance, so its square root is the standard deviation that
                  // scales the Gaussian draw.
                  float rx = relMean[pointer];
                  float ry = relVar[pointer];
                  float a = (float) (rx + rand.nextGaussian() * Math.pow(ry, 0.5));
                  rec.append(a);
                }
                done++;
              } else { // Relevant but disagreed attribute: random value will
                // appear
                rec.append(getBackground(lowerBound[attr], upperBound[attr],
                  mean[attr], sd[attr]));
              }
              pointer++;
            } else { // Irrelevant attribute: background value will appear
              rec.append(getBackground(lowerBound[attr], upperBound[attr],
                mean[attr], sd[attr]));
            }
          } else {
            rec.append(getBackground(lowerBound[attr], upperBound[attr],
              mean[attr], sd[attr]));
          }
        }
      }
      rec.append("\t");
    }

    // The cluster label fills the last column, under the header's Class column.
    rec.append("c" + clusterNo);

    os.print(rec.toString());
  }

  /**
   * Uses the same row layout as a cluster record but with background values only, and labels the
   * row "o".
   */
  private void genOutlier(PrintStream os, char[] types,
    int[] noOfValues, float[] lowerBound, float[] upperBound,
    float[] mean, float[] sd) {
    StringBuffer rec = new StringBuffer("");
    rec.append("\t");

    for(int attr = 0; attr < d; attr++) {
      if(missValPercent != 0 && rand.nextInt(100) < missValPercent) {
        rec.append("?");
      } else {
        if(types[attr] == CAT_ATTR_HEADER) {
          rec.append(rand.nextInt(noOfValues[attr]));
        } else {
          rec.append(getBackground(lowerBound[attr], upperBound[attr],
            mean[attr], sd[attr]));
        }
      }
      rec.append("\t");
    }
    rec.append("o");
    os.print(rec.toString());
  }

  /**
   * A normal draw is not clipped to the attribute's bounds. A uniform draw lands on one of
   * 1,000,001 evenly spaced points from lower to upper, both ends included.
   */
  private float getBackground(float lower, float upper, float mean,
    float sd) {
    if(lower > upper) {
      throw new RuntimeException("Lower bound is larger than upper bound.");
    }
    if(dist.equalsIgnoreCase(NOR_DIST)) {
      return (float) (rand.nextGaussian() * sd + mean);
    } else {
      int divider = 1000000;
      return (float) (lower
        + (double) (upper - lower) * rand.nextInt(divider + 1) / divider);
    }
  }

  /**
   * Both ends are included: lower 3, upper 5 draws from 3 + nextInt(3), giving 3, 4 or 5.
   */
  private int getRandomInt(int lower, int upper) {
    if(lower > upper) {
      throw new RuntimeException("Lower bound is larger than upper bound.");
    } else if(lower == upper) {
      return lower;
    } else {
      return lower + rand.nextInt(upper - lower + 1);
    }
  }

  /**
   * Both ends are included, on a grid of a million steps computed in double. For example, lower 0
   * and upper 2 with a draw of 500000 gives 1.0.
   */
  private float getRandomFloat(float lower, float upper) {
    if(lower > upper) {
      throw new RuntimeException("Lower bound is larger than upper bound.");
    } else if(lower == upper) {
      return lower;
    } else {
      int divider = 1000000;
      return (float) (lower
        + (double) (upper - lower) * rand.nextInt(divider + 1) / divider);
    }
  }

  // find a set of distinct relevant attributes for each cluster that is more
  // "even"
  private int[][] drawEvenRelAttr(int[] ca, int na) {
	    // adding random relevant dimensions for each cluster
	    HashSet[] cad = new HashSet[k];
	    int cadCur = 0;
	    for(int c = 0; c < k; c++) {
	    	cad[c] = new HashSet(ca[c]);
	      for(int i = 0; i < ca[c]; i++) {
	    	  cad[c].add(new Integer(cadCur));
	    	  cadCur = (cadCur + 1) % (dc + dn - na);
	      }
	    }
	    
	    Object sd = null;
	    Object rd = null;
		// Up to 1000 random swap attempts trade one member between two different clusters. The
		// check skips a swap that would put a duplicate into either set, so every set keeps
		// exactly ca[c] members.
		for(int i = 0; i < 1000; i++) {
			int r1 = getRandomInt(0, k - 1);
		    int r2 = getRandomInt(0, k - 1);
			if(r1 != r2) {
				int rd1 = getRandomInt(0, ca[r1] - 1);
				Iterator it = cad[r1].iterator();
				// Steps through the set to its rd1-th element in HashSet iteration order to choose
				// the member to trade.
				for(int ite = 0; ite <= rd1; ite++) {
					sd = it.next();
				}
				int rd2 = getRandomInt(0, ca[r2] - 1);
				it = cad[r2].iterator();
				for(int ite = 0; ite <= rd2; ite++) {
					rd = it.next();
				}
				
				if(!(cad[r2].contains(sd) || cad[r1].contains(rd))) {					
			    	cad[r1].remove(sd);
			    	cad[r1].add(rd);
			    	cad[r2].remove(rd);
			    	cad[r2].add(sd);
		    	}
			}
		}
		
		int[][] ret = new int[k][];
		// Copies each set into a sorted array, because gen and genClusterRecord walk relevant
		// attributes in ascending order.
		for(int c = 0; c < k; c++) {
		      ret[c] = new int[ca[c]];
		      Iterator it = cad[c].iterator();
		      int count = 0;
		      while(it.hasNext()) {
		    	  ret[c][count++] = ((Integer)it.next()).intValue();
		      }
		      Arrays.sort(ret[c]);
		}
	  
	  return ret;
  }

  /**
   * Prints the optional message and the list of settings to stderr, then ends the process with
   * status -1, so callers never continue after it.
   */
  private void printUsageAndExit(String msg) {
    if(msg != null && msg.length() > 0) {
      System.err.println("Error: " + msg);
    }
    System.err.println("Usage: java clustering.algorithm.HARPDataGen");
    System.err.println("\tdata=<data file path>");
    System.err.println("\tmode=<data file mode>");
    System.err.println("\tlog=<log file path>");
    System.err.println("\tN=<dataset size>");
    System.err.println("\tdc=<no. of categorical dimensions>");
    System.err.println("\tdn=<no. of numeric dimensions>");
    System.err.println("\tk=<no. of clusters>");
    System.err.println("\tminna=<min. no. of pure noise attributes>");
    System.err.println("\tmaxna=<max. no. of pure noise attributes>");
    System.err.println("\tmina=<min. no. of relevant attr. per cluster>");
    System.err.println("\tmaxa=<max. no. of relevant attr. per cluster>");
    System.err.println("\tdrae=<whether to distribute the relevant attrs. evenly: true | false>");
    System.err
      .println("\tminapr=<min. % of agreed relevant attrs. per rec.>");
    System.err
      .println("\tminap=<min. % of agreed relevant attrs. that take a signature value>");
    System.err
      .println("\tmaxap=<max. % of agreed relevant attrs. that take a signature value>");
    System.err.println("\tminrp=<min. % of rec. per cluster>");
    System.err.println("\tmaxrp=<max. % of rec. per cluster>");
    System.err.println("\top=<percent. of outliers>");
    System.err.println("\tmvp=<percent. of missing values>");
    System.err.println("");
    System.err.println("\t(Parameters for categorical attributes:)");
    System.err.println("\tmincv=<min. no. of values per attr>");
    System.err.println("\tmaxcv=<max. no. of values per attribute>");
    System.err.println("");
    System.err.println("\t(Parameters for numeric attributes:)");
    System.err
      .println("\tdist=<dist. of background values (NORMAL|UNIFORM)");
    System.err.println("\tminnv=<abs. min. attr. value>");
    System.err.println("\tmaxnv=<abs. max. attr. value>");
    System.err.println("\tmaxlb=<max. lower bound of attr. value>");
    System.err.println("\tminub=<min. upper bound of attr. value>");
    System.err.println("\tminsd=<min. SD of an attr (% of the value range).>");
    System.err.println("\tmaxsd=<max. SD of an attr (% of the value range).>");
    System.err
      .println("\tminrsd=<min. SD of a relevant attr (% of the value range).>");
    System.err
      .println("\tmaxrsd=<max. SD of a relevant attr (% of the value range).>");

    System.exit(-1);
  }
}
