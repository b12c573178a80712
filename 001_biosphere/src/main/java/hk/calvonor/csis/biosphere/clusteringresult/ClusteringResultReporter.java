package hk.calvonor.csis.biosphere.clusteringresult;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.DatasetInfo;

import java.io.PrintStream;
import java.util.Date;

/**
 * A result reporter is an object associated with the original dataset.
 * It is responsible for generating reports about the clustering result of the dataset.
 */
public class ClusteringResultReporter {
    protected ClusteringAlgorithm source = null;
    protected DatasetInfo dataInfo = null;
    protected ConfigurationReader configReader = null;
    protected PrintStream outStream = null;

    /**
     * Constructor.
     * @param source the clustering algorithm object of the dataset
     * @param dataInfo the dataset information object
     * @param configReader the configuration reader object
     * @param outStream The output stream
     */
    public ClusteringResultReporter(ClusteringAlgorithm source,
            DatasetInfo dataInfo,
            ConfigurationReader configReader, PrintStream outStream) {
        // No argument is checked here; a null outStream fails only when a report is printed.
        this.source = source;
        this.dataInfo = dataInfo;
        this.configReader = configReader;
        this.outStream = outStream;
    }

    /**
     * generate clustering report
     * @param result the result.
     */
    public void report(ClusteringResult result) {
        // Subclasses call this first and append their own lines. The full statistics are built
        // only to print the cluster count.
        ClusteringResultInfo ri = new ClusteringResultInfo(result);
        outStream.println("Reporting a single clustering result:");
        // The timestamp makes otherwise equal reports differ between runs.
        outStream.println("Time: " + new Date());
        outStream.println("Number of clusters: " + ri.getClusterCount());
        outStream.println();
    }

    /**
     * generate clustering report
     * @param results the results.
     */
    public void report(ClusteringResult[] results) {
        // results must be non-null, since its length is read.
        outStream.println("Reporting a list of clustering results:");
        outStream.println("Time: " + new Date());
        outStream.println("Number of results: " + results.length);
        outStream.println();
    }
}
