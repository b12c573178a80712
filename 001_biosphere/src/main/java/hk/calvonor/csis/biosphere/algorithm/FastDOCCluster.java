/*
 * Represents one projective cluster built around a pivot record. The constructor takes the member
 * records and the set of bounded attributes, fills the per-attribute and class statistics from
 * those members, and keeps the pivot. getScore ranks candidate clusters against each other.
 * toDetailString adds the pivot's values to the parent's detail text.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.BitSet;

public class FastDOCCluster extends Cluster {
    private Record p = null; // pivot point used to form the cluster

    public FastDOCCluster(DatasetInfo dataInfo, ArrayList recordList,
            BitSet selectedAttrs, Record p) {

        super(dataInfo);

        this.recordList = recordList;
        this.selectedAttrs = selectedAttrs;

        int attrCount = dataInfo.getAttrCount();
        Record[] recordSet = (Record[])recordList.toArray(new Record[recordList.size()]);

        for (int i=0; i < attrCount; i++)
            this.attrStatList[i].addData(recordSet, i);
        this.classStat.addData(recordSet);

        this.p = p;
    }

    public FastDOCCluster(Cluster cluster) {
        super(cluster);
        // The pivot is copied only from another FastDOCCluster; from a plain Cluster it stays
        // null.
        if (cluster instanceof FastDOCCluster)
            this.p = ((FastDOCCluster)cluster).p;
    }

    public Object clone() {
        return new FastDOCCluster(this);
    }

    /**
     * Member count times (1/beta) raised to the number of bounded attributes; e.g. 10 records,
     * beta 0.25, 2 attributes gives 10*16 = 160.
     */
    public double getScore(float beta) {
        return this.recordList.size() *
                Math.pow(1f/beta, this.selectedAttrs.cardinality());
    }


    public void setVariables(Record p) {
        this.p = p;
    }

    public String toDetailString() {
        StringWriter description = new StringWriter();
        PrintWriter printOut = new PrintWriter(description);

        printOut.println("Pivot point:");
        printOut.print("         \t                \t      ");
        for (int i = 0; i<dataInfo.getAttrCount(); i ++) {
            // Only bounded attributes show the pivot's value; the others print "-".
            if (this.selectedAttrs.get(i)) {
                printOut.print(this.p.getNumAttrValue(i));
            }
            else {
                printOut.print("-");
            }
            if (i!=dataInfo.getAttrCount()-1) {
                printOut.print(",\t");
            }
            else {
                printOut.println("");
            }

        }
        return super.toDetailString() + description.toString();
    }
}
