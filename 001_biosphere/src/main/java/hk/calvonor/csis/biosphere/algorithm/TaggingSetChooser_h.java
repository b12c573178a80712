/*
 * Builds a symmetric similarity matrix from a text file of scored id pairs, clusters the ids with
 * BAHC using that matrix, and cuts the hierarchy at a threshold into flat clusters. For each flat
 * cluster it picks the member with the highest summed similarity to all members, provided none of
 * those similarities is below the threshold, then prints that tag and each member's similarity to
 * it. The constructor runs every step, and init must come first because it writes the data file
 * and returns the matrix that replaces the one inside BAHC's similarity score.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.ConfigurationSet;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityMatrix;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.LineNumberReader;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.StringTokenizer;

public class TaggingSetChooser_h {
	ConfigurationReader configReader;
	/**
	 * Taken from the "threshold" setting; it decides where the hierarchy is cut and rules out any
	 * candidate tag that has a member below it.
	 */
	float threshold;
	File inCorrFile;
	File outDataFile;
	File outMemFile;
	int scale;
	Date now = new Date();
	long now_init = now.getTime();

	public static void main(String[] args) {
		try {
			new TaggingSetChooser_h(args);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public TaggingSetChooser_h(String[] args) throws Exception {
		this(Util.getStandardConfigReader(args));
	}

	public TaggingSetChooser_h(ConfigurationReader configReader) throws Exception {
		this.configReader = configReader;
		// init also sets the file fields and writes the file named by "data"; its matrix rows
		// follow the order in which ids first appear in the corr file.
		float[][] _simMatrix = init(configReader);

		threshold = configReader.getFloatConfig("threshold", 0, 1, true, true,
				true);
		System.out.println("Threshold: " + threshold);

		// BAHC works on a copy of the settings with k forced to 1, eor to false and the reader set
		// to HARPDatasetReader; each key is removed before it is added again.
		ConfigurationSet bahcConfigSet = configReader.toConfigSet();

		bahcConfigSet.removeConfig("k");  //remove "k" parameter
		bahcConfigSet.addConfig("k", "1");
		bahcConfigSet.removeConfig("eor");  //remove "output end-of-round" parameter
		bahcConfigSet.addConfig("eor", "false");
		bahcConfigSet.removeConfig("dataReader"); //remove "dataRader" parameter
		bahcConfigSet.addConfig("dataReader", HARPDatasetReader.class
				.getName());
		// The cast requires this BAHC's simScore to be a SimilarityMatrix; the matrix from init is
		// set on it before start is called.
		BAHC bahc = new BAHC(new ConfigurationReader(
				  new ConfigurationSet[] {bahcConfigSet}));
		((SimilarityMatrix) bahc.simScore).setSimMatrix(_simMatrix);

		ClusteringResult root = bahc.start();

		List<HierarchicalCluster> clusters = root.getClusterList();
		List<Cluster> _clusters = new ArrayList<Cluster>(clusters.size());
		// _clusters receives the flat clusters in the order breakClusters reaches them, and that
		// order is the cluster numbering printed later.
		breakClusters(clusters, _clusters, threshold);
	
		System.out.println("Tagging set: ");
		getTaggingSet(_clusters, bahc.simScore, threshold);
	}

	float[][] init(ConfigurationReader configReader) throws Exception {

		// Each corr line must hold at least three space-separated tokens, id1 id2 value; fewer
		// tokens throw from nextToken and a non-numeric value throws from the Float constructor.
		inCorrFile = new File(configReader.getStringConfig("corr", true));
		LineNumberReader in = new LineNumberReader(new FileReader(inCorrFile));
		Map<String, Map<String, Float>> corrMap = new HashMap<String, Map<String, Float>>();
		List<String> ids = new ArrayList<String>();
		
		try {
		String line = in.readLine();
		while (line != null) {

			StringTokenizer tok = new StringTokenizer(line, " ", false);
			String id1 = tok.nextToken();
			String id2 = tok.nextToken();
			Float value = new Float(tok.nextToken());
			
			Map<String, Float> idMap;
			// An id gets its index the first time it appears on either side of a pair, so ids is
			// in first-seen order.
			if ((idMap = corrMap.get(id1)) == null) {
				ids.add(id1);
				idMap = new HashMap<String, Float>();
				corrMap.put(id1, idMap);
			}
			Map<String, Float> idMap2;
			if ((idMap2 = corrMap.get(id2)) == null) {
				ids.add(id2);
				idMap2 = new HashMap<String, Float>();
				corrMap.put(id2, idMap2);
			}
			
			// The value is stored in both directions, so the matrix comes out symmetric; a pair
			// repeated later overwrites the earlier value.
			idMap.put(id2, value);
			idMap2.put(id1, value);
			
			line = in.readLine();
		}
		} finally {
		in.close();
		}
		
		outDataFile = new File(configReader.getStringConfig("data", true));
		PrintWriter out = new PrintWriter(new FileWriter(outDataFile));
		// Each id gets one tab-separated row in matrix order, with an empty first field, the id
		// under NAME and 0 under n.
		out.println("HEADER\tNAME\tn");
		
		
		int n = ids.size();
		for (int i = 0; i < n; i++) {
			out.println('\t' + (String)ids.get(i) + '\t' + 0);
		}
		out.close();
		float[][] simMatrix = new float[n][];
		for (int i = 0; i < n; i++) {

			simMatrix[i] = new float[n];
		}
		// The diagonal is always 1, and any pair absent from the file is reported and set to 0;
		// with lines "a b 0.9" and "b c 0.7", the ids are a, b, c and the a-c entry is 0.
		for (int i = 0; i < n; i++) {

			String id1 = (String) ids.get(i);
			for (int j = 0; j < n; j++) {

				if (i == j) {
					simMatrix[i][j] = 1f;

				} else {

					String id2 = (String) ids.get(j);
					Float value = (Float) corrMap.get(id1).get(id2);
					if (value == null) {
						System.out.println("Missing: " + id1 + " " + id2);
						simMatrix[i][j] = 0;

					} else {
						simMatrix[i][j] = (float) value;

					}
				}
			} 
		}
		
		
		
		return simMatrix;
	}

	/**
	 * Walks the hierarchy top-down: a node is kept whole if its merge score is above threshold or
	 * it holds one record, otherwise both children are examined in turn. With threshold 0.8, a
	 * node merged at 0.6 whose children are merged at 0.9 and a single record yields two flat
	 * clusters.
	 */
	void breakClusters(final List<HierarchicalCluster> clusters,
			final List<Cluster> _clusters, float threshold) {

		for (int i = 0; i < clusters.size(); i++) {
			HierarchicalCluster cluster = (HierarchicalCluster) clusters.get(i);

			if ((cluster.getMergeScore() > threshold)
					|| (cluster.getRecordCount() == 1)) {

				_clusters.add(cluster);

			} else {

				List<HierarchicalCluster> subclusters = new ArrayList<HierarchicalCluster>(
						2);
				subclusters.add(cluster.getChildNode1());
				subclusters.add(cluster.getChildNode2());
				breakClusters(subclusters, _clusters, threshold);
			}
		}
	}

	
	/**
	 * For each cluster, every member's similarities to all members, itself included, are summed,
	 * and one value below threshold drops that member by zeroing its sum. With three members at
	 * similarities 1, 0.9 and 0.85 and threshold 0.8, the sum is 2.75, printed as the average
	 * 0.9167.
	 */
	void getTaggingSet(List<Cluster> _clusters, SimilarityScore simScore, float threshold) throws Exception {
		
		Record[] taggingRecords = new Record[_clusters.size()];
		
		System.out.println("1. Tagging set:");
		System.out.println("Cluster\tSize\tTagging SNP\tAvg. sim.");
		for (int clusterIndex = 0; clusterIndex < _clusters.size(); clusterIndex++) {
			
			Cluster cluster = (Cluster) _clusters.get(clusterIndex);
			float maxAvgSim = 0f;
			taggingRecords[clusterIndex] = null;
			
			// a record can only tag the cluster if its similarity to every member reaches the threshold
			for (int recIndex = 0; recIndex < cluster.getRecordCount(); recIndex++) {
				
				Record rec1 = cluster.getRecord(recIndex);
				
				float avgSim = 0f;
				
				for (int recIndex2 = 0; recIndex2 < cluster.getRecordCount(); recIndex2++) {
					
					Record rec2 = cluster.getRecord(recIndex2);
						
					float sim = simScore.getSim(rec1, rec2);
					
					if (sim < threshold) {
						
						avgSim = 0f;
						break;
						
					} else {

						avgSim += sim;
					}
						
				}
				
				// The comparison is strict, so of members with equal sums the earlier one stays
				// the tag.
				if (avgSim > maxAvgSim) {
					
					maxAvgSim = avgSim;
					taggingRecords[clusterIndex] = rec1;
				}
					
			}
			System.out.println(clusterIndex + "\t" + cluster.getRecordCount() + "\t" +
					taggingRecords[clusterIndex].getMetaData("NAME") + "\t" +
					(maxAvgSim / cluster.getRecordCount()));
		}
		

		
		System.out.println("2. Cluster members:");
		System.out.println("Cluster\tName\tSimilarity with tagging SNP");
		for (int clusterIndex = 0; clusterIndex < _clusters.size(); clusterIndex++){
			
			Cluster cluster = (Cluster)_clusters.get(clusterIndex);
			
			for (int recordIndex = 0; recordIndex < cluster.getRecordCount(); recordIndex++){	
				
				Record record = cluster.getRecord(recordIndex); 				

				// The tag is marked with "*" by reference equality, and its own similarity is
				// printed like every other member's.
				System.out.println(clusterIndex + "\t" + 
						   record.getMetaData("NAME") + 
						   (record==taggingRecords[clusterIndex] ? "*" : "") + 
						   "\t" + 
						   simScore.getSim(record, taggingRecords[clusterIndex]));							
					
			}
			System.out.println();
		}
	}
	
}
