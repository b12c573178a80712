package hk.calvonor.csis.biosphere.clusteringresult;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.IOException;
import java.io.PrintStream;
import java.util.Arrays;
import java.util.List;

/**
 * Prints one cluster index per record, where a cluster's index is its position in the result's
 * cluster list and -1 marks an outlier.
 */
public class ClusterIDReporter extends ClusteringResultReporter {
	public ClusterIDReporter(ClusteringAlgorithm source,
			DatasetInfo dataInfo,
			ConfigurationReader configReader, PrintStream outStream
			) throws IOException {
		super(source, dataInfo, configReader, outStream);
	}

	/**
	 * report the clustering result in the following format:<br>
	 * <ul>
	 * <li>records are listed in order of their IDs
	 * <li>one record per line
	 * <li>for each record, the cluster number is shown as a separate line<br>
	 *     outliers are considered as a virtual cluster -1
	 * <li>No separator needed
	 * </ul>
	 */
	public void report(ClusteringResult result) {
		// The base header is printed first, so the ID lines follow it on the same stream.
		super.report(result);
		// report the clustering ID of each record
		final int recordCount = dataInfo.getRecordCount();
		final int[] clusterIDList = new int[recordCount]; // list of clusterID to be printed; -2 marks an unassigned record
		Arrays.fill(clusterIDList, -2);
		ClusteringResultInfo resultInfo = new ClusteringResultInfo(result);
		// Needs a result built with keepLists true, because after freeLists this list is null.
		List clusterList = resultInfo.getClusterList();
		int clusterCount = resultInfo.getClusterCount();
		for (int i = 0; i < clusterCount; i++) {
			Cluster cluster = (Cluster) clusterList.get(i);
			for (int j = 0, isize = cluster.getRecordCount(); j < isize; j ++) {
				// Record IDs index the array directly, so they must lie in 0..recordCount-1. A
				// record listed in two clusters keeps the later index.
				clusterIDList[cluster.getRecord(j).getId()] = i;
			}
		}
		if (true) { // true=report outliers
			List outlierList = resultInfo.getOutlierList();
			for (int i = 0, isize = outlierList.size(); i < isize; i++) {
				Record record = (Record) (outlierList.get(i));
				// This runs after the cluster loop, so -1 overrides any cluster index the same
				// record got.
				clusterIDList[record.getId()] = -1;
			}
		}
		for (int i = 0; i < recordCount; i++) {
			if (clusterIDList[i] == -2) {
				// Every record must be in a cluster or in the outlier list. Any slot still at -2
				// aborts the report before that line is printed.
				throw new RuntimeException("clusterIDList["+i+"]: "+clusterIDList[i]);
			}
			outStream.println(clusterIDList[i]);
		}
		outStream.println(); // a blank line to indicate the end of the report
		outStream.flush();
	}
	/**
	 * Overrides the base version so nothing is printed, not even the header.
	 */
	public void report(ClusteringResult[] results) {
		// intentionally reports nothing for a list of results
	}
}
