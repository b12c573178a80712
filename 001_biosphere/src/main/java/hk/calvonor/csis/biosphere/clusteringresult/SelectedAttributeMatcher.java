/*
 * For each attribute named in a list file, marks whether each cluster's mean is high or low
 * against the dataset mean. The constructor reads every line of the file named by the
 * "attributelist" setting into fileContent. It then maps each listed name to the index of the
 * dataset attribute whose NAME metadata matches. report echoes the file line by line and adds one
 * tab-separated column per cluster under a "clusterN" header row.
 */
package hk.calvonor.csis.biosphere.clusteringresult;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SelectedAttributeMatcher extends ClusteringResultReporter {
	
	private File attributeListFile = null;
	private ArrayList fileContent = null;
	private HashMap cloneToAttrIDTable = null;
	
	public SelectedAttributeMatcher(ClusteringAlgorithm algorithm, DatasetInfo info, ConfigurationReader reader, PrintStream stream) 
			throws IOException {
		
		super(algorithm, info, reader, stream);
		
		attributeListFile = new File(reader.getStringConfig("attributelist", true));
		
		LineNumberReader listReader = new LineNumberReader(new FileReader(attributeListFile));
		fileContent = new ArrayList();		
		String curLine = listReader.readLine();
		while(curLine != null) {
			fileContent.add(curLine);
			curLine = listReader.readLine();
		}
		listReader.close();
		
		cloneToAttrIDTable = new HashMap(fileContent.size());
		for(int i = 0; i < fileContent.size(); i++) {
			String curAttrName = (String)fileContent.get(i);
			// Blank lines and lines starting with "(" are kept for echoing but never become keys,
			// so report prints them with no columns.
			if(curAttrName.length() != 0 && !curAttrName.startsWith("("))
				cloneToAttrIDTable.put(curAttrName, null);
		}
		
		for(int i = 0; i < info.getAttrCount(); i++) {
			String curAttrName = (String)info.getAttrMetaData(i, "NAME");
			if(cloneToAttrIDTable.containsKey(curAttrName)) {
				// If several dataset attributes share a name, the last index wins; listed names
				// with no match stay mapped to null.
				cloneToAttrIDTable.put(curAttrName, new Integer(i));
			}
		}
	}
	
	public void report(ClusteringResult result) {
		super.report(result);
		
		// print the results in the file format
		ClusteringResultInfo resultInfo = new ClusteringResultInfo(result);
		List clusterList = resultInfo.getClusterList();
		int size = clusterList.size();
		
		// print cluster headers
		for(int i = 0; i < size; i++)
			outStream.print("\tcluster" + i);
		outStream.println();
		
		for(int i = 0; i < fileContent.size(); i++) {
			
			String curAttrName = (String)fileContent.get(i);
			outStream.print(curAttrName);
			if(cloneToAttrIDTable.containsKey(curAttrName)) {
				Integer curAttrID = (Integer)cloneToAttrIDTable.get(curAttrName);
				// A listed name with no matching attribute prints "null" right after the name,
				// with no tab and no cluster columns.
				if(curAttrID != null) {
					for(int j = 0; j < size; j++) {
						Cluster cluster = (Cluster)clusterList.get(j);
						// "-" marks a cluster where the attribute is not selected; otherwise "H"
						// means the cluster mean is above the dataset mean, and "L" covers a lower
						// or equal mean.
						if(!cluster.isSelectedAttr(curAttrID)) {
							outStream.print("\t-");
							continue;
						}
						
						float attrMean = ((NumericAttributeStatistics)cluster.getAttrStat(curAttrID)).getAttrMean();
						if(attrMean > dataInfo.getNumAttrMean(curAttrID))
							outStream.print("\tH");
						else
							outStream.print("\tL");
					}
				} else
					outStream.print("null");
			}
			outStream.println();
		}
		
		outStream.println();
		outStream.flush();
	}
	
	public void report(ClusteringResult[] results) {
	}
}
