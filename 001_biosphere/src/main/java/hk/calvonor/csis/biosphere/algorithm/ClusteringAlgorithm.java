/*
 * Provides the shared run harness for clustering algorithms. A subclass calls init to load
 * configuration, create the dataset reader, open the result file and the appended global log, and
 * build any reporters by reflection, then calls preStart to read every record and write the
 * header. Each round is wrapped by preStartRound and postStartRound around the subclass's
 * startRound. postStart then summarises all rounds, feeds the reporters and the global log, closes
 * the streams through finalize and can serialise the result array. Because the output streams are
 * opened in init and closed in finalize, the calls must follow that order.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporter;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultReporterInstantiationException;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.IllegalConfigurationException;
import hk.calvonor.csis.biosphere.config.MissingConfigurationException;
import hk.calvonor.csis.biosphere.data.ClassStatistics;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.ClusterRecordIDComparator;
import hk.calvonor.csis.biosphere.data.ClusterRecordInputOrderComparator;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.data.RecordIDComparator;
import hk.calvonor.csis.biosphere.data.RecordInputOrderComparator;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReaderInstantiationException;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScoreInstantiationException;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;
import java.util.StringTokenizer;

/**
 * Subclasses supply start and startRound. The protected fields are the state that init, preStart
 * and the round hooks fill in and read back; clusterList and outlierList start null and are left
 * for the subclass to assign before orderResults.
 */
public abstract class ClusteringAlgorithm {
    
    // Special values for recOrder
    public static final char ALGO_ORDER = 'A';
    /**
     * Orders records by record ID through RecordIDComparator when orderResults runs.
     */
    public static final char ORIG_ORDER = 'O';
    /**
     * Orders records by the data file column named in recOrderCol, which init then requires.
     */
    public static final char FILE_ORDER = 'F';
    
    /* Configuration */
    protected ConfigurationReader configReader = null;
    
    // Record order.  Default to ALGO_ORDER, the algorithm-specific order.
    protected char recOrder = '?';
    
    // Record order column in the data file.
    // Only becomes valid when recOrder == FILE_ORDER. 
    protected String recOrderCol = null;

    /* Files */
    // Data file
    protected File dataFile = null;
    
    // Result file
    protected File resultFile = null;
    
    // Output file that stores the ClusteringResult objects. 
    // If the user does not specify its value then no file is written. 
    protected File resultObjFile = null;
    
    /**
     * Tab-separated summary log whose location comes from Util; init opens it in append mode, so
     * each run adds one row after those of earlier runs.
     */
    protected File globalLogFile = null;

    /* Streams */
    // Result writer
    protected PrintStream fos = null;
    
    // Output streams
    protected PrintStream[] osList;

    // Global result log output stream
    protected PrintStream glos = null;

    /* Data */
    // Dataset reader
    protected DatasetReader dataReader = null;

    // Dataset info
    protected DatasetInfo dataInfo = null;

    // A list of records read from the data file
    protected ArrayList recordList = null;
    
    // A list of clusters formed
    protected ArrayList clusterList = null;
    
    // A list of outliers
    protected ArrayList outlierList = null;

    // For output formatting
    protected DecimalFormat floatFormat = null;

    // Resultant ClusteringResultReporter    
    protected ClusteringResultReporter[] reporters = null;
    /**
     * Parallel to reporters: entry i is the file and the stream given to reporter i, and finalize
     * flushes and closes every stream.
     */
    protected File[] reporterFiles = null;
    protected PrintStream[] reporterOuts = null;

    // Timestamps
    protected Date overallStartTime = null,
                   overallEndTime = null,
                   roundStartTime = null,
                   roundEndTime = null;

    // The list of ClusteringAlgorithmParamMetaData for the ClusteringAlgorithm
    protected static final String SIM_CONFIG = "sim";
    /**
     * Static, so every subclass shares this one list; getParamMetaDataList hands out copies, so
     * callers cannot change it.
     */
    protected static ArrayList paramMetaDataList = null;
    
    // The ClusteringAlgorithmMetaData object for the ClusteringAlgorithm
    protected static ClusteringAlgorithmMetaData algoMetaData = null;
    
