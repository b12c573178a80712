/*
 * Loads a serialized clustering result and a HARP-format dataset, then prints tab-separated
 * reports to standard output. The command-line arguments are args[0] for the result file, args[1]
 * for the dataset and args[2] for a signature-gene list. The reports cover each cluster's class
 * make-up, its spread over selected and unselected attributes, its sorted relevance indices, the
 * ranks of the signature genes, and finally the cluster's record IDs and selected attribute
 * indices. Every per-cluster array is indexed by position in one expanded cluster list built near
 * the start, so all sections share that order.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.algorithm.HARP1Cluster;
import hk.calvonor.csis.biosphere.algorithm.HierarchicalCluster;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.MissingConfigurationException;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;
import hk.calvonor.csis.biosphere.similarityscore.RelativeVarianceScore;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileReader;
import java.io.LineNumberReader;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

public class BioinformaticsLymphomaResultAnalyzer {
	public static void main(String[] args) throws Exception {

		System.out.println("Start time: " + new Date());
		
		// Read clusters
		File clusteringResultFile = new File(args[0]);
		ObjectInputStream clusteringResultReader = new ObjectInputStream(
				new FileInputStream(clusteringResultFile));
		ClusteringResult[] clusteringResult = (ClusteringResult[]) clusteringResultReader
				.readObject();
		clusteringResultReader.close();
		// Only the first result in the deserialized array is analysed.
		ClusteringResult r = clusteringResult[0];
		ClusteringResultInfo resultInfo = new ClusteringResultInfo(r);

		// Read dataset
		DatasetInfo info = resultInfo.getDatasetInfo();
		int attrCount = info.getAttrCount();
		int classCount = info.getClassCount();
		int recordCount = info.getRecordCount();
		ArrayList records = new ArrayList();
		File datasetFile = new File(args[1]);
		DatasetReader reader = new HARPDatasetReader(datasetFile);
		// Reads until readRecord returns null and keeps every record in memory, because the
		// histograms built later need the whole dataset.
		for (Record record = reader.readRecord(); record != null; record = reader
				.readRecord())
			records.add(record);
		reader.close();

		// Get a list of requested clusters together with their child clusters
		List clusters = resultInfo.getClusterList();
		// The bound is the result's cluster count, and each child pair is appended after the
		// listed clusters. Cluster numbers printed later follow this order: listed clusters first,
		// then their children in pairs.
		for (int i = 0; i < resultInfo.getClusterCount(); ++i) {
			HierarchicalCluster c = (HierarchicalCluster) clusters.get(i);
			if (c.getChildNode1() != null) {
				clusters.add(c.getChildNode1());
				clusters.add(c.getChildNode2());
			}
		}
		int clusterCount = clusters.size();

		// Get a list of selected and unselected attributes for each cluster
		BitSet[] selectedAttrs = new BitSet[clusterCount];
		BitSet[] unselectedAttrs = new BitSet[clusterCount];
		for (int i = 0; i < clusterCount; ++i) {
			Cluster c = (Cluster) clusters.get(i);
			selectedAttrs[i] = c.getSelectedAttrs();
			// The clone keeps the flip from altering the cluster's own bit set. Flipping only the
			// range 0 to attrCount gives the complement within real attributes; for example, with
			// 4 attributes and {0,2} selected, the unselected set becomes {1,3}.
			unselectedAttrs[i] = (BitSet) selectedAttrs[i].clone();
			unselectedAttrs[i].flip(0, attrCount);
		}

		// Cluster basic info
		System.out.println("0. Basic cluster information");
		System.out.print("Cluster");
		System.out.print("\tMember types");
		System.out.print("\tNo. sel attr");
		System.out.println();

		for (int i = 0; i < clusterCount; ++i) {
			Cluster c = (Cluster) clusters.get(i);

			System.out.print(i);

			StringBuffer member = new StringBuffer("");
			// Lists only classes with members, joined by ", ", for example "5 A, 2 B".
			for (int j = 0; j < classCount; ++j) {
				int classSize = c.getClassSize(j);
				if (classSize != 0) {
					if (member.length() != 0)
						member.append(", ");
					member.append(classSize + " " + info.getClassLabel(j));
				}
			}
			System.out.print("\t" + member.toString());
			System.out.print("\t" + c.getSelectedAttrCount());
			System.out.println();
		}
		System.out.println();

		// Calculate intra and inter variances
		float[] intraVar = new float[clusterCount];
		float[] intraVarSelAttr = new float[clusterCount];
		float[] intraVarUnselAttr = new float[clusterCount];
		float[] interVar = new float[clusterCount];
		float[] interVarSelAttr = new float[clusterCount];
		float[] interVarUnselAttr = new float[clusterCount];

		for (int i = 0; i < clusterCount; ++i) {
			Cluster c = (Cluster) clusters.get(i);

			intraVar[i] = 0;
			intraVarSelAttr[i] = 0;
			intraVarUnselAttr[i] = 0;
			int intraVarN = 0, intraVarSelAttrN = 0, intraVarUnselAttrN = 0;

			for (int j = 0; j < attrCount; ++j) {
				NumericAttributeStatistics stat = (NumericAttributeStatistics) c
						.getAttrStat(j);
				// Attributes whose population variance is NaN are left out of every sum and every
				// count below.
				float variance = stat.getAttrPopVariance();

				if (!Float.isNaN(variance)) {

					// Intra variance
					intraVar[i] += variance;
					++intraVarN;
					if (selectedAttrs[i].get(j)) {
						intraVarSelAttr[i] += variance;
						++intraVarSelAttrN;
					} else {
						intraVarUnselAttr[i] += variance;
						++intraVarUnselAttrN;
					}

					// Inter variance
					float var = (float) (info.getNumAttrPopVariance(j)
							* recordCount
							- variance * c.getRecordCount() + recordCount
							* Math.pow(info.getNumAttrMean(j)
									- stat.getAttrMean(), 2));
					// The numerator is N·σ²(all) − n·σ²(cluster) + N·(mean(all) − mean(cluster))².
					// It is divided by the number of records outside the cluster. For example,
					// N=10, n=4, σ²(all)=2, σ²(cluster)=1 and a mean gap of 1 give (20−4+10)/6 ≈
					// 4.33. If the cluster holds every record, the divisor is zero and float
					// division yields Infinity or NaN instead of throwing.
					var /= recordCount - c.getRecordCount();

					interVar[i] += var;
					if (selectedAttrs[i].get(j)) {
						interVarSelAttr[i] += var;
					} else {
						interVarUnselAttr[i] += var;
					}
				}
			}
			// Each sum is averaged over its non-NaN attributes and square-rooted, giving a
			// root-mean-square deviation. If a group has no attributes, 0/0 makes the value NaN.
			intraVar[i] /= intraVarN;
			intraVar[i] = (float) Math.pow(intraVar[i], 0.5);
			intraVarSelAttr[i] /= intraVarSelAttrN;
			intraVarSelAttr[i] = (float) Math.pow(intraVarSelAttr[i], 0.5);
			intraVarUnselAttr[i] /= intraVarUnselAttrN;
			intraVarUnselAttr[i] = (float) Math.pow(intraVarUnselAttr[i], 0.5);

			// The inter sums use the intra counts as divisors because each attribute adds to both
			// sums under the same conditions.
			interVar[i] /= intraVarN;
			interVar[i] = (float) Math.pow(interVar[i], 0.5);
			interVarSelAttr[i] /= intraVarSelAttrN;
			interVarSelAttr[i] = (float) Math.pow(interVarSelAttr[i], 0.5);
			interVarUnselAttr[i] /= intraVarUnselAttrN;
			interVarUnselAttr[i] = (float) Math.pow(interVarUnselAttr[i], 0.5);
		}

		// Show intra and inter variances
		System.out.println("1. Distances");
		System.out.print("Cluster");
		System.out.print("\tIntra all");
		System.out.print("\tIntra sel");
		System.out.print("\tIntra non sel");
		System.out.print("\tInter all");
		System.out.print("\tInter sel");
		System.out.print("\tInter non sel");
		System.out.print("\t");
		System.out.print("\tIntra sel ratio");
		System.out.print("\tIntra non sel ratio");
		System.out.print("\tInter sel ratio");
		System.out.println();

		for (int i = 0; i < clusterCount; ++i) {
			System.out.print(i);
			System.out.print("\t" + intraVar[i]);
			System.out.print("\t" + intraVarSelAttr[i]);
			System.out.print("\t" + intraVarUnselAttr[i]);
			System.out.print("\t" + interVar[i]);
			System.out.print("\t" + interVarSelAttr[i]);
			System.out.print("\t" + interVarUnselAttr[i]);
			System.out.print("\t");
			// The ratios express each subset's value as a fraction of the value over all
			// attributes.
			System.out.print("\t" + (intraVarSelAttr[i] / intraVar[i]));
			System.out.print("\t" + (intraVarUnselAttr[i] / intraVar[i]));
			System.out.print("\t" + (interVarSelAttr[i] / interVar[i]));
			System.out.println();
		}
		System.out.println();

		// Try to get histogram validation flag from config
		ConfigurationReader config = resultInfo.getConfigReader();

		boolean needHistValidation;

		try {
			// Only the value "false", in any letter case, turns validation off. A missing key or
			// any other value leaves it on.
			String histValidationConfig = config.getStringConfig("hv", false);
			if (histValidationConfig != null
					&& histValidationConfig.equalsIgnoreCase("false")) {
				needHistValidation = false;
			} else {
				needHistValidation = true;
			}
		} catch (MissingConfigurationException e) {
			// The default is true
			needHistValidation = true;
		}

		// Calculate relevance index and sort
		System.out.println("2. Relevance indices");
		RelativeVarianceScore similarityScore = new RelativeVarianceScore(info);
		// Histograms come from the full record list and must be built before any relevance index
		// or histogram check is requested.
		similarityScore.buildHistograms(records);
		BitSet unselectedAttrsByUser = null;

		float[][] relevanceIndices = new float[clusterCount][];
		float[][] sortedRelevanceIndices = new float[clusterCount][];
		for (int i = 0; i < clusterCount; ++i) {
			Cluster c = (Cluster) clusters.get(i);

			relevanceIndices[i] = new float[attrCount];
			for (int j = 0; j < attrCount; ++j) {
				float relevance = similarityScore.getRelevanceIndex(c
						.getAttrStat(j), j);
				if (needHistValidation) {
					if (!similarityScore.checkHistogram(
							(NumericAttributeStatistics) c.getAttrStat(j), j)) {
						// An attribute that fails the histogram check gets relevance zero, and
						// that zero is also what gets sorted and ranked.
						relevance = 0;
					}
				}
				relevanceIndices[i][j] = relevance;
			}

			sortedRelevanceIndices[i] = new float[attrCount];
			for (int j = 0; j < attrCount; ++j)
				sortedRelevanceIndices[i][j] = relevanceIndices[i][j];
			// Sorts each cluster's copy in ascending order, while relevanceIndices keeps attribute
			// order. The table below walks the array from the end to print values highest first.
			Arrays.sort(sortedRelevanceIndices[i]);
		}

		// Print sorted relevance indices of each cluster, highest first
		System.out.print("Attr index");
		for (int i = 0; i < clusterCount; ++i)
			System.out.print("\tCluster " + i);
		System.out.println();

		System.out.print("No. sel attr");
		for (int i = 0; i < clusterCount; ++i) {
			Cluster c = (Cluster) clusters.get(i);
			System.out.print("\t" + c.getSelectedAttrCount());
		}
		System.out.println();
		System.out.print("Avg. R value");
		for (int i = 0; i < clusterCount; ++i) {
			// Every cluster, children included, must be a HARP1Cluster, or this cast throws
			// ClassCastException.
			HARP1Cluster c = (HARP1Cluster) clusters.get(i);
			System.out.print("\t" + c.getSelectedAttrAvgRel(null, null));
		}
		System.out.println();

		for (int i = attrCount - 1; i >= 0; --i) {
			// Row label 0 is the largest value, so attribute position attrCount−1 in the sorted
			// array is printed first.
			System.out.print(attrCount - 1 - i);
			for (int j = 0; j < clusterCount; ++j) {
				System.out.print("\t" + sortedRelevanceIndices[j][i]);
			}
			System.out.println();
		}
		System.out.println();

		// Read signature genes
		File signatureFile = new File(args[2]);
		LineNumberReader signatureReader = new LineNumberReader(new FileReader(
				signatureFile));
		// LinkedHashMap keeps the file's gene order and merges repeated names. A null value marks
		// a gene not yet matched to an attribute.
		Map signatureMap = new LinkedHashMap();
		for (String line = signatureReader.readLine(); line != null; line = signatureReader
				.readLine()) {
			if (line.length() != 0)
				signatureMap.put(line, null);
		}
		signatureReader.close();

		// Map signature genes into attributes
		for (int i = 0; i < attrCount; ++i) {
			String geneName = info.getAttrMetaData(i, "NAME");
			// If several attributes share a NAME, the last matching index is kept.
			if (signatureMap.containsKey(geneName))
				signatureMap.put(geneName, new Integer(i));
		}

		System.out.println("3. Signature genes");
		System.out.print("Gene name");
		for (int i = 0; i < clusterCount; ++i) {
			System.out.print("\tCluster " + i + " rel index");
			System.out.print("\tCluster " + i + " rank (start with 1)");
		}
		System.out.println();

		System.out.print("No. rec.");
		for (int i = 0; i < clusterCount; ++i) {
			Cluster c = (Cluster) clusters.get(i);
			System.out.print("\t\t" + c.getRecordCount());
		}
		System.out.println();

		System.out.print("No. sel attr");
		for (int i = 0; i < clusterCount; ++i) {
			Cluster c = (Cluster) clusters.get(i);
			System.out.print("\t\t" + c.getSelectedAttrCount());
		}
		System.out.println();

		for (Iterator i = signatureMap.keySet().iterator(); i.hasNext();) {
			String geneName = (String) i.next();
			Integer attrIndex = (Integer) signatureMap.get(geneName);
			if (attrIndex == null) {
				// A gene absent from the dataset prints as a bare name with no columns.
				System.out.println(geneName);
			} else {
				int attrIndexInt = attrIndex.intValue();
				System.out.print(geneName);

				for (int j = 0; j < clusterCount; ++j) {
					Cluster c = (Cluster) clusters.get(j);
					// Relevance and rank are shown only when this cluster selected the attribute;
					// otherwise both columns print "-".
					if (selectedAttrs[j].get(attrIndexInt)) {
						float relevanceIndex = similarityScore
								.getRelevanceIndex(
										c.getAttrStat(attrIndexInt),
										attrIndexInt);
						if (needHistValidation) {
							if (!similarityScore
									.checkHistogram(
											(NumericAttributeStatistics) c
													.getAttrStat(attrIndexInt),
											attrIndexInt)) {
								relevanceIndex = 0;
							}
						}
						// The index is recomputed exactly as when the sorted array was filled, so
						// the value is present there. binarySearch may hit any of several equal
						// entries, so the loop advances to the last one, and attrCount − index
						// gives rank 1 for the highest value. For example, with [0.1, 0.5, 0.5,
						// 0.9] and value 0.5, the search settles at index 2 and the rank is 4−2=2.
						int rank = Arrays.binarySearch(
								sortedRelevanceIndices[j], relevanceIndex);
						while (rank != attrCount - 1
								&& sortedRelevanceIndices[j][rank + 1] == relevanceIndex)
							++rank;
						System.out.print("\t" + relevanceIndex);
						System.out.print("\t" + (attrCount - rank));
					} else {
						System.out.print("\t-");
						System.out.print("\t-");
					}
				}
				System.out.println();
			}
		}
		System.out.println();

		// Display origin IDs of records and dimensions of each cluster
		for (int i = 0; i < clusterCount; ++i) {
			Cluster c = (Cluster) clusters.get(i);
			List clusterRecords = c.getRecordList();
			int nRecords = c.getRecordCount();
			int nAttrs = c.getSelectedAttrCount();

			System.out.println(i + "\t" + nRecords + "\t" + nAttrs);

			// The array is sized by getRecordCount, so the record list must hold at least that
			// many entries.
			int[] originIDs = new int[nRecords];
			for (int j = 0; j < nRecords; ++j)
				originIDs[j] = ((Record) clusterRecords.get(j)).getId();
			Arrays.sort(originIDs);
			for (int j = 0; j < nRecords; ++j) {
				System.out.print((j == 0 ? "" : ",") + originIDs[j]);
			}
			System.out.println();

			StringBuffer buf = new StringBuffer("");
			for (int j = 0; j < attrCount; j++) {
				if (selectedAttrs[i].get(j)) {
					buf.append((buf.length() == 0 ? "" : ",") + j);
				}
			}
			System.out.println(buf);
		}

		System.out.println("End time: " + new Date());
	}

	/**
	 * Randomly generates and draws a set of 1's in a bit set without repeats.
	 */
	static BitSet drawRandomDims(int size, int n, Random rand) {
		BitSet selDims = new BitSet(size);
		for (int i = 0; i < n; ++i) {
			// On a collision the index moves to the next unset position, wrapping at size, so each
			// of the n draws sets a new bit. n must not exceed size; otherwise, once every bit is
			// set, the probe loop never ends.
			int index = rand.nextInt(size);
			while (selDims.get(index)) {
				index = (index + 1) % size;
			}
			selDims.set(index);
		}
		return selDims;
	}
}
