/*
 * Reads a HARP-format dataset named by the first argument, groups its records by class label, and
 * for each class measures, attribute by attribute, how the class stands apart from the remaining
 * records. Whole-dataset statistics are cloned and the class's records removed to get out-of-class
 * mean and variance, and these yield a relative SD and a contrast ratio per attribute. Attributes
 * are ranked by descending contrast, and a subspace is grown one attribute at a time in that
 * order. At each size it computes average intra-class and inter-class Euclidean distances and a
 * centroid-radius accuracy for several outlier rates, then prints everything per class as
 * tab-separated rows.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.DatasetReader;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;
import hk.calvonor.csis.biosphere.similarityscore.EuclideanScore;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

public class ProjectedClusterDetector {
	public static void main(String[] args) throws Exception {
		// read dataset and group by cluster
		File file = new File(args[0]);
		DatasetReader dsReader = new HARPDatasetReader(file);
		DatasetInfo dataInfo = dsReader.getDatasetInfo();
		List recordList = new ArrayList();
		Record r = dsReader.readRecord();
		while(r != null) {
			recordList.add(r);
			r = dsReader.readRecord(); 
		}
		dsReader.close();
		
		int k = dataInfo.getClassCount();
		TempCluster[] actClusters = new TempCluster[k];
		for(int i = 0; i < k; i++)
			actClusters[i] = new TempCluster(dataInfo);
		int n = dataInfo.getRecordCount();
		for(int i = 0; i < n; i++) {
			r = (Record) recordList.get(i);
			// Class label indices index actClusters directly, so they must lie in 0..k-1; n is
			// taken from dataInfo and must not exceed the number of records read.
			actClusters[r.getClassLabelIndex()].addRecord(r);
		}

		// find attr and rel sd for each class
		int d = dataInfo.getAttrCount();
		NumericAttributeStatistics[][] attrSDandRelAvg = new NumericAttributeStatistics[k][];
		for(int i = 0; i < k; i++) { // for each class
			attrSDandRelAvg[i] = new NumericAttributeStatistics[d];			
			for(int j = 0; j < d; j++) { // for each attr
				// Removing class i's records from a clone of the whole-dataset statistics leaves
				// the statistics of the records outside class i.
				attrSDandRelAvg[i][j] = (NumericAttributeStatistics) dataInfo.getAttrStat(j).clone();
				int nj = actClusters[i].getRecordCount();
				for(int l = 0; l < nj; l++)
					attrSDandRelAvg[i][j].removeData(actClusters[i].getRecord(l), j);
			}
		}
		
		double[][] relSD = new double[k][];
		double[][] contrastRatio = new double[k][];
		for(int i = 0; i < k; i++) {
			relSD[i] = new double[d];
			contrastRatio[i] = new double[d];
			for(int j = 0; j < d; j++) {
				double ATTR_MEAN = attrSDandRelAvg[i][j].getAttrMean();
				double ATTR_VAR = attrSDandRelAvg[i][j].getAttrSampleVariance();
				double REL_MEAN = ((NumericAttributeStatistics) actClusters[i].getAttrStat(j)).getAttrMean();
				double REL_SD = ((NumericAttributeStatistics) actClusters[i].getAttrStat(j)).getAttrSampleStdDev();
				// Square root of the outside variance plus the squared gap between the outside
				// mean and the class mean; for example, variance 4 and a mean gap of 3 give 5.
				relSD[i][j] = Math.pow(ATTR_VAR + Math.pow(ATTR_MEAN - REL_MEAN, 2), 0.5);
				// A class SD of zero gives Infinity, or NaN if relSD is also zero, since this is a
				// double division.
				contrastRatio[i][j] = relSD[i][j] / REL_SD;
			}
		}
		
		// order attr of class by contrast ratio
		TreeMap[] attrOrderMap = new TreeMap[k]; 
		for(int i = 0; i < k; i++) {
			final double[] ratio = contrastRatio[i];
			// Keys and values are both the attribute index; breaking ties by index keeps
			// attributes with equal ratios as separate entries.
			attrOrderMap[i] = new TreeMap(new Comparator() { // largest ratio first, ties by attr
				public int compare(Object a, Object b) {
					int x = ((Integer) a).intValue(), y = ((Integer) b).intValue();
					int byRatio = Double.compare(ratio[y], ratio[x]);
					return byRatio != 0 ? byRatio : x - y;
				}
			});
			for(int j = 0; j < d; j++)
				attrOrderMap[i].put(new Integer(j), new Integer(j));
		}
		
		// compute intra-intra and intra-extra dist
		double[][] intraDist = new double[k][];
		double[][] interDist = new double[k][];
		EuclideanScore score = new EuclideanScore(dataInfo);
		for(int i = 0; i < k; i++) { // for each class
			intraDist[i] = new double[d];
			interDist[i] = new double[d];
			// The bits accumulate, so at step y the subspace holds the y+1 highest-contrast
			// attributes.
			BitSet attrs = new BitSet(d);
			Iterator orderedKeys = attrOrderMap[i].keySet().iterator();
			for(int y = 0; y < d; y++) {  // for growing subspace
				attrs.set(((Integer) attrOrderMap[i].get(orderedKeys.next())).intValue());
				intraDist[i][y] = 0;
				int numPairs = 0;
				for(int p = 0; p < actClusters[i].getRecordCount(); p++) {
					for(int j = p + 1; j < actClusters[i].getRecordCount(); j++) {
						float dist = score.getDist(actClusters[i].getRecord(p), actClusters[i].getRecord(j), attrs);
						// NaN distances are left out of both the sum and the pair count.
						if(!Float.isNaN(dist)) {
							intraDist[i][y] += dist;
							numPairs++; 
						}
					}
				}
				// A class with fewer than two records, or with only NaN distances, gives 0/0 = NaN
				// here.
				intraDist[i][y] /= numPairs;
				
				interDist[i][y] = 0;
				numPairs = 0;
				for(int p = 0; p < actClusters[i].getRecordCount(); p++) {
					for(int m = 0; m < k; m++) {
						if(i != m) {
							for(int j = 0; j < actClusters[m].getRecordCount(); j++) {
								float dist = score.getDist(actClusters[i].getRecord(p), actClusters[m].getRecord(j), attrs);
								if(!Float.isNaN(dist)) {
									interDist[i][y] += dist;
									numPairs++; 
								}
							}
						}
					}
				}
				interDist[i][y] /= numPairs;
			}
		}
		
		// compute accuracy, euclidean
		double[] d1Options = {0.0, 0.1, 0.2, 0.3};
		double[][][] accuracy = new double[k][][];
		for(int i = 0; i < k; i++) {
			accuracy[i] = new double[d][];
			for(int j = 0; j < d; j++)
				accuracy[i][j] = new double[d1Options.length];
		}
		
		for(int i = 0; i < k; i++) { // for each class
			Record classCenter = actClusters[i].getCentroid();
			BitSet attrs = new BitSet(d);
			Iterator orderedKeys = attrOrderMap[i].keySet().iterator();
			double[] intraClassDist = new double[actClusters[i].getRecordCount()];
			// Sized for every record outside class i; nextIndex fills it cluster by cluster.
			double[] interClassDist = new double[dataInfo.getRecordCount() - actClusters[i].getRecordCount()];
			for(int y = 0; y < d; y++) {  // for growing subspace
				attrs.set(((Integer) attrOrderMap[i].get(orderedKeys.next())).intValue());
				for(int j = 0; j < actClusters[i].getRecordCount(); j++)
					intraClassDist[j] = score.getDist(actClusters[i].getRecord(j), classCenter, attrs);
				int nextIndex = 0;
				for(int c = 0; c < k; c++) {
					if(c == i)
						continue;
					for(int j = 0; j < actClusters[c].getRecordCount(); j++) {
						interClassDist[nextIndex++] = score.getDist(actClusters[c].getRecord(j), classCenter, attrs);
					}
				}
				
				// Sorting lets an index act as a percentile; both arrays are fully refilled on
				// each step, so sorting in place is harmless.
				Arrays.sort(intraClassDist);
				Arrays.sort(interClassDist);
				for(int w = 0; w < d1Options.length; w++) {
					// For an outlier rate r > 0 the radius is set by member floor(n(1-r)); r = 0
					// uses the last index n-1, the farthest member.
					int intraIndex = (d1Options[w] != 0) ? (int) (actClusters[i].getRecordCount() * (1 - d1Options[w])) :
						actClusters[i].getRecordCount() - 1;
					
					double intraDistLimit = intraClassDist[intraIndex];
					int searchIndex = Arrays.binarySearch(interClassDist, intraDistLimit);
					// For a miss, the insertion point equals the number of outside distances below
					// the radius; for a hit, everything up to the matched element is counted.
					int forward = (searchIndex < 0) ? (-1 * searchIndex - 1) : (searchIndex + 1);
					// Share of records within the radius that belong to the class; for example,
					// intraIndex 49 (50 members) and forward 5 give 1 - 5/55 ≈ 0.909.
					accuracy[i][y][w] = 1 - (float) forward / ((float)(intraIndex + 1) + forward);  
				}
			}
		}		
		
		// output
		for(int i = 0; i < k; i++) {
			// Each row has d columns, and column j stands for the attribute itself or, from "Avg
			// int-int dist" down, the subspace of the j+1 top-ranked attributes.
			System.out.println("Class " + dataInfo.getClassLabel(i));
			System.out.print("Intra mean");
			for(int j = 0; j < d; j++)
				System.out.print("\t" + ((NumericAttributeStatistics) actClusters[i].getAttrStat(j)).getAttrMean());
			System.out.println();
			System.out.print("Intra SD");
			for(int j = 0; j < d; j++)
				System.out.print("\t" + ((NumericAttributeStatistics) actClusters[i].getAttrStat(j)).getAttrSampleStdDev());
			System.out.println();
			System.out.print("Extra mean");
			for(int j = 0; j < d; j++)
				System.out.print("\t" + attrSDandRelAvg[i][j].getAttrMean());
			System.out.println();
			System.out.print("Extra SD");
			for(int j = 0; j < d; j++)
				System.out.print("\t" + attrSDandRelAvg[i][j].getAttrSampleStdDev());
			System.out.println();
			System.out.print("Relative SD");
			for(int j = 0; j < d; j++)
				System.out.print("\t" + relSD[i][j]);
			System.out.println();
			System.out.print("Contrast");
			for(int j = 0; j < d; j++)
				System.out.print("\t" + contrastRatio[i][j]);
			System.out.println();
			System.out.print("Attr order");
			Iterator orderedKeys = attrOrderMap[i].keySet().iterator();
			while(orderedKeys.hasNext()) 
				System.out.print("\tA" + (attrOrderMap[i].get(orderedKeys.next())));
			System.out.println();
			System.out.print("Avg int-int dist");
			for(int j = 0; j < d; j++)
				System.out.print("\t" + intraDist[i][j]);
			System.out.println();
			System.out.print("Avg int-ext dist");
			for(int j = 0; j < d; j++)
				System.out.print("\t" + interDist[i][j]);
			System.out.println();
			System.out.print("Avg int-ext to int-int ratio");
			for(int j = 0; j < d; j++)
				System.out.print("\t" + interDist[i][j] / intraDist[i][j]);
			System.out.println();
			for(int w = 0; w < d1Options.length; w++) {
				System.out.print("Accuracy (outlier rate = " + d1Options[w] + ")");
				for(int j = 0; j < d; j++)
					System.out.print("\t" + accuracy[i][j][w]);
				System.out.println();
			}
			System.out.println();
		}
	}
	
	/**
	 * Cluster subclass that keeps a record list in step with the per-attribute statistics and
	 * class statistics on every add and remove.
	 */
	static class TempCluster extends Cluster {
		public TempCluster(DatasetInfo dataInfo) {
			super(dataInfo);		
			// addRecord and removeRecord update this list together with attrStatList and
			// classStat.
			recordList = new ArrayList();
		}
		
		public TempCluster(Cluster c) {
			super(c);
		}
		
		/**
		 * The copy is built through the Cluster copy constructor, so what it shares with this
		 * instance depends on that constructor.
		 */
		public Object clone() {
			return new TempCluster(this);
		}
		
		public void addRecord(Record newRecord) {
			recordList.add(newRecord);
			int d = dataInfo.getAttrCount();
			for(int i = 0; i < d; i++)
				attrStatList[i].addData(newRecord, i);
			classStat.addData(newRecord);
		}
		
		public void removeRecord(Record r) {
			// List.remove(Object) drops the first element equal to r; the statistics are updated
			// afterwards whether or not a match was found.
			recordList.remove(r);
			int d = dataInfo.getAttrCount();
			for(int i = 0; i < d; i++)
				attrStatList[i].removeData(r, i);
			classStat.removeData(r);
		}
	}
}
