/*
 * Prints the clusters as tab-separated columns, where row i holds the NAME metadata of the i-th
 * record of each cluster.
 */
package hk.calvonor.csis.biosphere.clusteringresult;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.PrintStream;
import java.util.List;

public class PortraitClusterListReporter extends ClusteringResultReporter {

	public PortraitClusterListReporter(ClusteringAlgorithm algorithm, DatasetInfo info, ConfigurationReader reader, PrintStream stream) {
		super(algorithm, info, reader, stream);
	}

	public void report(ClusteringResult result) {
		super.report(result);
		
		ClusteringResultInfo resultInfo = new ClusteringResultInfo(result);
		List clusterList = resultInfo.getClusterList();
		
		// i: element index in a cluster
		// j: cluster index	
		int size = clusterList.size(), emptySpaceCount = 0, i = 0;
		outStream.println("Results reported by " + getClass().getName() + ":");
		while(true) {
			emptySpaceCount = 0;
			for(int j = 0; j < size; j++) {
				Cluster curCluster = (Cluster)clusterList.get(j);
				if(curCluster.getRecordCount() <= i) {
					++emptySpaceCount;
					continue;
				}
				
				// This adds the separator tab after an earlier column; with clusters 0 and 1
				// empty, j=2 already owes 2 tabs, so none is added and the name still lands in
				// column 2.
				if(emptySpaceCount < j)
					++emptySpaceCount;
				
				for(int k = 0; k < emptySpaceCount; k++)
					outStream.print("\t");
				
				Record curRec = curCluster.getRecord(i);
				String curRecID = (String)curRec.getMetaData("NAME");
				outStream.print(curRecID);
				
				emptySpaceCount = 0;
			}
			outStream.println();
			
			// The loop ends only on a row where every cluster was skipped, after that row has
			// printed an empty line; an empty cluster list stops after one line.
			if(emptySpaceCount == size)
				break;
			
			i++;
		}
		
		outStream.println();
		outStream.flush();
	}
	
	public void report(ClusteringResult[] results) {
	}
}
