package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.List;

public class DIANACluster extends Cluster {

    /**
     * Starts with no records and with every attribute in the dataset selected.
     */
    public DIANACluster(DatasetInfo dataInfo) {
        super(dataInfo);
        recordList = new ArrayList();

        // initialize the selected attributes to contain all attributes in
        // the dataset
        selectedAttrs = new BitSet(dataInfo.getAttrCount());
        selectedAttrs.set(0, dataInfo.getAttrCount());
    }

    public DIANACluster(Cluster cluster) {
        super(cluster);
        // currently there isn't anything else to do as all the instance
        // variables of a DIANACluster is also stored in Cluster
    }

    public Object clone() {
        return new DIANACluster(this);
    }

    /**
     * Per-attribute and class statistics must stay in step with recordList. The cached centroid is
     * cleared on every change so it is rebuilt from the current records.
     */
    public void addRecord(Record rec) {
        recordList.add(rec);
        int attrCount = dataInfo.getAttrCount();

        for (int i = 0; i < attrCount; i++) {
            attrStatList[i].addData(rec, i);
        }
        classStat.addData(rec);

        // invalidate the cached centroid
        centroid = null;
    }

    /**
     * Same effect as addRecord for each element, but the statistics receive the whole batch in one
     * call.
     */
    public void addRecords(List recList) {
        recordList.addAll(recList);
        int attrCount = dataInfo.getAttrCount();
        Record[] recArray = new Record[recList.size()];
        recList.toArray(recArray);

        for (int i = 0; i < attrCount; i++) {
            attrStatList[i].addData(recArray, i);
        }
        classStat.addData(recArray);

        // invalidate the cached centroid
        centroid = null;
    }

    /**
     * DIANA's per-index arrays rely on the later records in recordList shifting down one place
     * after this removal.
     */
    public void removeRecord(Record rec) {
        recordList.remove(rec);
        int attrCount = dataInfo.getAttrCount();

        for (int i = 0; i < attrCount; i++) {
            attrStatList[i].removeData(rec, i);
        }
        classStat.removeData(rec);

        // invalidate the cached centroid
        centroid = null;
    }
}
