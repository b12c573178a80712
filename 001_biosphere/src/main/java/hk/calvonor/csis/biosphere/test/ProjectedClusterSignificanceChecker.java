/*
 * Measures how well the attribute subsets chosen by a saved clustering result fit the dataset's
 * true classes. All records are read and grouped by class label into TempCluster objects, and each
 * class is paired with one result cluster's selected attributes. For each class it averages
 * Euclidean distances and Pearson correlations within the class and against the other classes,
 * over all attributes and over the selected ones, skipping NaN scores. It then assigns every
 * record to the class centroid closest on that class's selected attributes and counts true
 * positives, false positives and false negatives. All figures are printed tab-separated.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;
import hk.calvonor.csis.biosphere.similarityscore.EuclideanScore;
import hk.calvonor.csis.biosphere.similarityscore.PearsonScore;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class ProjectedClusterSignificanceChecker {

	public static void main(String[] args) throws Exception {
		// read dataset
		File file = new File("D:\\researcher\\MPhil\\Research\\OwnWork\\HARP\\Datasets\\MixedDatasets\\yr01_yeast.log.row_mean_centered_std.data");
		DatasetReader dataReader = new HARPDatasetReader(file);
		DatasetInfo datasetInfo = dataReader.getDatasetInfo();
		// Later loops index this list from 0 to the record count reported by the dataset info, so
		// that count must not exceed the number of records read.
		List recordList = new ArrayList();
		Record record = dataReader.readRecord();
		while (record != null) {
			recordList.add(record);
			record = dataReader.readRecord();
		}
		dataReader.close();

		// build one cluster per real class
		int classCount = datasetInfo.getClassCount();
		TempCluster[] clusters = new TempCluster[classCount];
		for (int i = 0; i<classCount; i++) {
			clusters[i] = new TempCluster(datasetInfo);
		}
		int recordCount = datasetInfo.getRecordCount();
		for (int i = 0; i<recordCount; i++) {
			Record currentRecord = (Record)recordList.get(i);
			// The class label index is used directly as an array index, so it must lie in
			// 0..classCount-1.
			clusters[currentRecord.getClassLabelIndex()].addRecord(currentRecord);
		}

		// read clustering result
		File resultFile = new File("D:\\researcher\\MPhil\\Research\\OwnWork\\HARP\\Working\\results\\HARP1.y_l_rmcs.result.20030414EuclideanScoreMD20-70MDPENfalse.obj");
		ObjectInputStream in = new ObjectInputStream(new FileInputStream(resultFile));
		// The file holds an array of results, and only the first one is examined.
		ClusteringResult[] results = (ClusteringResult[])in.readObject();
		in.close();
		ClusteringResult result = results[0];

		// result cluster matching each class
		int[] clusterOrder = {0, 3, 4, 2, 1};
		// clusterOrder[i] names the result cluster paired with class i, so class 1 uses the
		// selected attributes of result cluster 3; it must have at least classCount entries.
		BitSet[] selectedAttrs = new BitSet[classCount];
		for (int i = 0; i<classCount; i++) {
			selectedAttrs[i] = ((Cluster)result.getClusterList().get(clusterOrder[i])).getSelectedAttrs();
		}
		BitSet[] nonSelectedAttrs = new BitSet[classCount];
		for (int i = 0; i<classCount; i++) {
			// The flip below works on a clone, so the BitSet that selectedAttrs[i] refers to keeps
			// its original bits.
			nonSelectedAttrs[i] = (BitSet)selectedAttrs[i].clone();
			// Flipping bits 0..attrCount-1 gives the complement within the attribute range: with
			// 10 attributes and {2, 5} selected, the other 8 become set.
			nonSelectedAttrs[i].flip(0, datasetInfo.getAttrCount());
		}

		// intra-class Euclidean distances
		EuclideanScore euclideanScore = new EuclideanScore(datasetInfo);
		float[] intraDistAll = new float[classCount];
		float[] intraDistSel = new float[classCount];
		float[] intraDistNonSel = new float[classCount];
		for (int i = 0; i<classCount; i++) {
			TempCluster cluster = clusters[i];
			double sumAll = 0.0;
			double sumSel = 0.0;
			double sumNonSel = 0.0;
			int countAll = 0;
			int countSel = 0;
			int countNonSel = 0;
			// Every ordered pair of distinct records is visited, so each pair is scored twice; a
			// class of 4 records gives 12 distance scores.
			for (int j = 0; j<cluster.getRecordCount(); j++) {
				Record record1 = cluster.getRecord(j);
				for (int k = 0; k<cluster.getRecordCount(); k++) {
					if (j != k) {
						Record record2 = cluster.getRecord(k);
						float dist = euclideanScore.getDist(record1, record2);
						// Each kind of distance is counted only when it is not NaN, so the three
						// counts can differ and each average uses its own count.
						if (!Float.isNaN(dist)) {
							countAll++;
							sumAll += (double)dist;
						}
						float distSel = euclideanScore.getDist(record1, record2, selectedAttrs[i]);
						if (!Float.isNaN(distSel)) {
							countSel++;
							sumSel += (double)distSel;
						}
						float distNonSel = euclideanScore.getDist(record1, record2, nonSelectedAttrs[i]);
						if (!Float.isNaN(distNonSel)) {
							countNonSel++;
							sumNonSel += (double)distNonSel;
						}
					}
				}
			}
			// A zero count, such as in a class with one record, yields 0 rather than a division by
			// zero.
			intraDistAll[i] = countAll == 0 ? 0.0F : (float)sumAll / countAll;
			intraDistSel[i] = countSel == 0 ? 0.0F : (float)sumSel / countSel;
			intraDistNonSel[i] = countNonSel == 0 ? 0.0F : (float)sumNonSel / countNonSel;
		}

		// inter-class Euclidean distances
		float[] interDistAll = new float[classCount];
		float[] interDistSel = new float[classCount];
		for (int i = 0; i<classCount; i++) {
			TempCluster cluster = clusters[i];
			double sumAll = 0.0;
			double sumSel = 0.0;
			int countAll = 0;
			int countSel = 0;
			// Every record of class i is paired with every record of each other class, giving
			// nA*nB scores for each pair of classes.
			for (int j = 0; j<classCount; j++) {
				if (i != j) {
					TempCluster otherCluster = clusters[j];
					for (int k = 0; k<cluster.getRecordCount(); k++) {
						Record record1 = cluster.getRecord(k);
						for (int l = 0; l<otherCluster.getRecordCount(); l++) {
							Record record2 = otherCluster.getRecord(l);
							float dist = euclideanScore.getDist(record1, record2);
							if (!Float.isNaN(dist)) {
								countAll++;
								sumAll += (double)dist;
							}
							// The inter-class selected distance always uses class i's attribute
							// set, even though record2 belongs to another class.
							float distSel = euclideanScore.getDist(record1, record2, selectedAttrs[i]);
							if (!Float.isNaN(distSel)) {
								countSel++;
								sumSel += (double)distSel;
							}
						}
					}
				}
			}
			interDistAll[i] = countAll == 0 ? 0.0F : (float)sumAll / countAll;
			interDistSel[i] = countSel == 0 ? 0.0F : (float)sumSel / countSel;
		}

		// intra-class Pearson correlations
		PearsonScore pearsonScore = new PearsonScore(datasetInfo);
		float[] intraCorrAll = new float[classCount];
		float[] intraCorrSel = new float[classCount];
		for (int i = 0; i<classCount; i++) {
			TempCluster cluster = clusters[i];
			double sumAll = 0.0;
			double sumSel = 0.0;
			int countAll = 0;
			int countSel = 0;
			for (int j = 0; j<cluster.getRecordCount(); j++) {
				Record record1 = cluster.getRecord(j);
				// Here k starts at j + 1, so each unordered pair is scored once; 4 records give 6
				// correlations, not 12.
				for (int k = j + 1; k<cluster.getRecordCount(); k++) {
					Record record2 = cluster.getRecord(k);
					float sim = pearsonScore.getSim(record1, record2);
					if (!Float.isNaN(sim)) {
						countAll++;
						sumAll += (double)sim;
					}
					float simSel = pearsonScore.getSim(record1, record2, selectedAttrs[i]);
					if (!Float.isNaN(simSel)) {
						countSel++;
						sumSel += (double)simSel;
					}
				}
			}
			intraCorrAll[i] = countAll == 0 ? 0.0F : (float)sumAll / countAll;
			intraCorrSel[i] = countSel == 0 ? 0.0F : (float)sumSel / countSel;
		}

		// inter-class Pearson correlations
		float[] interCorrAll = new float[classCount];
		float[] interCorrSel = new float[classCount];
		for (int i = 0; i<classCount; i++) {
			TempCluster cluster = clusters[i];
			double sumAll = 0.0;
			double sumSel = 0.0;
			int countAll = 0;
			int countSel = 0;
			for (int j = 0; j<classCount; j++) {
				if (i != j) {
					TempCluster otherCluster = clusters[j];
					for (int k = 0; k<cluster.getRecordCount(); k++) {
						Record record1 = cluster.getRecord(k);
						for (int l = 0; l<otherCluster.getRecordCount(); l++) {
							Record record2 = otherCluster.getRecord(l);
							float sim = pearsonScore.getSim(record1, record2);
							if (!Float.isNaN(sim)) {
								countAll++;
								sumAll += (double)sim;
							}
							// As for distances, the selected correlation uses only the attributes
							// chosen for class i.
							float simSel = pearsonScore.getSim(record1, record2, selectedAttrs[i]);
							if (!Float.isNaN(simSel)) {
								countSel++;
								sumSel += (double)simSel;
							}
						}
					}
				}
			}
			interCorrAll[i] = countAll == 0 ? 0.0F : (float)sumAll / countAll;
			interCorrSel[i] = countSel == 0 ? 0.0F : (float)sumSel / countSel;
		}

		// assign each record to the nearest centroid; the extra slot counts unassigned records
		Record[] centroids = new Record[classCount];
		// Index classCount is an extra slot for records that no centroid gives a valid score.
		int[] truePosDist = new int[classCount + 1];
		int[] falsePosDist = new int[classCount + 1];
		int[] falseNegDist = new int[classCount + 1];
		int[] truePosCorr = new int[classCount + 1];
		int[] falsePosCorr = new int[classCount + 1];
		int[] falseNegCorr = new int[classCount + 1];
		for (int i = 0; i<classCount; i++) {
			centroids[i] = clusters[i].getCentroid();
		}
		for (int i = 0; i<=classCount; i++) {
			truePosDist[i] = 0;
			falsePosDist[i] = 0;
			falseNegDist[i] = 0;
			truePosCorr[i] = 0;
			falsePosCorr[i] = 0;
			falseNegCorr[i] = 0;
		}
		for (int i = 0; i<recordCount; i++) {
			Record currentRecord = (Record)recordList.get(i);
			float minDist = Float.MAX_VALUE;
			// Starting at classCount sends a record to the unclustered slot when every distance is
			// NaN. Strict comparison means ties keep the lower class index.
			int nearestByDist = classCount;
			float maxSim = -Float.MAX_VALUE;
			int nearestByCorr = classCount;
			for (int j = 0; j<classCount; j++) {
				// Each centroid is compared on its own class's selected attributes, so different
				// classes may be judged on different attribute subsets.
				float dist = euclideanScore.getDist(currentRecord, centroids[j], selectedAttrs[j]);
				if (!Float.isNaN(dist) && dist < minDist) {
					minDist = dist;
					nearestByDist = j;
				}
				float sim = pearsonScore.getSim(currentRecord, centroids[j], selectedAttrs[j]);
				if (!Float.isNaN(sim) && sim > maxSim) {
					maxSim = sim;
					nearestByCorr = j;
				}
			}
			// A match counts as a true positive. A record of class 2 that is closest to class 0
			// adds one false negative to class 2 and one false positive to class 0.
			if (currentRecord.getClassLabelIndex() == nearestByDist) {
				truePosDist[nearestByDist]++;
			} else {
				falseNegDist[currentRecord.getClassLabelIndex()]++;
				falsePosDist[nearestByDist]++;
			}
			if (currentRecord.getClassLabelIndex() == nearestByCorr) {
				truePosCorr[nearestByCorr]++;
			} else {
				falseNegCorr[currentRecord.getClassLabelIndex()]++;
				falsePosCorr[nearestByCorr]++;
			}
		}

		System.out.print("Intra dist sel");
		System.out.print("\tIntra dist non sel");
		System.out.print("\tIntra dist all");
		System.out.print("\tIntra dist ratio");
		System.out.print("\tInter dist sel");
		System.out.print("\tInter dist all");
		System.out.print("\tInter dist ratio");
		System.out.print("\tIntra corr sel");
		System.out.print("\tIntra corr all");
		System.out.print("\tIntra corr diff");
		System.out.print("\tInter corr sel");
		System.out.print("\tInter corr all");
		System.out.print("\tInter corr diff");
		System.out.println();
		for (int i = 0; i<classCount; i++) {
			System.out.print(intraDistSel[i]);
			System.out.print("\t" + intraDistNonSel[i]);
			System.out.print("\t" + intraDistAll[i]);
			// These are float divisions: a zero all-attribute average gives Infinity, or NaN when
			// the selected average is also zero.
			System.out.print("\t" + (intraDistSel[i] / intraDistAll[i]));
			System.out.print("\t" + interDistSel[i]);
			System.out.print("\t" + interDistAll[i]);
			System.out.print("\t" + (interDistSel[i] / interDistAll[i]));
			System.out.print("\t" + intraCorrSel[i]);
			System.out.print("\t" + intraCorrAll[i]);
			// Correlations are reported as differences rather than ratios, because they can be
			// zero or negative.
			System.out.print("\t" + (intraCorrSel[i] - intraCorrAll[i]));
			System.out.print("\t" + interCorrSel[i]);
			System.out.print("\t" + interCorrAll[i]);
			System.out.print("\t" + (interCorrSel[i] - interCorrAll[i]));
			System.out.println();
		}
		for (int i = 0; i<=classCount; i++) {
			// Each class row is named by the label of its first record, so every class needs at
			// least one record. The last row is the unclustered slot.
			System.out.println(i != classCount ? clusters[i].getRecord(0).getClassLabel() : "Unclustered");
			System.out.print("True +ve (dist): " + truePosDist[i]);
			System.out.print("\tFalse +ve (dist): " + falsePosDist[i]);
			System.out.print("\tFalse -ve (dist): " + falseNegDist[i]);
			System.out.print("\tTrue +ve (corr): " + truePosCorr[i]);
			System.out.print("\tFalse +ve (corr): " + falsePosCorr[i]);
			System.out.print("\tFalse -ve (corr): " + falseNegCorr[i]);
			System.out.println();
		}
	}

	/**
	 * This Cluster subclass starts with a new empty record list. Adding or removing a record also
	 * updates the inherited per-attribute statistics and the class statistics.
	 */
	static class TempCluster extends Cluster {
		public TempCluster(DatasetInfo info) {
			super(info);
			recordList = new ArrayList();
		}

		public TempCluster(Cluster cluster) {
			super(cluster);
		}

		/**
		 * The copy is built by the Cluster copy constructor.
		 */
		public Object clone() {
			return new TempCluster(this);
		}

		public void addRecord(Record record) {
			recordList.add(record);
			int attrCount = dataInfo.getAttrCount();
			for (int i = 0; i<attrCount; i++) {
				attrStatList[i].addData(record, i);
			}
			classStat.addData(record);
		}

		public void removeRecord(Record record) {
			// List.remove drops the first equal element. The statistics are then updated in the
			// reverse way to addRecord.
			recordList.remove(record);
			int attrCount = dataInfo.getAttrCount();
			for (int i = 0; i<attrCount; i++) {
				attrStatList[i].removeData(record, i);
			}
			classStat.removeData(record);
		}
	}
}
