/*
 * Prints the parameter names from the metadata lists returned by the static getParamMetaDataList
 * calls on DIANA, ClusteringAlgorithm and HARP1. Some of these calls come straight away, and
 * others come after a DIANA or HARP1 instance has been built from the same parameter strings, so
 * the output shows whether construction changes what the static calls return. Each case has its
 * own try block, so an exception is printed and the later cases still run.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmParamMetaData;
import hk.calvonor.csis.biosphere.algorithm.DIANA;
import hk.calvonor.csis.biosphere.algorithm.HARP1;

import java.util.List;

public class ParamMetaDataListTest {
	public static void main(String[] args) {
		String path = "D:\\user\\MPhil\\Research\\OwnWork\\HARP\\Working\\data\\DataGen20021211_easy_N500_dc0_dn20_k5.data";
		// Parameters are "key=value" strings giving the data file, the reader class and k; every
		// constructor below gets this same array.
		String[] params = {
			"data=" + path,			
			"dataReader=hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader",
			"k=5"
		};
		
	    try {
		      System.out.println("DIANA.getParamMetaDataList()");
		      printList(DIANA.getParamMetaDataList());
		  }
	    catch (Exception e) { e.printStackTrace(); }
		
	    try {
		      System.out.println("ClusteringAlgorithm.getParamMetaDataList()");
		      printList(ClusteringAlgorithm.getParamMetaDataList());
		  }
	    catch (Exception e) { e.printStackTrace(); }
		
		try {
		      System.out.println("ClusteringAlgorithm ref, DIANA obj.getParamMetaDataList()");
			  // The new instance is thrown away, so only what its constructor does can affect the
			  // static call that follows.
			  new DIANA(params);
		      printList(ClusteringAlgorithm.getParamMetaDataList());
		  }
	    catch (Exception e) { e.printStackTrace(); }
		
		try {
		      System.out.println("ClusteringAlgorithm ref, HARP1 obj.getParamMetaDataList()");
			  new HARP1(params);
		      printList(ClusteringAlgorithm.getParamMetaDataList());
		  }
	    catch (Exception e) { e.printStackTrace(); }
		
		try {
		      System.out.println("DIANA obj.getParamMetaDataList()");
			  new DIANA(params);
		      printList(DIANA.getParamMetaDataList());
		  }
	    catch (Exception e) { e.printStackTrace(); }
		
		try {
		      System.out.println("HARP1 obj.getParamMetaDataList()");
			  new HARP1(params);
		      printList(HARP1.getParamMetaDataList());
		  }
	    catch (Exception e) { e.printStackTrace(); }
	}
	
	/**
	 * Each element is cast to ClusteringAlgorithmParamMetaData; any other element type throws
	 * ClassCastException, which the caller's catch prints.
	 */
	public static void printList(List list) {
		      for(int i = 0; i < list.size(); i++)
		        System.out.println(((ClusteringAlgorithmParamMetaData) list.get(i)).getName());
		}
}
