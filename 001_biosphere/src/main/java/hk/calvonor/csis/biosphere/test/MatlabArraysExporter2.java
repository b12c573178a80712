/*
 * Turns each serialized clustering result in a fixed list into a MATLAB script of cell assignments
 * with two cells per cluster: its record ids and a column cell. For each name it deserializes an
 * array of ClusteringResult, takes the first entry, and gets the dataset description and the
 * cluster list from it. It then reads the run's integer setting "l", which, together with the
 * attribute count, fixes the layout of every column cell in that file. Files are processed in list
 * order, each with its own input and output stream. An exception from any file ends the whole run.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.algorithm.ORCLUSCluster;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResultInfo;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.PrintStream;
import java.util.List;

/**
 * Has no fields, so nothing is carried from one input file to the next apart from the fixed paths.
 */
public class MatlabArraysExporter2
{
	/**
	 * Ignores its arguments, because every path and file name is fixed in the code.
	 */
	public static void main(String[] args) throws Exception
	{
		String SET_DIR="D:/jdoe/MPhil/Research/OwnWork/HARP/ArchivedResults/TKDEDraft02/results/acc_l/";
		
		// 72 names, read in this order from the directory above. Each must hold a Java-serialized
		// ClusteringResult array, or the cast after readObject throws ClassCastException.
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
		
		// The directory must already exist, because FileOutputStream does not create missing
		// directories. Output files with matching names are overwritten.
		String outDir="D:/temp/StatComp2/";
		
		for (int fi=0; fi<fileNames.length; fi++)
		{
			// Open the file
			File file=new File(SET_DIR, fileNames[fi]);
			// A file that is not in Java serialization format fails here, because the constructor
			// reads the stream header.
			ObjectInputStream setOis=new ObjectInputStream(new FileInputStream(file));
	
			// Read the set
			ClusteringResult[] crs=(ClusteringResult[])setOis.readObject();
			// Only the first result is used. An empty array throws ArrayIndexOutOfBoundsException.
			ClusteringResult cr=crs[0];
			ClusteringResultInfo cri=new ClusteringResultInfo(cr);
			// The attribute count from this description is used twice: as the upper bound when
			// reading l, and as the loop limit inside each column group.
			DatasetInfo di=cr.getDatasetInfo();
			List<ORCLUSCluster> clusi=cri.getClusterList();
			
			// The input is closed before any output is opened. The dataset description and the
			// clusters are already in memory by then.
			setOis.close();
			
			// Strips the three-letter "obj" extension but keeps the dot, so "A.result.obj" is
			// written as "A.result.".
			File outFile=new File(outDir, fileNames[fi].substring(0, fileNames[fi].length()-3));
			// The stream is buffered with Util's buffer size. PrintStream reports write errors
			// only through checkError, not by throwing.
			PrintStream outPs=new PrintStream(new BufferedOutputStream(new FileOutputStream(outFile), Util.getOutBufSize()));
			
			// Reads the integer "l" setting of the run that produced this result, bounded by 1 and
			// the dataset's attribute count. It sets how many comma-separated groups the column
			// cell gets.
			int l=cr.getConfigReader().getIntegerConfig("l", 1, di.getAttrCount(), true, true, true);
			
			// Writes two lines per cluster, its row cell followed by its column cell, so the
			// output has twice as many lines as there are clusters.
			for (int ci=0; ci<clusi.size(); ci++)
			{
				ORCLUSCluster clu=clusi.get(ci);
				
				// Uses odd cell indices for rows: cluster 0 goes to clust1{1} and cluster 1 to
				// clust1{3}.
				outPs.print("clust1{"+(ci*2+1)+"} = [");
				for (int ri=0; ri<clu.getRecordCount(); ri++)
				{
					// A comma is printed before every id but the first, so ids 5, 9 and 12 become
					// [5,9,12], and an empty cluster prints [].
					outPs.print((ri==0 ? "" : ",")+clu.getRecord(ri).getId());
				}
				// The text after the tab is a MATLAB % comment that holds the 0-based cluster
				// number.
				outPs.println("];	% Row indices of cluster "+ci);
				
				clu.getSelectedAttrs();
				
				// Uses the even cell right after each row cell, so cluster 0 gets clust1{2} and
				// cluster 1 gets clust1{4}, and the row and column cells alternate.
				outPs.print("clust1{"+(ci*2+2)+"} = [");
				// Writes exactly l groups, so the number of groups depends only on the run setting
				// and not on the cluster.
				for (int ai=0; ai<l; ai++)
				{
					for (int ri=0; ri<di.getAttrCount(); ri++)
					{
						outPs.print(ri==0 ? "" : " ");
					}
					// Commas go between groups but not after the last one, so with l = 3 the cell
					// holds the three groups separated by two commas.
					if (ai!=l-1)
					{
						outPs.print(",");
					}
				}
				outPs.println("];	% Column indices of cluster "+ci);
			}
			
			// Closing flushes the buffer, so every line written for this file reaches disk before
			// the next input is opened.
			outPs.close();
		}
	}
}
