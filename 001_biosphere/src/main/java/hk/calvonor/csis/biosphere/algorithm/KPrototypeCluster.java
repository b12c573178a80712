/*
 * Keeps a k-prototype cluster's records and per-attribute statistics; each added record updates
 * every attribute statistic and the class statistic and clears the stored centroid.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.ArrayList;
import java.util.BitSet;

public class KPrototypeCluster extends Cluster {

    public KPrototypeCluster(DatasetInfo dataInfo) {
        super(dataInfo);

        recordList = new ArrayList();

        int attrCount = dataInfo.getAttrCount();
        selectedAttrs = new BitSet(attrCount);
        // Sets bits 0 to attrCount-1, so every attribute is selected.
        selectedAttrs.set(0, attrCount);
    }

    public KPrototypeCluster(Cluster c) {
        super(c);
    }

    public void addRecord(Record r) {
        recordList.add(r);

        int attrCount = dataInfo.getAttrCount();
        for (int i = 0; i < attrCount; i++) {
            attrStatList[i].addData(r, i);
        }

        classStat.addData(r);

        centroid = null;
    }

    public Object clone() {
        return new KPrototypeCluster(this);
    }

}
