/*
 * Prints the record count, the selected-attribute count, and one numeric attribute's mean and
 * sample variance for a single cluster of the first result stored in one fixed serialized file.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;

public class MeanChecker 
{
	public static void main(String[] args) throws Exception
	{
		// Open the file
		File file=new File("D:\\jdoe\\MPhil\\Research\\OwnWork\\HARP\\Working\\results\\HARP1.lym_l.result.20030331EuclideanScoreMD100-100MLS400.obj");
		ObjectInputStream setOis=new ObjectInputStream(new FileInputStream(file));

		// Read the set
		ClusteringResult[] crs=(ClusteringResult[])setOis.readObject();
		setOis.close();
		
		ClusteringResult cr=crs[0];
		
		ClusteringResultInfo cri=new ClusteringResultInfo(cr);
		
		// Takes the ninth cluster in the list. A result with fewer than nine clusters throws
		// IndexOutOfBoundsException.
		Cluster testedCluster=(Cluster)cri.getClusterList().get(8);
		System.out.println("Records: "+testedCluster.getRecordCount());
		System.out.println("Selected attributes: "+testedCluster.getSelectedAttrCount());
		// The cast throws ClassCastException if this attribute's statistics object is not numeric.
		System.out.println("Mean at TMP-3: "+((NumericAttributeStatistics)testedCluster.getAttrStat(3795)).getAttrMean());
		System.out.println("Variance at TMP-3: "+((NumericAttributeStatistics)testedCluster.getAttrStat(3795)).getAttrSampleVariance());
	}
}
