/*
 * For each result in a serialized ClusteringResult array named by args[0], prints the adjusted
 * Rand index, then each cluster's selected attributes by their "PROBE SET" metadata and its
 * records by "NAME". It then has SelectedAttributeMatcher report against the answer set. That set
 * comes from the "attributelist" configuration entry, set to args[1] and read through one
 * ConfigurationReader shared by all results.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.clusteringresult.SelectedAttributeMatcher;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.ConfigurationSet;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.List;

/**
 * match the selected attributes with the answer set specified 
 * by attribute list files in the configuration
 */
public class SelectedAttributesMatcher {
	public static void main(String[] args) throws Exception {
		File objectFile = new File(args[0]);
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(objectFile));
		ClusteringResult[] results = (ClusteringResult[]) in.readObject();
		in.close();
		
		ConfigurationSet config = new ConfigurationSet();
		config.addConfig("attributelist", args[1]);
		ConfigurationReader configReader = new ConfigurationReader(new ConfigurationSet[] { config });
		 
		for (int i = 0; i < results.length; i++) {
			ClusteringResult result = results[i];
			ClusteringResultInfo resultInfo = new ClusteringResultInfo(result);
			DatasetInfo info = resultInfo.getDatasetInfo();
			
			// A new matcher is built for each result, using that result's dataset info.
			SelectedAttributeMatcher matcher = 
				new SelectedAttributeMatcher(null, info, configReader, System.out);
			
			System.out.println("Result " + i);
			System.out.println("Adjusted Rand Index: " + resultInfo.getAdjustedRandIndex());
			List clusters = resultInfo.getClusterList();
			if (clusters != null) {
				int numClusters = clusters.size();
				for (int k = 0; k < numClusters; k++) {
					Cluster cluster = (Cluster)clusters.get(k);
					System.out.println("Selected attributes of cluster " + k + ":");
					// cnt counts the attributes already printed, so commas go only between them.
					for (int j = 0, cnt = 0; j < info.getAttrCount(); j++) 
						if (cluster.isSelectedAttr(j))
							System.out.print((cnt++ == 0 ? "" : ",") + info.getAttrMetaData(j, "PROBE SET"));
					System.out.println();
					System.out.println("Records:");
					// Records print in the cluster's stored order.
					for (int j = 0; j < cluster.getRecordCount(); j++)
						System.out.print((j == 0? "" : ",") + cluster.getRecord(j).getMetaData("NAME"));
					System.out.println();
				}
				
				// The report runs only when the cluster list is non-null.
				matcher.report(result);
			} else 
				System.out.println("null cluster list");
		}
	}
}
