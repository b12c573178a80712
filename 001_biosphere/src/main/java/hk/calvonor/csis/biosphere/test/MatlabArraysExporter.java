/*
 * Converts each serialized clustering result in a fixed list of files into a text file of MATLAB
 * cell-array assignments that give each cluster's record ids. For each name it deserializes an
 * array of ClusteringResult and takes the first entry. It wraps that entry in ClusteringResultInfo
 * to get the cluster list, then writes one line per cluster into a file of the same name, minus
 * the extension, in the output directory. Files are handled one at a time, in list order. Any
 * exception from reading or writing ends the whole run, and files already written stay in place.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * Holds only a static entry point and keeps no state between files, since each loop pass opens and
 * closes its own pair of streams.
 */
public class MatlabArraysExporter 
{
	/**
	 * Command-line arguments are ignored, because the input directory, the file names and the
	 * output directory are all fixed in the code.
	 */
	public static void main(String[] args) throws Exception
	{
		// The trailing slash does no harm, because new File(parent, child) inserts the separator
		// itself when joining.
		String SET_DIR="D:/jdoe/MPhil/Research/OwnWork/HARP/ArchivedResults/TKDEDraft02/results/acc_l/";
		
		// 72 names, processed in this order. Each must hold a Java-serialized ClusteringResult
		// array, or the cast after readObject throws ClassCastException.
		String[] fileNames={
			"ORCLUS.tkde_acc_l04_cmcs.result.20030923EuclideanScoreL02EORfalse.obj",
			"ORCLUS.tkde_acc_l04_cmcs.result.20030923EuclideanScoreL04EORfalse.obj",
			"ORCLUS.tkde_acc_l04_cmcs.result.20030923EuclideanScoreL06EORfalse.obj",
			"ORCLUS.tkde_acc_l04_cmcs.result.20030923EuclideanScoreL08EORfalse.obj",
			"ORCLUS.tkde_acc_l04_cmcs.result.20030923EuclideanScoreL10EORfalse.obj",
			"ORCLUS.tkde_acc_l04_cmcs.result.20030923EuclideanScoreL12EORfalse.obj",
			"ORCLUS.tkde_acc_l04_cmcs.result.20030923EuclideanScoreL14EORfalse.obj",
			"ORCLUS.tkde_acc_l04_cmcs.result.20030923EuclideanScoreL16EORfalse.obj",
			"ORCLUS.tkde_acc_l04_cmcs.result.20030923EuclideanScoreL18EORfalse.obj",
			"ORCLUS.tkde_acc_l06_cmcs.result.20030923EuclideanScoreL02EORfalse.obj",
			"ORCLUS.tkde_acc_l06_cmcs.result.20030923EuclideanScoreL04EORfalse.obj",
			"ORCLUS.tkde_acc_l06_cmcs.result.20030923EuclideanScoreL06EORfalse.obj",
			"ORCLUS.tkde_acc_l06_cmcs.result.20030923EuclideanScoreL08EORfalse.obj",
			"ORCLUS.tkde_acc_l06_cmcs.result.20030923EuclideanScoreL10EORfalse.obj",
			"ORCLUS.tkde_acc_l06_cmcs.result.20030923EuclideanScoreL12EORfalse.obj",
			"ORCLUS.tkde_acc_l06_cmcs.result.20030923EuclideanScoreL14EORfalse.obj",
			"ORCLUS.tkde_acc_l06_cmcs.result.20030923EuclideanScoreL16EORfalse.obj",
			"ORCLUS.tkde_acc_l06_cmcs.result.20030923EuclideanScoreL18EORfalse.obj",
			"ORCLUS.tkde_acc_l08_cmcs.result.20030923EuclideanScoreL02EORfalse.obj",
			"ORCLUS.tkde_acc_l08_cmcs.result.20030923EuclideanScoreL04EORfalse.obj",
			"ORCLUS.tkde_acc_l08_cmcs.result.20030923EuclideanScoreL06EORfalse.obj",
			"ORCLUS.tkde_acc_l08_cmcs.result.20030923EuclideanScoreL08EORfalse.obj",
			"ORCLUS.tkde_acc_l08_cmcs.result.20030923EuclideanScoreL10EORfalse.obj",
			"ORCLUS.tkde_acc_l08_cmcs.result.20030923EuclideanScoreL12EORfalse.obj",
			"ORCLUS.tkde_acc_l08_cmcs.result.20030923EuclideanScoreL14EORfalse.obj",
			"ORCLUS.tkde_acc_l08_cmcs.result.20030923EuclideanScoreL16EORfalse.obj",
			"ORCLUS.tkde_acc_l08_cmcs.result.20030923EuclideanScoreL18EORfalse.obj",
			"ORCLUS.tkde_acc_l10_cmcs.result.20030923EuclideanScoreL02EORfalse.obj",
			"ORCLUS.tkde_acc_l10_cmcs.result.20030923EuclideanScoreL04EORfalse.obj",
			"ORCLUS.tkde_acc_l10_cmcs.result.20030923EuclideanScoreL06EORfalse.obj",
			"ORCLUS.tkde_acc_l10_cmcs.result.20030923EuclideanScoreL08EORfalse.obj",
			"ORCLUS.tkde_acc_l10_cmcs.result.20030923EuclideanScoreL10EORfalse.obj",
			"ORCLUS.tkde_acc_l10_cmcs.result.20030923EuclideanScoreL12EORfalse.obj",
			"ORCLUS.tkde_acc_l10_cmcs.result.20030923EuclideanScoreL14EORfalse.obj",
			"ORCLUS.tkde_acc_l10_cmcs.result.20030923EuclideanScoreL16EORfalse.obj",
			"ORCLUS.tkde_acc_l10_cmcs.result.20030923EuclideanScoreL18EORfalse.obj",
			"ORCLUS.tkde_acc_l12_cmcs.result.20030923EuclideanScoreL02EORfalse.obj",
			"ORCLUS.tkde_acc_l12_cmcs.result.20030923EuclideanScoreL04EORfalse.obj",
			"ORCLUS.tkde_acc_l12_cmcs.result.20030923EuclideanScoreL06EORfalse.obj",
			"ORCLUS.tkde_acc_l12_cmcs.result.20030923EuclideanScoreL08EORfalse.obj",
			"ORCLUS.tkde_acc_l12_cmcs.result.20030923EuclideanScoreL10EORfalse.obj",
			"ORCLUS.tkde_acc_l12_cmcs.result.20030923EuclideanScoreL12EORfalse.obj",
			"ORCLUS.tkde_acc_l12_cmcs.result.20030923EuclideanScoreL14EORfalse.obj",
			"ORCLUS.tkde_acc_l12_cmcs.result.20030923EuclideanScoreL16EORfalse.obj",
			"ORCLUS.tkde_acc_l12_cmcs.result.20030923EuclideanScoreL18EORfalse.obj",
			"ORCLUS.tkde_acc_l14_cmcs.result.20030923EuclideanScoreL02EORfalse.obj",
			"ORCLUS.tkde_acc_l14_cmcs.result.20030923EuclideanScoreL04EORfalse.obj",
			"ORCLUS.tkde_acc_l14_cmcs.result.20030923EuclideanScoreL06EORfalse.obj",
			"ORCLUS.tkde_acc_l14_cmcs.result.20030923EuclideanScoreL08EORfalse.obj",
			"ORCLUS.tkde_acc_l14_cmcs.result.20030923EuclideanScoreL10EORfalse.obj",
			"ORCLUS.tkde_acc_l14_cmcs.result.20030923EuclideanScoreL12EORfalse.obj",
			"ORCLUS.tkde_acc_l14_cmcs.result.20030923EuclideanScoreL14EORfalse.obj",
			"ORCLUS.tkde_acc_l14_cmcs.result.20030923EuclideanScoreL16EORfalse.obj",
			"ORCLUS.tkde_acc_l14_cmcs.result.20030923EuclideanScoreL18EORfalse.obj",
			"ORCLUS.tkde_acc_l16_cmcs.result.20030923EuclideanScoreL02EORfalse.obj",
			"ORCLUS.tkde_acc_l16_cmcs.result.20030923EuclideanScoreL04EORfalse.obj",
			"ORCLUS.tkde_acc_l16_cmcs.result.20030923EuclideanScoreL06EORfalse.obj",
			"ORCLUS.tkde_acc_l16_cmcs.result.20030923EuclideanScoreL08EORfalse.obj",
			"ORCLUS.tkde_acc_l16_cmcs.result.20030923EuclideanScoreL10EORfalse.obj",
			"ORCLUS.tkde_acc_l16_cmcs.result.20030923EuclideanScoreL12EORfalse.obj",
			"ORCLUS.tkde_acc_l16_cmcs.result.20030923EuclideanScoreL14EORfalse.obj",
			"ORCLUS.tkde_acc_l16_cmcs.result.20030923EuclideanScoreL16EORfalse.obj",
			"ORCLUS.tkde_acc_l16_cmcs.result.20030923EuclideanScoreL18EORfalse.obj",
			"ORCLUS.tkde_acc_l18_cmcs.result.20030923EuclideanScoreL02EORfalse.obj",
			"ORCLUS.tkde_acc_l18_cmcs.result.20030923EuclideanScoreL04EORfalse.obj",
			"ORCLUS.tkde_acc_l18_cmcs.result.20030923EuclideanScoreL06EORfalse.obj",
			"ORCLUS.tkde_acc_l18_cmcs.result.20030923EuclideanScoreL08EORfalse.obj",
			"ORCLUS.tkde_acc_l18_cmcs.result.20030923EuclideanScoreL10EORfalse.obj",
			"ORCLUS.tkde_acc_l18_cmcs.result.20030923EuclideanScoreL12EORfalse.obj",
			"ORCLUS.tkde_acc_l18_cmcs.result.20030923EuclideanScoreL14EORfalse.obj",
			"ORCLUS.tkde_acc_l18_cmcs.result.20030923EuclideanScoreL16EORfalse.obj",
			"ORCLUS.tkde_acc_l18_cmcs.result.20030923EuclideanScoreL18EORfalse.obj"
		};
		
		// The directory must already exist, because FileOutputStream does not create directories
		// and throws FileNotFoundException instead. Existing files with the same names are
		// overwritten.
		String outDir="D:/temp/StatComp2/";
		
		for (int fi=0; fi<fileNames.length; fi++)
		{
			// Open the file
			File file=new File(SET_DIR, fileNames[fi]);
			// The ObjectInputStream constructor already reads the stream header, so a truncated or
			// non-serialized file fails here, before readObject is reached.
			ObjectInputStream setOis=new ObjectInputStream(new FileInputStream(file));
	
			// Read the set
			ClusteringResult[] crs=(ClusteringResult[])setOis.readObject();
			// Only the first result in the array is exported. An empty array throws
			// ArrayIndexOutOfBoundsException.
			ClusteringResult cr=crs[0];
			ClusteringResultInfo cri=new ClusteringResultInfo(cr);
			cr.getDatasetInfo();
			List<Cluster> clusi=cri.getClusterList();
			
			// Closed once the cluster list has been taken, so the writing phase below works only
			// from objects already in memory.
			setOis.close();
			
			// Drops the last three characters, the "obj" extension, but keeps the dot, so
			// "A.result.obj" becomes "A.result.".
			File outFile=new File(outDir, fileNames[fi].substring(0, fileNames[fi].length()-3));
			// PrintStream does not throw IOException on writes and only records failures for
			// checkError, so a failed write does not stop the run. The buffer size comes from
			// Util.
			PrintStream outPs=new PrintStream(new BufferedOutputStream(new FileOutputStream(outFile), Util.getOutBufSize()));
			
			for (int ci=0; ci<clusi.size(); ci++)
			{
				Cluster clu=clusi.get(ci);
				
				// Uses odd 1-based cell indices: cluster 0 goes to clust1{1}, cluster 1 to
				// clust1{3} and cluster 2 to clust1{5}, so no even cell is assigned.
				outPs.print("clust1{"+(ci*2+1)+"} = [");
				for (int ri=0; ri<clu.getRecordCount(); ri++)
				{
					// A comma goes before every id except the first, so ids 5, 9 and 12 print as
					// [5,9,12], and a cluster with no records prints [].
					outPs.print((ri==0 ? "" : ",")+clu.getRecord(ri).getId());
				}
				// Prints a tab and then a MATLAB % comment that holds the 0-based cluster number,
				// so the line for clust1{3} is labelled cluster 1.
				outPs.println("];	% Row indices of cluster "+ci);
			}
			
			// Closing flushes the buffered stream. Without it, the end of the file may never reach
			// disk.
			outPs.close();
		}
	}
}
