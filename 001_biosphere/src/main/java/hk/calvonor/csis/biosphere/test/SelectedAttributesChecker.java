/*
 * Compares the first deserialized clustering result only with per-class attribute sets read from a
 * text file. args[0] names a serialized ClusteringResult array, and args[1] names a file with one
 * tab-separated line per class, where a token "1" marks an attribute of that class. Each class is
 * paired with the cluster holding most of its records. Two match ratios are printed per class,
 * followed by their averages.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.util.BitSet;
import java.util.List;
import java.util.StringTokenizer;

/**
 * check the consistency of the selected attribute with the information in attribute list
 */
public class SelectedAttributesChecker {
	public static void main(String[] args) throws Exception {
		File objectFile = new File(args[0]);
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(objectFile));
		ClusteringResult[] results = (ClusteringResult[]) in.readObject();
		in.close();
		
		DatasetInfo info = results[0].getDatasetInfo();
		int numClasses = info.getClassCount();		
		int numDimensions = info.getAttrCount();
		
		File attrlistFile = new File(args[1]);
		LineNumberReader reader = new LineNumberReader(new BufferedReader(new FileReader(attrlistFile)));
		BitSet[] attributes = new BitSet[numClasses];
		// The file needs at least one line per class, each with at least getAttrCount tokens.
		// Extra tokens are ignored, and a short line makes nextToken throw.
		for (int i = 0; i < numClasses; i++) {
			String attrList = reader.readLine();
			
			attributes[i] = new BitSet(numDimensions);
			StringTokenizer token = new StringTokenizer(attrList, "\t");
			for (int j = 0; j < numDimensions; j++) {
				if (token.nextToken().equals("1"))
					attributes[i].set(j);
			}
		}
		reader.close();
		
		List clusters = results[0].getClusterList();
		ClusteringResultInfo resultInfo = new ClusteringResultInfo(results[0]);
		// Ends with exit code 0 and no output when the cluster count differs from the class count
		// or outliers exceed 40% of records, e.g. more than 400 of 1000.
		if (clusters.size() != numClasses
			|| resultInfo.getOutlierCount() > info.getRecordCount() * 0.4)
			System.exit(0);
		
		System.out.println("Object file: " + objectFile.getName());
		System.out.println("Algorithm: " + results[0].getClusteringAlgorithmName());
		System.out.println("Data: " + info.getDataFile().getName());
		float avgFirstCriterion = 0, avgSecondCriterion = 0;
		for (int j = 0; j < numClasses; j++) {
			int maxClusterSize = 0;
			int maxClusterIndex = -1;
			for (int i = 0; i < clusters.size(); i++) {
				int clusterSize = ((Cluster)clusters.get(i)).getClassSize(j);
				// The strict comparison keeps the earliest cluster on ties.
				if (clusterSize > maxClusterSize) {
					maxClusterSize = clusterSize;
					maxClusterIndex = i;
				}
			}
			
			Cluster cluster = (Cluster) clusters.get(maxClusterIndex);
			int numMatchedAttributes = 0;
			for (int i = 0; i < numDimensions; i++) {
				if (attributes[j].get(i) && cluster.isSelectedAttr(i))
					numMatchedAttributes++;
			}
			int numClassAttributes = attributes[j].cardinality();
			// The first ratio is the share of the cluster's selected attributes that belong to the
			// class; the second is the share of the class's attributes that the cluster selected.
			float firstCriterion = (float)numMatchedAttributes / cluster.getSelectedAttrCount();
			float secondCriterion = (float)numMatchedAttributes / numClassAttributes;
			System.out.println("Class " + j + "\tCluster " + maxClusterIndex + "\t" + firstCriterion + "\t" + secondCriterion);
			avgFirstCriterion += firstCriterion;
			avgSecondCriterion += secondCriterion;
		}
		System.out.println("Average\t" + avgFirstCriterion / numClasses + "\t" + avgSecondCriterion / numClasses);
	}
}
