/*
 * Cluster type that CAST builds: it starts empty with every attribute selected and keeps the
 * per-attribute and class statistics in step as records are added or removed.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.ArrayList;
import java.util.BitSet;

public class CASTCluster extends Cluster
{
    public CASTCluster(DatasetInfo dataInfo)
    {
        super(dataInfo);

        super.recordList = new ArrayList();

        int attrCount = dataInfo.getAttrCount();
        super.selectedAttrs = new BitSet(attrCount);
        // set(0, attrCount) marks attributes 0 through attrCount-1, which selects all of them.
        super.selectedAttrs.set(0, attrCount);
    }

    public CASTCluster(Cluster c)
    {
        super(c);
    }

    public Object clone()
    {
        return new CASTCluster(this);
    }

    public void addRecord(Record newRecord)
    {
        super.recordList.add(newRecord);

        int ac = super.dataInfo.getAttrCount();
        for (int ii = 0; ii < ac; ii++)
            super.attrStatList[ii].addData(newRecord, ii);
        super.classStat.addData(newRecord);

        // The stored centroid is dropped because the membership changed.
        super.centroid = null;
    }

    public void removeRecord(Record remRecord)
    {
        // ArrayList.remove(Object) drops the first equal record.
        super.recordList.remove(remRecord);

        int ac = super.dataInfo.getAttrCount();
        for (int ii = 0; ii < ac; ii++)
            super.attrStatList[ii].removeData(remRecord, ii);
        super.classStat.removeData(remRecord);

        super.centroid = null;

    }
}
