/*
 * Matches a clustering result against a tab-separated operon list that is read once at
 * construction. Every list line is echoed, and each well-formed line is followed by the index of
 * the cluster holding the named gene. The constructor caches the lines in operonList. Each report
 * call then builds bracketed name strings per cluster and for the outliers, scans every cached
 * line against them, and ends with a blank line.
 */
package hk.calvonor.csis.biosphere.clusteringresult;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithm;
import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.LineNumberReader;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

public class SimpleOperonListMatcher extends ClusteringResultReporter {
  private File operonListFile = null;
 
  private ArrayList operonList = null;
    
  public SimpleOperonListMatcher(ClusteringAlgorithm clusteringAlgorithm, DatasetInfo datasetInfo, ConfigurationReader config, PrintStream out) throws IOException {
    super(clusteringAlgorithm, datasetInfo, config, out);
    // The "operonlist" setting is looked up as mandatory, so a missing setting throws
    // MissingConfigurationException before any file is opened.
    operonListFile = new File(config.getStringConfig("operonlist", true));
    LineNumberReader br = new LineNumberReader(new FileReader(operonListFile));
    operonList = new ArrayList();
    for (String line = br.readLine(); line != null; line = br.readLine()) {
      operonList.add(line);
    }
    br.close();
  }
  
  public void report(ClusteringResult result) {
    super.report(result);
    ClusteringResultInfo resultInfo = new ClusteringResultInfo(result);
    List clusterList = resultInfo.getClusterList();
    int clusterCount = clusterList.size();
    List outlierList = resultInfo.getOutlierList();
    
    // put the genes of each cluster into the corresponding StringBuffer
    StringBuffer[] gene = new StringBuffer[clusterCount];
    // Each name is wrapped in brackets so a later indexOf matches whole names only, e.g. "[ab]" is
    // not found in "[abc][d]".
    for (int i = 0; i < clusterCount; i++) {
      gene[i] = new StringBuffer("");
      Cluster cluster = (Cluster) clusterList.get(i);
      int recordCount = cluster.getRecordCount();
      for (int j = 0; j < recordCount; j++) {
        gene[i].append(new StringBuffer().append("[").append(cluster.getRecord(j).getMetaData("NAME")).append("]").toString());
      }
    }
    StringBuffer geneOutlier = new StringBuffer("");
    // A null outlier list is treated as empty, so no name can then be reported as "out".
    int count = (outlierList == null) ? 0 : outlierList.size();
    for (int i = 0; i < count; i++) {
      geneOutlier.append(new StringBuffer().append("[").append(((Record)outlierList.get(i)).getMetaData("NAME")).append("]").toString());
    }
    
    // Compare with the list of operons line by line
    count = operonList.size();
    int i;
    int j;
    for (i = 0; i < count; i++) {
      outStream.print(operonList.get(i));
      int indexInsideCluster = -1;
      StringTokenizer cols = new StringTokenizer((String) operonList.get(i), "\t");
      // StringTokenizer skips empty fields, so a line counts as data only when it has exactly
      // three non-empty tab-separated columns; other lines are echoed with no column added.
      if (((String) operonList.get(i)).startsWith("\t") || 
          cols.countTokens() != 3) {
        // irrelevant lines
      } else {
        String name = cols.nextToken();
        String region = new StringBuffer().append("[").append(name).append("]").toString();
        // The first cluster containing the name wins; with gene[0]="[a][b]" and gene[1]="[c]",
        // name "c" gives index 1.
        for (j = 0; j < clusterCount; j++) {
          // search this region from cluster j
          if (gene[j].indexOf(region) != -1) {
            indexInsideCluster = j;
            break;
          }
        }
        // The name is reported as "out" only when no cluster holds it and the outlier string does;
        // a name found nowhere prints -1.
        outStream.print(new StringBuffer().append("\t").append((indexInsideCluster == -1 && geneOutlier.indexOf(region) != -1) ? "out" : new StringBuffer().append("").append(indexInsideCluster).toString()).toString());
      } 
      outStream.println();
    }
    
    outStream.println();
    outStream.flush();
  }

  public void report(ClusteringResult[] resultSet) {
  }
}
