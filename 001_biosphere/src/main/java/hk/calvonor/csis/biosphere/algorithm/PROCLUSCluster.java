/*
 * Represents one PROCLUS cluster as a medoid, a set of selected dimensions supplied by the caller,
 * and the records assigned to it. Adding or removing a record updates the per-attribute and class
 * statistics and clears the cached centroid.
 */
package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.BitSet;

/** An extended {@link Cluster} class for the PROCLUS algorithm. */
public class PROCLUSCluster extends Cluster
{
	//from clustering algorithm
	private Record medoid = null;

	public PROCLUSCluster(DatasetInfo dataInfo, BitSet selectedDims, Record medoid)
	{
		super(dataInfo);

		recordList=new ArrayList();//list contains records of this cluster
		//statistical summaries
		this.selectedAttrs=selectedDims;
		//variables
		this.medoid=medoid;
	}

	public PROCLUSCluster(Cluster c)
	{
		super(c);
		if(c instanceof PROCLUSCluster){
			PROCLUSCluster pc = (PROCLUSCluster)c;
			// The copy shares the same medoid Record.
			medoid=pc.medoid;
		}
	}

	public Object clone()
	{
		return new PROCLUSCluster(this);
	}

	public void addRecord(Record r)
	{
		recordList.add(r);
		//update statistical summaries
		int l = dataInfo.getAttrCount();
		for(int i = 0 ; i < l ; i++){
			attrStatList[i].addData(r, i);
		}
        classStat.addData(r);
		centroid = null;
	}

	public Record getMedoid()
	{
		return medoid;
	}

	public void removeRecord(Record r)
	{
		// List.remove(Object) removes the first element equal to r.
		recordList.remove(r);
		//update statistical summaries
		int l=dataInfo.getAttrCount();
		for(int i=0;i<l;i++) attrStatList[i].removeData(r, i);
        classStat.removeData(r);
		centroid = null;
	}

	public void setVariables(Record medoid)
	{
		this.medoid=medoid;
	}

	public String toDetailString()
	{
		StringWriter s=new StringWriter();
		PrintWriter p=new PrintWriter(s);
		p.println("Medoid: "+medoid.toString());

		// The medoid line follows the base details, while toSummaryString adds nothing of its own.
		return super.toDetailString()+s.toString();
	}

	public String toSummaryString()
	{
		StringWriter s=new StringWriter();
		PrintWriter p=new PrintWriter(s);

		return s.toString()+super.toSummaryString();
	}
}
