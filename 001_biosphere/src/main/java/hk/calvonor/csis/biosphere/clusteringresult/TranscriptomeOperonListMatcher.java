/*
 * Matches a clustering result against a tab-separated operon list, checking each listed name
 * twice, once with an " A" suffix and once with a " B" suffix. The constructor caches the list
 * lines. Each report call builds per-cluster and outlier strings of bracketed record names. It
 * then echoes every cached line and, for well-formed lines, appends where the A and B entries
 * landed, ending with a blank line and a flush.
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

public class TranscriptomeOperonListMatcher extends ClusteringResultReporter {
  private File operonListFile = null;
 
  private ArrayList operonList = null;
    
  public TranscriptomeOperonListMatcher(ClusteringAlgorithm clusteringAlgorithm, DatasetInfo datasetInfo, ConfigurationReader config, PrintStream out) throws IOException {
    super(clusteringAlgorithm, datasetInfo, config, out);
    // Mandatory setting: a missing "operonlist" throws MissingConfigurationException, and the
    // whole file stays in memory for every later report call.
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
    for (int i = 0; i < clusterCount; i++) {
      gene[i] = new StringBuffer("");
      Cluster cluster = (Cluster) clusterList.get(i);
      int recordCount = cluster.getRecordCount();
      for (int j = 0; j < recordCount; j++) {
        gene[i].append(new StringBuffer().append("[").append(cluster.getRecord(j).getMetaData("NAME")).append("]").toString());
        // e.g. gene[i] = "[yxxx]..."
      }
    }
    StringBuffer geneOutlier = new StringBuffer("");
    // A null outlier list is treated as empty, so neither half of a name can then be reported as
    // "out".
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
      int indexInsideCluster1 = -1;
      int indexInsideCluster2 = -1;
      StringTokenizer cols = new StringTokenizer((String) operonList.get(i), "\t");
      // Lines starting with a tab, or without exactly three non-empty tab-separated columns, are
      // echoed with nothing appended.
      if (((String) operonList.get(i)).startsWith("\t") || 
          cols.countTokens() != 3) {
        // irrelevant lines
      } else {
        String name = cols.nextToken();
        // The suffix sits inside the brackets, so for name "yxxx" the searched tokens are "[yxxx
        // A]" and "[yxxx B]", matching only records named exactly that way.
        String regionA = new StringBuffer().append("[").append(name).append(" A]").toString();
        String regionB = new StringBuffer().append("[").append(name).append(" B]").toString();
        for (j = 0; j < clusterCount; j++) {
          // search this region A from cluster j
          if (gene[j].indexOf(regionA) != -1) {
            indexInsideCluster1 = j;
            break;
          }
        }
        // The B search runs independently of the A result, so the halves can land in different
        // clusters, the same one, or neither; e.g. A in gene[2] and B only among outliers prints
        // "\t2,out".
        for (j = 0; j < clusterCount; j++) {
          // search this region B from cluster j
          if (gene[j].indexOf(regionB) != -1) {
            indexInsideCluster2 = j;
            break;
          }
        }

        // prints "<cluster of A>,<cluster of B>", each being a cluster index, -1 or "out"
        outStream.print(new StringBuffer().append("\t").append((indexInsideCluster1 == -1 && geneOutlier.indexOf(regionA) != -1) ? "out" : new StringBuffer().append("").append(indexInsideCluster1).toString()).append(",").append((indexInsideCluster2 == -1 && geneOutlier.indexOf(regionB) != -1) ? "out" : new StringBuffer().append("").append(indexInsideCluster2).toString()).toString());
      } 
      outStream.println();
    }
    
    outStream.println();
    outStream.flush();
  }

  public void report(ClusteringResult[] resultSet) {
  }
}
