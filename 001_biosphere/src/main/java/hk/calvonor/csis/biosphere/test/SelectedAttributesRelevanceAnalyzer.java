/*
 * For every result in a serialized ClusteringResult array named by args[0], prints the adjusted
 * Rand index. Per cluster it prints the cluster summary, its record names in id order, and its
 * selected attributes ranked by a RelativeVarianceScore relevance index. Two TreeSets do the
 * sorting, using RecordComparator and Attribute's natural order.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.similarityscore.HARP1Score;
import hk.calvonor.csis.biosphere.similarityscore.RelativeVarianceScore;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeSet;

/**
 * analyze the selected attributes in a clustering result by relative variance score
 */
public class SelectedAttributesRelevanceAnalyzer {
	public static void main(String[] args) throws Exception {
		File objectFile = new File(args[0]);
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(objectFile));
		ClusteringResult[] results = (ClusteringResult[]) in.readObject();
		in.close();
		
		for (int i = 0; i < results.length; i++) {
			ClusteringResult result = results[i];
			DatasetInfo info = new ClusteringResultInfo(result).getDatasetInfo();
			HARP1Score score = new RelativeVarianceScore(info);
			System.out.println("Result " + i);
			ClusteringResultInfo resultInfo = new ClusteringResultInfo(result);
			System.out.println("Adjusted Rand Index: " + resultInfo.getAdjustedRandIndex());
			List clusters = resultInfo.getClusterList();
			if (clusters != null) {
				int numClusters = clusters.size();
				for (int k = 0; k < numClusters; k++) {
					System.out.println("Cluster " + k);
					Cluster cluster = (Cluster)clusters.get(k);
					System.out.println(cluster.toSummaryString());
					System.out.println("Records:");
					TreeSet records = new TreeSet(new RecordComparator());
					records.addAll(cluster.getRecordList());
					Iterator iter = records.iterator();
					// Commas go between names and a line break follows the last one; an empty
					// cluster prints nothing here.
					while (iter.hasNext()) {
						System.out.print(((Record)iter.next()).getMetaData("NAME"));
						if (iter.hasNext())
							System.out.print(",");
						else
							System.out.println();
					}
					
					System.out.println(cluster.getSelectedAttrCount() + " selected attributes");
					
					TreeSet attributes = new TreeSet();
					for (int i2 = 0; i2 < info.getAttrCount(); i2++)
						if (cluster.isSelectedAttr(i2)) {
							// Relevance comes from getRelevanceIndex, given this cluster's
							// statistic for the attribute and its index.
							attributes.add(new Attribute(i2, score.getRelevanceIndex(cluster.getAttrStat(i2), i2)));
						}
					
					iter = attributes.iterator();
					while (iter.hasNext()) {
						Attribute a = (Attribute) iter.next();
						System.out.println(info.getAttrMetaData(a.attrIndex, "NAME") + "\t" + a.relevance);
					}
					
					System.out.println();
				}
			} else 
				System.out.println("null cluster list");
		}
	}
	
	/**
	 * Pairs an attribute index with its relevance. Natural order puts higher relevance first and,
	 * on equal relevance, the higher index first, so index 5 precedes index 3. Because TreeSet
	 * treats a compareTo result of 0 as a duplicate, distinct indices never collide.
	 */
	static class Attribute implements Comparable {
		int attrIndex = -1;
		float relevance = -1;
		
		Attribute(int attrIndex, float relevance) {
			this.attrIndex = attrIndex; this.relevance = relevance;
		}
		
		public int compareTo(Object obj) {
			Attribute o = (Attribute) obj;
			if (relevance < o.relevance) return 1;
			else if (relevance > o.relevance) return -1;
			else return o.attrIndex - attrIndex;
		}
	}
	
	/**
	 * Orders records by ascending id; the TreeSet keeps only one of any records that share an id.
	 */
	static class RecordComparator implements Comparator {
		public int compare(Object a, Object b) {
			hk.calvonor.csis.biosphere.data.Record recordA = (hk.calvonor.csis.biosphere.data.Record) a;
			hk.calvonor.csis.biosphere.data.Record recordB = (hk.calvonor.csis.biosphere.data.Record) b;
			return recordA.getId() - recordB.getId();
		}
	}
}
