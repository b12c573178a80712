package hk.calvonor.csis.biosphere.data;

import java.io.PrintWriter;
import java.io.Serializable;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.BitSet;
import java.util.Collections;
import java.util.Comparator;

/**
 * Cluster presents a group of records.
 */
public abstract class Cluster implements Serializable {
    /**
     * Null until set. getRecord and getRecordCount treat null as no members, and getRecordList
     * returns null.
     */
    protected ArrayList recordList = null; //a collection of records
    protected BitSet selectedAttrs = null;
    
    protected AttributeStatistics[] attrStatList = null; //record statistics on each attribute in the records
    protected ClassStatistics classStat = null; //record statistics on each class in the records       
    /**
     * Filled and cached by getCentroid and reused while non-null. The copy constructor shares the
     * same object with the source.
     */
    protected Record centroid = null;
    
    protected DatasetInfo dataInfo = null;
    
    public Cluster(final DatasetInfo dataInfo) {
        attrStatList = dataInfo.getNewAttrStatList();
        classStat = dataInfo.getNewClassStat();     

        this.dataInfo = dataInfo;
    }
        
    /**
     * shallow copy constructor (clone)
     * 
     * @param clu Cluster to be cloned
     */
    public Cluster(final Cluster clu) {
        /* shallow cloning for the records */
        recordList = (ArrayList) clu.recordList.clone();
        // The source cluster must have a non-null record list and attribute set. The clone gets
        // its own list and BitSet but shares the Record objects.
        selectedAttrs = (BitSet) clu.selectedAttrs.clone();
    
        // Fresh statistics objects take the source's values through addData, so later updates to
        // either cluster's statistics do not reach the other.
        attrStatList = clu.dataInfo.getNewAttrStatList();
        final int dataAttrCount = clu.attrStatList.length;
        for (int i = 0; i < dataAttrCount; i++) {
            attrStatList[i].addData(clu.attrStatList[i]);
        } 
        
        classStat = clu.dataInfo.getNewClassStat();
        classStat.addData(clu.classStat);
        
        centroid = clu.centroid;
        dataInfo = clu.dataInfo;
    }
    
    /**
     * Clones the cluster.
     * 
     * @return  the clone of the current cluster
     * @see java.lang.Object#clone()
     */
    abstract public Object clone();
    
    /**
     * Gets the attribute statistics of the cluster.
     * 
     * @param idx index of an attribute in the dataset
     * @return  the attribute statistics of the cluster
     */
    public AttributeStatistics getAttrStat(int idx) {
        return attrStatList[idx];
    }
    
    /**
     * Gets the centroid of the cluster.
     * 
     * @return  the centroid of the cluster
     */
    public Record getCentroid() {
        if (centroid != null) {
            return centroid;
        } else if (recordList != null && recordList.size() == 1) { // simply return the go-alone record
            // A single member is its own centroid. The member itself is cached and returned, not a
            // copy.
            centroid = (Record) recordList.get(0);
            return centroid;
        }
        
        // When there are no members, null is returned and nothing is cached.
        if (recordList == null || recordList.size() == 0) {
            return null;
        }
        
        int catAttrValues[] = new int[dataInfo.getCatAttrCount()];
        float numAttrValues[] = new float[dataInfo.getNumAttrCount()];
        
        for (int i = 0; i < dataInfo.getAttrCount(); i ++) {
            // Maps the dataset attribute index to its position within the categorical array or the
            // numeric array, whichever matches its type.
            int compressIdx = dataInfo.getCompressedIndex(i);
            if (dataInfo.getAttrType(i).equals(AttributeType.CAT_TYPE)) {
                catAttrValues[compressIdx] = ((CategoricalAttributeStatistics) attrStatList[i]).getAttrModeValueDomainIndex();
            } else {
                float attrMean = ((NumericAttributeStatistics) attrStatList[i]).getAttrMean();
                
                // Means flagged by Record.isMissNumAttrValue are stored as NaN in the centroid.
                if (Record.isMissNumAttrValue(attrMean)) {
                    numAttrValues[compressIdx] = Float.NaN;
                } else {
                    numAttrValues[compressIdx] = attrMean;
                }
            }
        }
        
        int classLabel = classStat.getLargestClassIndex();
        
        // Id -1 and null metadata: the centroid is built from the statistics and is not one of the
        // members.
        centroid = new Record(-1, catAttrValues, numAttrValues, classLabel, null, dataInfo);
        return centroid;
    }
    
    /**
     * Gets the member count of the class.
     * 
     * @param classIdx class index of the class
     * @return  the member count of the class
     */
    public int getClassSize(int classIdx) {
        return classStat.getClassSize(classIdx);
    }
    
    /**
     * Gets the class statistics of the cluster.
     * 
     * @return  the class statistics of the cluster
     */
    public ClassStatistics getClassStat() {
        // Returns a copy, so callers cannot change the cluster's class counts.
        return (ClassStatistics) classStat.clone();
    }

    /**
     * Gets the error count by the cluster.
     * 
     * @return  the error count by the cluster
     */
    public int getErrorCount(){
        // Counts members outside the largest class. For example, 10 records with a largest class
        // of 7 give 3. A tie between classes gives the same count whichever class is chosen.
        return recordList.size() - classStat.getLargestClassSize();
        /* shall consider the sitaution when more than one classes have the same number */
    }
    
