/*
 * A cluster that also carries a medoid record, used by the k-medoid search. A new cluster starts
 * empty with every attribute selected. addRecord and removeRecord keep the per-attribute
 * statistics and class statistics in step with the record list, and clear the centroid. The copy
 * constructor keeps the medoid only when the source is itself a CLARANSCluster.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.BitSet;

public class CLARANSCluster extends Cluster {
  private Record medoid = null;

  public CLARANSCluster(DatasetInfo dataInfo, Record medoid) {
    super(dataInfo);
    recordList = new ArrayList();
    int attrCount = dataInfo.getAttrCount();
    // Sets bits 0 to attrCount-1, so every attribute is selected.
    selectedAttrs = new BitSet(attrCount);
    selectedAttrs.set(0, attrCount);
    this.medoid = medoid;
  }

  public CLARANSCluster(Cluster cluster) {
    super(cluster);
    if (cluster instanceof CLARANSCluster) {
      medoid = ( (CLARANSCluster) cluster).medoid;
    }
  }

  public void addRecord(Record record) {
    recordList.add(record);
    int attrCount = this.dataInfo.getAttrCount();
    for (int i = 0; i < attrCount; i++) {
      attrStatList[i].addData(record, i);
    }
    classStat.addData(record);
    // Cleared so a centroid computed before this record was added is not kept.
    centroid = null;
  }

  public Object clone() {
    return new CLARANSCluster(this);
  }

  public Record getMedoid() {
    return medoid;
  }

  public void removeRecord(Record record) {
    recordList.remove(record);
    int attrCount = this.dataInfo.getAttrCount();
    for (int i = 0; i < attrCount; i++) {
      attrStatList[i].removeData(record, i);
    }
    classStat.removeData(record);
    centroid = null;
  }

  /**
   * Replaces only the medoid; the records already assigned stay where they are.
   */
  public void setVariables(Record medoid) {
    this.medoid = medoid;
  }

  public String toDetailString() {
    StringWriter sw = new StringWriter();
    PrintWriter pw = new PrintWriter(sw);

    // The medoid line is appended after the superclass details.
    pw.println("Medoid: " + medoid);
    return super.toDetailString() + sw.toString();
  }
}