    static {
        // Built once at class load, in the order getUsage prints the parameters when given this
        // list.
        paramMetaDataList = new ArrayList();
        
        // data
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "data",
                String.class.getName(),
                true,
                false,
                "data file path"));
                
        // dataReader
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "dataReader",
                String.class.getName(),
                true,
                false,
                "dataset reader class name"));
            
        // result
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "result",
                String.class.getName(),
                true,
                false,
                "result file path"));
            
        // config
        paramMetaDataList.add(
            new ClusteringAlgorithmParamMetaData(
                "config",
                String.class.getName(),
                false,
                false,
                "config file"));
            
        // recOrder
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
            "recOrder",
            String.class.getName(),
            false,
            true,
            "record ordering: {'A':algorithm specific | 'F':specified in data file | 'O':original (deafult)}"));
            
        // recOrderCol
        paramMetaDataList.add(new ClusteringAlgorithmParamMetaData(
            "recOrderCol",
            String.class.getName(),
            false,
            true,
            "data file column that specifies the record order (mandatory when recOrder=='F')"));
        
        // The parameter array is a snapshot taken by toArray, so entries added to
        // paramMetaDataList afterwards do not appear in algoMetaData.
        algoMetaData = new ClusteringAlgorithmMetaData(
            ClusteringAlgorithm.class.getName(),
            "The abstract parent class of all clustering algorithms",
            "",
            false,
            true,
            false,
            (ClusteringAlgorithmParamMetaData[])paramMetaDataList.toArray(new ClusteringAlgorithmParamMetaData[0])
        );
    }
    
    /**
     * Initializes the ClusteringAlgorithm object with the config reader.
     *
     * @param configReader The configuration reader contains all the configurations
     *     for this ClusteringAlgorithm.
     */
    protected void init(ConfigurationReader configReader)
        throws ClusteringResultReporterInstantiationException, DatasetReaderInstantiationException, IOException {
        
        // The reader is stored first because registerDataset and every later lookup go through it.
        // registerDataset must run before the reporters are built, since their constructors
        // receive this.dataInfo, which registerDataset sets.
        this.configReader = configReader;

        // Registers the dataset.
        registerDataset();
    
        // data, dataReader and result are requested with true. The optional keys below pass false,
        // and the null checks that follow treat a null answer as not configured.
        this.resultFile = new File(this.configReader.getStringConfig("result", true));
        
        // Result object file
        String resultObjPath = this.configReader.getStringConfig("resultObj", false);
        // When resultObj is absent, resultObjFile stays null and postStart writes no serialised
        // result.
        if (resultObjPath != null) {
            this.resultObjFile = new File(resultObjPath);
        }
        
        // Record ordering
        String tmpRecOrder = this.configReader.getStringConfig("recOrder", false);
        // Without recOrder, the else branch picks ALGO_ORDER, so orderResults keeps the subclass's
        // own ordering.
        if (tmpRecOrder != null) {
            // Accepts exactly one character among A, F and O: "F" passes, while "f" or "FO" is
            // rejected.
            if ((tmpRecOrder.length() != 1)
                || (tmpRecOrder.charAt(0) != ALGO_ORDER
                    && tmpRecOrder.charAt(0) != FILE_ORDER
                    && tmpRecOrder.charAt(0) != ORIG_ORDER)) {
                
                // Thrown before the result file is opened for writing, so an invalid recOrder
                // creates no result file.
                throw new IllegalConfigurationException("Invalid record ordering method: " + tmpRecOrder);
            }
            
            this.recOrder = tmpRecOrder.charAt(0);
            
            // recOrderCol is read only for F and stays null for A and O; orderResults uses it only
            // in the F branch.
            if (this.recOrder == FILE_ORDER) {
                // Column is specified in the data file
                this.recOrderCol = this.configReader.getStringConfig("recOrderCol", true);
            }
        }
        else {
            // Use the algorithm-specific ordering as the default.
            this.recOrder = ALGO_ORDER;
        }
        
        /* Prepares outputs */
        this.globalLogFile = Util.getGlobalLogFile();
        // Opens the result file without the append flag, so a rerun with the same result path
        // replaces the earlier contents.
        this.fos = new PrintStream(
            new BufferedOutputStream(
                new FileOutputStream(this.resultFile), Util.getOutBufSize()));
        // osList lets one Util call reach both the console and the result file; finalize closes
        // fos but never System.out.
        this.osList = new PrintStream[]{System.out, this.fos};
        
        // Existence is checked before opening, because opening in append mode creates the file.
        // Only a new log gets the header row, whose 17 tab-separated columns follow the order
        // logGlobal writes.
        if (this.globalLogFile.exists()) {
            this.glos = new PrintStream(
                new BufferedOutputStream(
                    new FileOutputStream(this.globalLogFile, true), Util.getOutBufSize()));
        }
        else {
            // The new file gets the header row immediately after it is opened, before any data row
            // can be appended.
            this.glos = new PrintStream(
                new BufferedOutputStream(
                    new FileOutputStream(this.globalLogFile, true), Util.getOutBufSize()));
            
            Util.println(
                this.glos,
                "Start Time\t" +
                "Exec. Time (ms)\t" +
                "Result File\t" +
                "Clusters Formed (top rank)\t" +
                "Outlier (top rank)\t" +
                "Accuracy (top rank)\t" +
                "Adjusted Rand Index (top rank)\t" +
                "Clustering score (top rank)\t" +
                "Clusters formed (average)\t" +
                "Outlier (average)\t" +
                "Accuracy (average)\t" +
                "Adjusted Rand Index (average)\t" +
                "Clustering score (average)\t" +
                "Accuracy (best)\t" +
                "Adjusted Rand Index (best)\t" +
                "Clustering score (best)\t" +
                "All Parameters",
                1);
        }

        // Prepares the clustering result reporters.
        String strReporters = this.configReader.getStringConfig(
            "reporters", false);
        // An absent or empty reporters value leaves reporters, reporterFiles and reporterOuts
        // null, which finalize, preStart and both post hooks check for.
        if (strReporters != null && strReporters.length() != 0) {
            // StringTokenizer skips empty tokens, so "a,,b" yields two reporters. Spaces are kept,
            // so "a, b" asks Class.forName for " b".
            StringTokenizer stTmp = new StringTokenizer(strReporters, ",");
            this.reporters = new ClusteringResultReporter[stTmp.countTokens()];
            this.reporterFiles = new File[this.reporters.length];
            this.reporterOuts = new PrintStream[this.reporters.length];
            for (int i = 0; i < this.reporters.length; i++) {
                String reporterName = stTmp.nextToken();
                try {
                    Class c = Class.forName(reporterName);
                    // Each reporter writes beside the result file: with a result path run1.txt and
                    // reporter class pkg.Rep, the file is the absolute path of run1.txt followed
                    // by -pkg.Rep.
                    this.reporterFiles[i] = new File(
                        this.resultFile.getAbsolutePath() + "-" + c.getName());
                    this.reporterOuts[i] = new PrintStream(
                        new BufferedOutputStream(
                            new FileOutputStream(this.reporterFiles[i]),
                            Util.getOutBufSize()));
                    // A reporter class needs a public constructor taking exactly
                    // (ClusteringAlgorithm, DatasetInfo, ConfigurationReader, PrintStream). It
                    // receives this object before any record has been read.
                    this.reporters[i] = (ClusteringResultReporter)
                                        c.getConstructor(new Class[]{
                            ClusteringAlgorithm.class,
                            DatasetInfo.class,
                            ConfigurationReader.class,
                            PrintStream.class}).newInstance(new Object[]{
                            this,
                            this.dataInfo,
                            this.configReader,
                            this.reporterOuts[i]});
                }
                catch (Exception e) {
                    // Any failure aborts init, whether in the class lookup, opening the file or
                    // the constructor. Streams already opened for earlier reporters stay in
                    // reporterOuts for finalize to close.
                    throw new ClusteringResultReporterInstantiationException(
                        "Cannot instantiate the class [" +
                        reporterName + "].", e);
                }
            }
        }
    }

    /**
     * Registers the dataset.
     *
     * @throws DatasetReaderInstantiationException if fails to instantiate the dataset reader.
     * @throws IOException if I/O error occurs.
     */
    protected void registerDataset()
        throws DatasetReaderInstantiationException, IOException {

        // data
        this.dataFile = new File(this.configReader.getStringConfig("data", true));
        // The checks run from most to least basic, so a missing path reports not found rather than
        // not a file or not readable.
        if (!this.dataFile.exists()) {
            throw new IllegalConfigurationException("data file [" +
                this.dataFile.getAbsolutePath() + "] not found.");
        }
        else if (!this.dataFile.isFile()) {
            throw new IllegalConfigurationException("data file path [" +
                this.dataFile.getAbsolutePath() + "] is not a valid file.");
        }
        else if (!this.dataFile.canRead()) {
            throw new IllegalConfigurationException(
                "cannot read from data file [" + this.dataFile.getAbsolutePath() + "].");
        }

        // data reader
        String dataReaderName = this.configReader.getStringConfig("dataReader", true);
        try {
            // The reader class needs a public constructor taking a single File. Lookup errors,
            // reflection errors and exceptions from the constructor are all wrapped in
            // DatasetReaderInstantiationException.
            Class c = Class.forName(dataReaderName);
            this.dataReader = (DatasetReader)c.getConstructor(
                new Class[]{File.class}).newInstance(new Object[]{this.dataFile});
        }
        catch (Exception e) {
            throw new DatasetReaderInstantiationException(
                "Cannot instantiate the class [" + dataReaderName + "].", e);
        }
    
        // dataInfo is taken before any record is read and is then shared with the reporters, the
        // summaries and the similarity score.
        this.dataInfo = this.dataReader.getDatasetInfo();
    }
    
    /**
     * Closes all resources used by the ClusteringAlgorithm.
     */
    public void finalize() {
        // Each flush and close has its own try block, so one failure does not stop the rest from
        // being released. That includes a NullPointerException when init never opened a stream. As
        // a public override of Object.finalize this may also be run by the garbage collector,
        // besides the direct calls from postStart and finalize(Throwable).
        try {
            this.fos.flush();
        }
        catch (Exception e) {
            // Ignore.
        }
        
        try {
            this.fos.close();
        }
        catch (Exception e) {
            // Ignore.
        }
        
        try {
            this.glos.flush();
        }
        catch (Exception e) {
            // Ignore.
        }
        
        try {
            this.glos.close();
        }
        catch (Exception e) {
            // Ignore.
        }
        
        try {
            // preStart has already closed the reader; it is closed again here for runs that never
            // reached preStart, and any exception is ignored.
            this.dataReader.close();
        }
        catch (Exception e) {
            // Ignore.
        }

        // reporterOuts is null when no reporters were configured. Entries left null by a failed
        // init throw inside the try block and are skipped.
        if (this.reporterOuts != null) {
            for (int i = 0; i < this.reporterOuts.length; i++) {
                try {
                    this.reporterOuts[i].flush();
                }
                catch (Exception e) {
                    // Ignore.
                }
                
                try {
                    this.reporterOuts[i].close();
                }
                catch (Exception e) {
                    // Ignore.
                }
            }
        }
    }

    /**
     * Closes all resources used by the ClusteringAlgorithm, and writes error
     * message to the output file.
     */
    public void finalize(Throwable e) {
        try {
            // The stack trace goes into the result file before the streams are closed, so it is
            // flushed together with the rest of the output.
            e.printStackTrace(this.fos);
        }
        catch (Exception ex) {
            // Ignore.
        }

        // Closing still happens if printing the trace failed, because that failure is caught
        // above.
        finalize();
    }
    
    /**
     * Runs the clustering algorithm with the specified input parameters.
     *
     * @return the result of the clustering process.
     * @exception IOException if I/O errors occur.
     * @exception ClusteringResultReporterInstantiationException
     *     if ClusteringResultReporterInstantiationException occurs.
     * @exception SimilarityScoreInstantiationException
     *     if SimilarityScoreInstantiationException occurs.
     */
    public abstract ClusteringResult start()
        throws IOException, ClusteringResultReporterInstantiationException,
               DatasetReaderInstantiationException, SimilarityScoreInstantiationException;
    
    /**
     * Gets the meta data of this algorithm.
     *
     * @return the <code>ClusteringAlgorithmMetaData</code> object.
     */
    public static ClusteringAlgorithmMetaData getAlgoMetaData() {
        // Static, so a call through ClusteringAlgorithm returns the metadata built in the static
        // block.
        return algoMetaData;
    }

    /**
     * Gets the list of <code>ClusteringAlgorithmParamMetaData</code> objects,
     * representing the algorithm-specific parameters of the clustering algorithm.
     *
     * @return A list of <code>ClusteringAlgorithmParamMetaData</code> objects.
     */
    public static List getParamMetaDataList() {
        // ArrayList.clone is shallow: the caller gets its own list that it may extend, but the
        // metadata objects themselves are shared.
        return (List)paramMetaDataList.clone();
    }

    /**
     * Gets the full class name of the default similarity scoring function
     * this algorithm uses.
     *
     * @return the full class name of the default similarity scoring function
     *     this algorithm uses.
     */
    public static String getDefaultSimScoreName() {
        // Static methods are hidden, not overridden, so
        // ClusteringAlgorithm.getDefaultSimScoreName() always returns null; a subclass must be
        // named to reach its own version.
        return null;
    }

    /**
     * A utility method to instantiate a SimilarityScore.
     *
     * @param configReader the ConfigurationReader object.
     * @param mandatory whether the SimilarityScore is mandatory.
     * @param defaultSimClassName the default SimilarityScore class name.
     *     null means no default.
     * @return a SimilarityScore object if exists, null if no SimilarityScore
     *     is specified and the SimilarityScore is not mandatory.
     * @throws SimilarityScoreInstantiationException if fails to instantiate the
     *     SimilarityScore.
     * @throws MissingConfigurationException if the specification of SimilarityScore
     *     is missing.
     */
    public static SimilarityScore getSimScore(
        ConfigurationReader configReader, DatasetInfo datasetInfo,
        boolean mandatory, String defaultSimClassName)
        throws MissingConfigurationException, SimilarityScoreInstantiationException {

        SimilarityScore simScore = null;
        String simScoreName = null;

        // Looks for SimilarityScore if it is needed.
        simScoreName = configReader.getStringConfig(
            ClusteringAlgorithm.SIM_CONFIG, false);
        // Resolution order: the sim setting wins, then defaultSimClassName. mandatory matters only
        // when both are absent; it throws when true and returns null when false.
        if (simScoreName == null) {
            // Not specified.
            if (defaultSimClassName == null) {
                // Missing the mandatory SimilarityScore.
                if (mandatory) {
                    throw new MissingConfigurationException(
                        "The mandatory configuration [" +
                        ClusteringAlgorithm.SIM_CONFIG + "] is missing.");
                }
                else {
                    return null;
                }
            }
            else {
                simScoreName = defaultSimClassName;
            }
        }

        // Instantiates the SimilarityScore.
        try {
            // The class must offer a public constructor taking one DatasetInfo. The error message
            // names the resolved class, which may be the default rather than a configured value.
            Class c = Class.forName(simScoreName);
            simScore = (SimilarityScore)c.getConstructor(
                new Class[]{DatasetInfo.class}).newInstance(
                new Object[]{datasetInfo});

            return simScore;
        }
        catch (Exception e) {
            throw new SimilarityScoreInstantiationException(
                "Cannot instantiate similarity score class " + simScoreName + ".", e);
        }
    }

    /**
     * Initiates the data structure.
     *
     * @throws IOException if I/O error occurs.
     */
    protected void preStart() throws IOException {
        
        // Five fixed fraction digits, so 0.5 prints as 0.50000 and 1/3 as 0.33333, with separators
        // that follow the default locale. postStart and both round hooks use this format, so
        // preStart must run before them.
        this.floatFormat = new DecimalFormat();
        this.floatFormat.setMaximumFractionDigits(5);
        this.floatFormat.setMinimumFractionDigits(5);
        
        // Reads the records into a local list.
        this.recordList = new ArrayList();
        // Reads until readRecord returns null, holding every record in memory in recordList.
        Record record = this.dataReader.readRecord();
        while (record != null) {
            this.recordList.add(record);
            record = this.dataReader.readRecord();
        }
        // The reader is closed as soon as reading ends; finalize closes it again and ignores any
        // exception.
        this.dataReader.close();
        
        /* Outputs information and results */
        // Writes basic information to the data output file.
        Util.println(this.fos, "[0. Basic information]",
            1);
        Util.println(this.fos, "==================================================",
            1);
        // Only the algorithm name goes to both console and file. The dataset details are written
        // twice: briefly to the console at level 1, and to the file at the current message level.
        Util.println(osList, "Clustering algorithm: " + this.getClass().getName(),
            1);
        Util.println(this.fos, "Dataset information:",
            1);
        Util.println(System.out, this.dataInfo.toString(1),
            1);
        Util.println(this.fos, this.dataInfo.toString(Util.getCurrMsgLevel()),
            1);
        if (this.resultObjFile != null) {
            Util.println(this.fos, "Result object file: " + this.resultObjFile.getAbsolutePath(),
                1);
        }
        // Lists the reporter classes in the order the post hooks will call them.
        if (this.reporters != null && this.reporters.length != 0) {
            Util.println(this.fos, "Reporters:",
                1);
            for (int i = 0; i < this.reporters.length; i++){
                Util.println(this.fos, this.reporters[i].getClass().getName(),
                    1);
            }
        }
        // overallStartTime must be set here, because logGlobal and postStart subtract it and would
        // fail on null if preStart were skipped.
        this.overallStartTime = new Date();
        Util.println(this.fos, "Overall start time: " + this.overallStartTime,
            1);
        
        Util.println(this.fos, "",
            1);
        // Flushed so the header reaches the file even if a later round fails.
        this.fos.flush();
    }

    /**
     * Outputs clustering results after clustering rounds finish.
     *
     * @param resultList the ClusteringResult objects resulted from the clustering rounds.
     * @throws IOException if I/O error occurs.
     */
    protected void postStart(ClusteringResult[] resultList) throws IOException {
        // resultList must hold at least one result: the averages divide by its length and
        // logGlobal reads element 0.
        ClusteringResult result = null;
        ClusteringResultInfo resultInfo = null;

        /* Overall results */
        Util.println(this.fos, "[2. Overall result]",
            1);
        Util.println(this.fos, "==================================================",
            1);
        Util.println(this.fos, "Clustering results:",
            1);
        // Per-metric sums over all rounds; after the loop, each sum is divided by the number of
        // results to give the average.
        double minScore = 0, avgScore = 0, score = 0;
        float minCluster = 0, avgCluster = 0, cluster = 0;
        float minError = 0, avgError = 0, error = 0;
        float minOutlier = 0, avgOutlier = 0, avgOutlierRatio = 0, outlier = 0;
        float minAccuracy = 0, avgAccuracy = 0, accuracy = 0;
        float minARI = 0, avgARI = 0, ARI = 0;
        // Column headers for the per-round table; each round prints one row in this order, and an
        // Avg. row follows.
        Util.println(this.fos, "Order\tScore\tCluster\tError cases\tOutliers\tAccu.\tARI",
            1);
        // recordCount counts all records, outliers included, and is the denominator for outlier
        // percentages.
        int recordCount = this.dataInfo.getRecordCount();
        // Row i is labelled i+1, so the first array element is order 1.
        for (int i = 0; i < resultList.length; i++) {
            result = resultList[i];
            resultInfo = new ClusteringResultInfo(result);
            score = resultInfo.getClusteringScore();
            cluster = resultInfo.getClusterCount();
            error = resultInfo.getErrorCount();
            outlier = resultInfo.getOutlierCount();
            accuracy = resultInfo.getAccuracy();
            ARI = resultInfo.getAdjustedRandIndex();
            
            // Reports the result
            Util.print(this.fos, "" + (i+1),
                1);
            Util.print(this.fos, "\t" + this.floatFormat.format(score),
                1);
            Util.print(this.fos, "\t" + cluster,
                1);
            // The error percentage is taken over clustered records only: 3 errors among 150
            // clustered records prints 3.0(2.00000%).
            Util.print(this.fos,
                "\t" + error + "(" + this.floatFormat.format(error * 100 /
                (float)resultInfo.getClusteredRecordCount()) + "%)",
                1);
            // The outlier percentage is taken over all records: 10 outliers of 200 prints
            // 10.0(5.00000%).
            Util.print(this.fos,
                "\t" + outlier + "(" + this.floatFormat.format(outlier * 100 /
                (float)recordCount) + "%)",
                1);
            // Accuracy is held as a fraction and scaled by 100, so 0.92 prints 92.00000%.
            Util.print(this.fos, "\t" + this.floatFormat.format(accuracy * 100) + "%",
                1);
            Util.print(this.fos, "\t" + this.floatFormat.format(ARI),
                1);
            Util.println(this.fos, "",
                1);
            
            avgScore += score;
            avgCluster += cluster;
            avgError += error;
            avgOutlier += outlier;
            // outlier is a float, so this is float division even though recordCount is an int:
            // 10/200 adds 0.05.
            avgOutlierRatio += (outlier / recordCount);
            avgAccuracy += accuracy;
            avgARI += ARI;
        }
        
        // Calculates the averages.
        avgScore = avgScore / (double)resultList.length;
        // With an empty resultList, these divisions give NaN (0/0) instead of throwing.
        avgCluster = avgCluster / (float)resultList.length;
        avgError = avgError / (float)resultList.length;
        avgOutlier = avgOutlier / (float)resultList.length;
        avgOutlierRatio = avgOutlierRatio / (float)resultList.length;
        avgAccuracy = avgAccuracy / (float)resultList.length;
        avgARI = avgARI / (float)resultList.length;
        
        // Reports the averages.
        Util.print(this.fos, "Avg.", 1);
        Util.print(this.fos, "\t" + this.floatFormat.format(avgScore),
            1);
        Util.print(this.fos, "\t" + this.floatFormat.format(avgCluster),
            1);
        // The bracketed figure on the average error row is (1 - avgAccuracy) * 100, not a mean of
        // the per-row error percentages: an average accuracy of 0.92 shows 8.00000%.
        Util.print(this.fos,
            "\t" + this.floatFormat.format(avgError) + "(" +
            this.floatFormat.format((1 - avgAccuracy) * 100) + "%)",
            1);
        Util.print(this.fos,
            "\t" + this.floatFormat.format(avgOutlier) + "(" +
            this.floatFormat.format(avgOutlierRatio * 100) + "%)",
            1);
        Util.print(this.fos, "\t" + this.floatFormat.format(avgAccuracy * 100) + "%", 1);
        Util.print(this.fos, "\t" + this.floatFormat.format(avgARI), 1);
        Util.println(this.fos, "", 1);
        Util.println(this.fos, "", 1);
        
        // Reports the results to the clustering result reporters.
        if (this.reporters != null) {
            // Here the reporters receive the whole result array; postStartRound has already given
            // them each round on its own.
            for (int i = 0; i < this.reporters.length; i++) {
                
                Util.println(System.out, "Reporting data by " + this.reporters[i].getClass().getName(),
                    1);
                this.reporters[i].report(resultList);
            }
        }
        
        // Appends the overall summary to the global log.
        logGlobal(resultList);
        
        // Reports the time.
        this.overallEndTime = new Date();
        // The end time is taken after reporting and global logging, so the overall elapsed time
        // includes them.
        Util.println(this.fos, "Overall end time: " + this.overallEndTime,
            1);
        Util.print(this.osList,
            "Overall elapsed time: " +
            this.floatFormat.format((this.overallEndTime.getTime() - this.overallStartTime.getTime()) / 1000D) +
            " seconds.",
            1);

        Util.println(System.out, "",
            1);
        // Flushed before finalize, which flushes again and then closes. Reporters and logGlobal
        // must already be finished at this point, because finalize also closes their streams.
        this.fos.flush();

        // Closes all resources.
        finalize();

        // Gets rid of the unused variables.
        System.gc();
        
        // Output the ClusteringResult objects
        if (this.resultObjFile != null) {
            // Serialisation uses its own stream, opened after the text streams are closed, and the
            // finally block closes it even if writeObject fails. Every element of resultList must
            // be serialisable.
            ObjectOutputStream oos = new ObjectOutputStream(new FileOutputStream(this.resultObjFile));
            try {
                oos.writeObject(resultList);
            }
            finally {
                oos.close();
            }
        }    
    }

    /**
     * Log the overall summary of all the clustering rounds to a global summary file.
     *
     * @param resultList the ClusteringResult objects resulted from the clustering rounds.
     */
    protected void logGlobal(ClusteringResult[] resultList) {
        // Writes one tab-separated row in the column order of the header that init writes.
        // Top-rank values come from resultList[0], followed by averages and bests over all
        // results.
        ClusteringResult result = null;
        ClusteringResultInfo resultInfo = null;
        Date time = null;

        int recordCount = this.dataInfo.getRecordCount();
        // bestAccuracy starts at 0, so if no result has a positive accuracy the logged best is 0.
        // bestARI starts at -Float.MAX_VALUE because the adjusted Rand index can be negative.
        float avgCluster = 0,
              avgOutlierRatio = 0,
              avgAccuracy = 0,
              avgARI = 0,
              bestAccuracy = 0,
              bestARI = -Float.MAX_VALUE;
        // The clustering score is treated as lower-is-better: bestScore starts at Double.MAX_VALUE
        // and keeps the minimum.
        double avgScore = 0, bestScore = Double.MAX_VALUE;
        for (int i = 0; i < resultList.length; i++) {
            result = resultList[i];
            resultInfo = new ClusteringResultInfo(result);
            avgCluster += resultInfo.getClusterCount();
            // The float cast keeps the division from truncating: 10 outliers of 200 adds 0.05.
            avgOutlierRatio += (resultInfo.getOutlierCount() / (float)recordCount);
            avgAccuracy += resultInfo.getAccuracy();
            avgARI += resultInfo.getAdjustedRandIndex();
            avgScore += resultInfo.getClusteringScore();

            if (resultInfo.getAccuracy() > bestAccuracy) {
                bestAccuracy = resultInfo.getAccuracy();
            }
            if (resultInfo.getAdjustedRandIndex() > bestARI) {
                bestARI = resultInfo.getAdjustedRandIndex();
            }
            if (resultInfo.getClusteringScore() < bestScore) {
                bestScore = resultInfo.getClusteringScore();
            }
        }
        // An empty resultList yields NaN here, and the read of resultList[0] below then throws.
        avgCluster = avgCluster / (float)resultList.length;
        avgOutlierRatio = avgOutlierRatio / (float)resultList.length;
        avgAccuracy = avgAccuracy / (float)resultList.length;
        avgARI = avgARI / (float)resultList.length;
        avgScore = avgScore / (double)resultList.length;
        
        // Top rank means index 0; this method does not sort resultList, so the ranking is whatever
        // order the caller passed.
        result = (ClusteringResult)resultList[0];
        resultInfo = new ClusteringResultInfo(result);
        time = new Date();
        Util.print(this.glos, time,
            1);
        // Exec. Time is milliseconds since overallStartTime: a row logged 2500 ms after preStart
        // writes 2500.
        Util.print(this.glos, "\t" + (time.getTime() - this.overallStartTime.getTime()),
            1);
        Util.print(this.glos, "\t" + this.resultFile.getAbsolutePath(),
            1);
        Util.print(this.glos, "\t" + resultInfo.getClusterCount(),
            1);
        // 100.0F forces float arithmetic for the top result's outlier share: 10 of 200 writes
        // 5.00000%.
        Util.print(this.glos,
            "\t" + this.floatFormat.format(resultInfo.getOutlierCount() * 100.0F / (float)recordCount) + "%",
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(resultInfo.getAccuracy() * 100) + "%",
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(resultInfo.getAdjustedRandIndex()),
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(resultInfo.getClusteringScore()),
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(avgCluster),
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(avgOutlierRatio * 100) + "%",
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(avgAccuracy * 100) + "%",
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(avgARI),
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(avgScore),
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(bestAccuracy * 100) + "%",
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(bestARI),
            1);
        Util.print(this.glos, "\t" + this.floatFormat.format(bestScore),
            1);
        // The last column is the full configuration from the config reader, so each row can be
        // matched to the parameters that produced it.
        Util.print(this.glos, "\t" + this.configReader.toConfigSet().toString(),
            1);
        // Ends the row so the next run appends on a fresh line.
        Util.println(this.glos, "",
            1);
    }

    /**
     * Runs the clustering algorithm for one round and return the result.
     *
     * @param roundCount the round number of this clustering operation.
     *
     * @return the ClusteringResult object.
     */
    protected abstract ClusteringResult startRound(int roundCount);

    /**
     * Writes the round header and records the round start time.
     *
     * @param roundCount the round number of this clustering operation.
     *     Round 0 also writes the clustering process header.
     */
    protected void preStartRound(int roundCount) {
        // Only round 0 writes the section heading, so callers must number rounds from 0 for the
        // heading to appear once.
        if (roundCount == 0) {
            Util.println(this.fos, "[1. Clustering process]",
                1);
        }
        Util.println(this.fos, "==================================================",
            1);
        Util.println(this.fos, "",
            1);
        // The round number feeds the subsection labels: round 2 gives [1.2. Clustering round 2],
        // then [1.2a. ...] below and [1.2b. ...] in postStartRound.
        Util.println(this.fos, "[1." + roundCount + ". Clustering round " + roundCount + "]",
            1);
        Util.println(this.fos, "--------------------------------------------------",
            1);

        Util.println(System.out, "[Clustering round " + roundCount + "]",
            1);
        // roundStartTime is overwritten by each round and read by postStartRound, so pre and post
        // calls must alternate for the elapsed time to be correct.
        this.roundStartTime = new Date();
        Util.println(this.fos, "Start time: " + this.roundStartTime,
            1);
        Util.println(this.osList, "",
            1);
        
        Util.println(this.fos, "[1." + roundCount + "a. Clustering process]",
            1);
        Util.println(this.fos, "",
            1);
        
        // Flushed so the round header reaches the file before startRound does its work.
        this.fos.flush();
    }
    
    /**
     * Outputs ClusteringResult after finishing one clustering round.
     *
     * @param roundCount the round number of this clustering operation.
     * @param result the ClusteringResult object.
     */
    protected void postStartRound(int roundCount, ClusteringResult result) {
        Util.println(System.out, "Reporting results of round " + roundCount + " clustering.",
            1);

        // Reports the time.        
        this.roundEndTime = new Date();
        Util.println(this.fos, "End time: " + this.roundEndTime,
            1);
        // Elapsed seconds are milliseconds divided by 1000D: 1234 ms prints 1.23400 seconds.
        Util.println(this.osList,
            "Elapsed time: " +
            this.floatFormat.format((this.roundEndTime.getTime() - this.roundStartTime.getTime()) / 1000D) +
            " seconds.",
            1);
        Util.println(this.fos, "",
            1);

        // These local clusterList and outlierList come from this round's result and shadow the
        // fields of the same names.
        ClusteringResultInfo resultInfo = new ClusteringResultInfo(result);
        List clusterList = resultInfo.getClusterList();
        List outlierList = resultInfo.getOutlierList();
        
        /* Outputs clustering result summary */
        Util.println(this.fos, "[1." + roundCount + "b. Clustering result summary]",
            2);
        Util.println(this.fos, "",
            2);
        Util.println(this.fos, "Number of clusters formed: " + clusterList.size(),
            1);
        Util.println(this.fos, "Clustering score: " + resultInfo.getClusteringScore(),
            1);        
        Util.println(this.fos, "Total number of error cases: " + resultInfo.getErrorCount(),
            1);        
        // These percentages divide by clusterList.size() in float arithmetic, so with no clusters
        // they print NaN or Infinity instead of throwing; 2 error clusters of 8 gives 25.00000%.
        Util.println(this.fos, "Number of clusters that contain error cases: " +
            resultInfo.getErrorClusterCount() + " (" +
            this.floatFormat.format((float)(resultInfo.getErrorClusterCount() * 100) / clusterList.size()) + "%)",
            1);        
        // The outlier share uses the dataset's record count: 10 of 200 gives 5.00000%.
        Util.println(this.fos, "Number of outliers: " + outlierList.size() + " (" +
            this.floatFormat.format((float)(outlierList.size() * 100)/ resultInfo.getDatasetInfo().getRecordCount()) +
            "%)",
            1);
        Util.println(this.fos, "Accuracy: " + this.floatFormat.format(resultInfo.getAccuracy() * 100) + "%",
            1);
        Util.println(this.fos, "",
            1);
        // The Jaccard, Rand and adjusted Rand values are printed raw, without floatFormat.
        Util.println(this.fos, "Jaccard index: " + resultInfo.getJaccardIndex(),
            1);
        Util.println(this.fos, "Rand index: " + resultInfo.getRandIndex(),
            1);
        Util.println(this.fos, "Adjusted Rand index: " + resultInfo.getAdjustedRandIndex(),
            1);
        Util.println(this.fos, "",
            1);
        Util.println(this.fos, "Confusion matrix:",
            1);
        Util.println(this.fos, resultInfo.toConfusionMatrixString(),
            1);
        Util.println(this.fos, "",
            1);
        // Per-cluster summaries are built only at message level 2 or higher, which avoids building
        // their strings otherwise.
        if (Util.getCurrMsgLevel() >= 2) {
            for (int i = 0; i < clusterList.size(); i++) {
                Cluster cluster = (Cluster)clusterList.get(i);
                Util.println(this.fos, "Summary of cluster " + i + ":",
                    2);
                Util.println(this.fos, cluster.toSummaryString(),
                    2);
            }
        }

        // Reports the precision/recall of cluster v.s. the largest class.
        Util.println(this.fos, "Precision/recall of selected attributes:",
            1);
        // Each cluster's precision and recall are measured against the most frequent class in that
        // cluster, and their plain means are printed after the loop. With no clusters, the means
        // are 0/0 = NaN.
        float accumPrecision = 0, accumRecall = 0;
        for (int i = 0; i < clusterList.size(); i++) {
            int clusterIndex = i;
            ClassStatistics classStat = ((Cluster)clusterList.get(i)).getClassStat();
            float precision = resultInfo.getSelAttrPrecision(clusterIndex, classStat.getLargestClassIndex());
            float recall = resultInfo.getSelAttrRecall(clusterIndex, classStat.getLargestClassIndex());
            Util.println(this.fos,
                "Cluster " + clusterIndex + " v.s. class " +
                classStat.getLargestClassLabel() +
                "):\t" + precision + "\t" + recall,
                1);
            accumPrecision += precision;
            accumRecall += recall;
        }
        
        // Reports the average values
        Util.println(this.fos, "Average:\t" + accumPrecision / clusterList.size() +
            "\t" + accumRecall / clusterList.size(),
            1);
        
        // Counts the number of clusters that have certain number of attributes selected.
        int attrCount[] = new int[this.dataInfo.getAttrCount() + 1];
        // Slot k counts clusters with exactly k selected attributes, so the array has
        // getAttrCount() + 1 slots, covering 0 up to all attributes. With 4 attributes, a cluster
        // selecting 2 increments slot 2.
        Arrays.fill(attrCount, 0);
        for (int i = 0; i < clusterList.size(); i++) {
            Cluster cluster = (Cluster)clusterList.get(i);
            attrCount[cluster.getSelectedAttrCount()]++;
        }
        
        // Reports the distribution
        Util.println(this.fos, "Distribution of number of selected attributes:",
            1);
        // Only non-zero counts are printed, in ascending number of attributes.
        for (int i = 0; i <= this.dataInfo.getAttrCount(); i++) {
            if (attrCount[i] == 0) {
                continue;
            }

            Util.println(this.fos, "" + i + " attribute(s): " + attrCount[i] + " cluster(s)",
                1);
        }

        Util.println(this.fos, "",
            1);

        /* Outputs clustering result details */
        if (Util.getCurrMsgLevel() >= 3) {
            // Full cluster details are built only at message level 3 or higher.
            Util.println(this.fos, "1." + roundCount + "c. Clustering result details",
                3);
            Util.println(this.fos, "",
                3);
            for (int i = 0; i < clusterList.size(); i++) {
                Util.println(this.fos, "Details of cluster " + i + ":",
                    3);
                Util.println(this.fos, ((Cluster)clusterList.get(i)).toDetailString(),
                    3);
                Util.println(this.fos, "",
                    3);
            }
        }
        
        // The outlier heading and list are outside the level-3 guard, so every outlier is passed
        // to Util at any message level.
        Util.println(this.fos, "Outliers:",
                3);
        for (int i = 0; i < outlierList.size(); i++) {
            Util.println(this.fos, outlierList.get(i),
                3);
        }
        
        // Flushed before the reporters run, so this round's text is in the file even if a reporter
        // fails.
        this.fos.flush();

        // Reports the results to the clustering result reporters.
        if (this.reporters != null) {
            for (int i = 0; i < this.reporters.length; i++) {
                
                Util.println(System.out, "Reporting data by " + this.reporters[i].getClass().getName(),
                    1);
                // Each reporter receives this single round's result; postStart later passes the
                // whole array.
                this.reporters[i].report(result);
            }
        }
        
        Util.println(System.out, "Clustering results written to file.",
            1);
        Util.println(this.osList, "",
            1);
        
        // Gets rid of the unused variables.
        System.gc();
    }

    /**
     * Orders the clusterList and outlierList.  Only sorted when the ordering specified by
     * recOrder is different from the order the clustering algorithm sorts record cases.
     */
    protected void orderResults() {
        // ALGO_ORDER leaves both comparators null, so nothing is sorted and the subclass's own
        // order is kept.
        Comparator rrc = null;
        Comparator crrc = null;
        if (this.recOrder == FILE_ORDER) {
            rrc = new RecordInputOrderComparator(this.recOrderCol);
            crrc = new ClusterRecordInputOrderComparator(this.recOrderCol);
        }
        else if (this.recOrder == ORIG_ORDER) {
            rrc = new RecordIDComparator();
            crrc = new ClusterRecordIDComparator();
        }

        // Records inside each cluster are reordered first, then the clusters with the cluster
        // comparator, then the outliers with the record comparator. clusterList and outlierList
        // must already be set by the subclass, since both start null.
        if (rrc != null) {
            for (int i = 0; i < this.clusterList.size(); i++) {
                ((Cluster)this.clusterList.get(i)).orderRecords(rrc);
            }
            Collections.sort(this.clusterList, crrc);
            Collections.sort(this.outlierList, rrc);
        }
    }

    /**
     * Gets the usage display text of this class.
     *
     * @param errorMessage the error message.
     * @param paramList the list of algorithm-specific configurations.
     * @return the usage display text of this class.
     */
    protected static String getUsage(String errorMessage, List paramList) {
        // Mandatory parameters are indented by a space and optional ones are wrapped in brackets:
        // an optional recOrder prints as a tab, then [recOrder=<its description>].
        StringWriter sw = new StringWriter();
        PrintWriter pw = new PrintWriter(sw);

        // A null or empty message leaves out the Error line.
        if (errorMessage != null && errorMessage.length() > 0) {
            pw.println("Error: " + errorMessage);
        }

        pw.println("Usage: java -classpath <classpath> <algorithm name>");
        // Lists whatever parameter list the caller passes, in that list's order.
        for (int i = 0; i < paramList.size(); i++) {
            ClusteringAlgorithmParamMetaData param = (ClusteringAlgorithmParamMetaData)paramList.get(i);
            pw.print("\t" + (param.isMandatory() ? " " : "["));
            pw.print(param.getName());
            pw.print("=<" + param.getDescription() + ">");
            pw.print(param.isMandatory() ? "" : "]");
            pw.println();
        }

        return sw.toString();
    }

    /**
     * Handles the Throwable thrown by a clustering algorithm, and outputs the error
     * message to the System.err.
     *
     * @param t the Throwable thrown.
     * @param paramList the list of algorithm-specific configurations.
     */
    protected static void handleThrowable(Throwable t, List paramList) {
        // Configuration errors and NumberFormatException print the usage text with their message
        // to System.err; anything else prints a stack trace.
        if (t instanceof IllegalConfigurationException ||
            t instanceof MissingConfigurationException ||
            t instanceof NumberFormatException) {

            // getMessage may be null, in which case getUsage leaves out the Error line.
            System.err.println(getUsage(t.getMessage(), paramList));
        }
        else {
            t.printStackTrace();
        }
    }
}