    /**
     * Gets the majority class index of the records in the cluster.
     * 
     * @return  the majority class index of the records in the cluster
     */
    public int getLargestClassIndex() {
        return classStat.getLargestClassIndex();
    }
    
    /**
     * Gets the selected attributes of the cluser.
     * 
     * @return  the selected attributes of the cluser
     */
    public BitSet getSelectedAttrs() {
        // Returns a copy, so callers cannot change which attributes are selected.
        return (selectedAttrs == null)? null : (BitSet) selectedAttrs.clone();
    }
    
    /**
     * Gets the count of seleted attributes of the cluser.
     * 
     * @return  the count of seleted attributes of the cluser
     */
    public int getSelectedAttrCount() {
        return (selectedAttrs == null)? 0 : selectedAttrs.cardinality();
    }
    
    /**
     * Gets a member (record) in the cluster.
     * 
     * @param idx index of the member
     * @return  a member (record) in the cluster
     */
    public Record getRecord(int idx) {
        return (recordList == null)? null : (Record) recordList.get(idx);
    }
    
    /**
     * Gets the member count in the cluster.
     * 
     * @return  the member count in the cluster
     */
    public int getRecordCount() {
        return (recordList == null)? 0 : recordList.size();
    }
    
    /**
     * Gets a list of members in the cluster.
     * 
     * @return  a list of members in the cluster
     */
    public ArrayList getRecordList() {
        // This is a shallow copy: the list is new, but the Record objects are shared with the
        // cluster.
        return (recordList == null)? null : (ArrayList) recordList.clone();
    }
    
    /**
     * Returns whether the specified attribute is selected.
     * 
     * @param idx the attribute index of the specified attribute
     * @return whether the specified attribute is selected
     */
    public boolean isSelectedAttr(final int idx) {
        // Requires selectedAttrs to be set.
        return selectedAttrs.get(idx);
    }
    
    /**
     * Order the member by the ordering defined by a comparator.
     * 
     * @param comp comparator to order the members
     */
    public void orderRecords(Comparator comp) {
        // Sorts the member list in place. A centroid that is already cached stays unchanged.
        Collections.sort(recordList, comp);
    }
    
    /**
     * Outputs detailed information of the cluster.
     * 
     * @return  detailed information of the cluster
     */
    public String toDetailString() {
        StringWriter strWriter = new StringWriter();
        PrintWriter outWriter = new PrintWriter(strWriter);
        
        outWriter.println("Mode/(mean,variance) values of selected attributes:");
        outWriter.print("         \t               \t      ");

        final int attrCnt = dataInfo.getAttrCount();
        for (int i = 0; i < attrCnt; i++) {
            if (selectedAttrs.get(i)) {
                if (dataInfo.getAttrType(i).equals(AttributeType.CAT_TYPE)) {
                    outWriter.print(((CategoricalAttributeStatistics) attrStatList[i]).getAttrModeValue());                 
                } else {
                    NumericAttributeStatistics numAttrStat = (NumericAttributeStatistics) attrStatList[i];
                    outWriter.print("(" + numAttrStat.getAttrMean() + "," 
                                    + numAttrStat.getAttrPopVariance() + ")");                  
                }
            } else {
                outWriter.print("-");
            }
            
            // Puts a separator between attributes and ends the line after the last one.
            if (i != attrCnt - 1) {
                outWriter.print(",\t");
            } else {    
                outWriter.println("");
            }                       
        }
    
        for (int i = 0; i < recordList.size(); i++) {           
            outWriter.println(((Record) recordList.get(i)).toString());          
        }
    
        final String str = strWriter.toString();
        return str;
    }
    
    /**
     * Outputs summary information of the cluster.
     * 
     * @return  summary information of the cluster
     */
    public String toSummaryString() {
        StringWriter strWriter = new StringWriter();
        PrintWriter outWriter = new PrintWriter(strWriter);
    
        outWriter.print(selectedAttrs.cardinality() + " selected attributes: {");
        boolean isFirst = true;
        for (int i = 0; i < dataInfo.getAttrCount(); i++) {
            if (selectedAttrs.get(i)) {
                if (!isFirst) {
                    outWriter.print(",");
                } else {                    
                    isFirst = false;
                }
                outWriter.print("" + i);
            }
        }       
        outWriter.println("}");

        outWriter.print(recordList.size() + " records: {");
        for (int i = 0; i < recordList.size(); i++) {
            outWriter.print(((Record) recordList.get(i)).getId() + "");
        
            if (i != recordList.size() - 1) {
                outWriter.print(",");
            } else  {
                outWriter.println("}");
            }
        }
        if (recordList.isEmpty()) {
            outWriter.println("}");
        }
    
        for (int i = 0; i < dataInfo.getClassCount(); i++) {
            outWriter.println(classStat.getClassSize(i) + " record(s) with class label " + 
                dataInfo.getClassLabel(i));
        }
    
        outWriter.print("Error case: ");
        final int errCount = getErrorCount();
        if (errCount == 0) {
            outWriter.println("nil");
        } else {    
            // errCount is non-zero here, so the list is not empty and the division is defined. For
            // example, 3 errors in 12 records gives 25.0.
            final float errPerc = (float) errCount * 100 / recordList.size();
            outWriter.println(errCount + " (" + errPerc + "%)");    
        }
    
        final String str = strWriter.toString();
        return str;
    }
}
