package hk.calvonor.csis.biosphere.webservices.server.adapter;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.data.Cluster;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.ListIterator;

/**
 * this class provides adapting functions between the structures of client's requests/results
 * and biosphere's standalone structures.  In the standalone mode, client only needs to submit 
 * parameters to Biosphere standalone program, rather than interact with biosphere's internal 
 * data structures. Thus the adapter provides full flexibility for Biosphere to be upgraded only 
 * with this interface untouched.
 */
public class Adapter {

	public Adapter() {
	}

	/**
	 * for now, we only return summary data to client side.
	 * 
	 * @param clRst
	 * @return
	 */
	public String formatResult(ClusteringResult clRst) {
		// The summary starts with one space, so an empty cluster list returns " " rather than an
		// empty string.
		String rstSummary = " ";
		ListIterator iter = clRst.getClusterList().listIterator();
		while (iter.hasNext()) {
			Cluster cluster = (Cluster) iter.next();
			// Each cluster summary is followed by a newline, so a non-empty result always ends
			// with "\n".
			rstSummary += new StringBuffer().append(cluster.toSummaryString())
					.append("\n").toString();
		}
		return rstSummary;
	}

	/**
	 * append additional params that are required for running special types of
	 * tasks.
	 * 
	 * @param dataFile
	 * @param resultFile
	 * @return
	 */
	public static String[] formatRowParameters(String dataFile,
			String resultFile, String[] rowAlgoParams) {
		// Arrays.asList returns a fixed-size list, so it is copied into an ArrayList before
		// adding. The caller's array is left unchanged.
		List paramList = new ArrayList(Arrays.asList(rowAlgoParams));
		// The added entries come after the algorithm parameters, in the order reader, data,
		// result.
		paramList
				.add("dataReader=hk.calvonor.csis.biosphere.datasetreader.TreeViewDatasetReader");
		paramList
				.add(new StringBuffer().append("data=").append(dataFile)
						.toString());
		paramList.add(new StringBuffer().append("result=")
				.append(resultFile).toString());

		return listToArray(paramList);
	}

	/**
	 * append additional params that are required for running special types of
	 * tasks.
	 * 
	 * @param dataFile
	 * @param resultFile
	 * @return
	 */
	public static String[] formatColumnParameters(String dataFile,
			String resultFile, String[] columnAlgoParams) {
		List paramList = new ArrayList(Arrays.asList(columnAlgoParams));
		paramList
				.add("dataReader=hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader");
		paramList
				.add(new StringBuffer().append("data=").append(dataFile)
						.toString());
		paramList.add(new StringBuffer().append("result=")
				.append(resultFile).toString());

		return listToArray(paramList);
	}

	//convert List to array for passing parameters
	private static String[] listToArray(List list) {
		// Every element must be a String, or the cast throws ClassCastException.
		String[] paramArray = new String[list.size()];
		for (int i = 0; i < list.size(); i++) {
			paramArray[i] = (String) list.get(i);
		}
		return paramArray;
	}
}
