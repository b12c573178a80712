/*
 * A cluster that starts empty with every attribute selected and keeps its per-attribute and class
 * statistics in step with its members. Adding or removing a record updates each attribute's
 * statistics and the class statistics, then clears the cached centroid.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.util.ArrayList;
import java.util.BitSet;

public class TaggingSetChooser2Cluster extends Cluster {
	public TaggingSetChooser2Cluster(DatasetInfo dataInfo) {
		super(dataInfo);
		int attrCount;

		recordList = new ArrayList();
		attrCount = dataInfo.getAttrCount();
		selectedAttrs = new BitSet(attrCount);
		// Marks attributes 0 to attrCount-1 as selected.
		selectedAttrs.set(0, attrCount);
	}

	public TaggingSetChooser2Cluster(Cluster src) {
		super(src);
	}

	public Object clone() {
		return new TaggingSetChooser2Cluster(this);
	}

	public void addRecord(Record record) {
		recordList.add(record);
		int attrCount = dataInfo.getAttrCount();
		for (int i = 0; i < attrCount; i++) {
			attrStatList[i].addData(record, i);
		}

		classStat.addData(record);
		// Cleared so a centroid computed before this change is not reused.
		centroid = null;
	}

	public void removeRecord(Record record) {
		recordList.remove(record);
		int attrCount = dataInfo.getAttrCount();
		for (int i = 0; i < attrCount; i++) {
			attrStatList[i].removeData(record, i);
		}

		classStat.removeData(record);
		centroid = null;
	}
}
