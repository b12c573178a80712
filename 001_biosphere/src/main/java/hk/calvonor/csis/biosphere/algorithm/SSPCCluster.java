package hk.calvonor.csis.biosphere.algorithm;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;

/** An extended {@link Cluster} class for the SSPC algorithm. */
public class SSPCCluster extends Cluster
{
    //from clustering algorithm
    private Record medoid = null;
    /**
     * Baseline ratio used only when pRatios is null.
     */
    private float m = -1;
    private float[] pRatios = null;
    private float[] pExpPhiIJ = null;
    /**
     * Must mirror selectedAttrs; rebuild with createSelectedAttrIndices whenever selectedAttrs is
     * replaced.
     */
    private int[] selectedAttrIndices = null;//stores the real indices of the selected attributes

    public SSPCCluster(DatasetInfo dataInfo, Record medoid, BitSet selectedAttrs,
                       float m, float[] pRatios, float[] pExpPhiIJ,
                       boolean includeMedoidAsARecord)
    {
        super(dataInfo);

        recordList = new ArrayList();//list contains records of this cluster
        //statistical summaries
        this.selectedAttrs = selectedAttrs;
        // Runs after selectedAttrs is assigned, so the indices match the given selection.
        createSelectedAttrIndices();
        //variables
        setVariables(medoid, m, pRatios, pExpPhiIJ);
        // The medoid is added after setVariables, so it counts in the statistics like any other
        // record.
        if(includeMedoidAsARecord){
            addRecord(medoid);
        }
    }

    public SSPCCluster(Cluster c)
    {
        super(c);
        // The selection is copied by super, so its indices are rebuilt here.
        createSelectedAttrIndices();
        if(c instanceof SSPCCluster){
            SSPCCluster sspcc = (SSPCCluster)c;
            setVariables(sspcc.medoid, sspcc.m, sspcc.pRatios, sspcc.pExpPhiIJ);
        }
    }

    public Object clone()
    {
        return new SSPCCluster(this);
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

    /**
     * Adds c's records and statistics to this cluster; c itself is left unchanged.
     */
    public void addRecords(SSPCCluster c)
    {
        recordList.addAll(c.recordList);
        //update statistical summaries
        int l=dataInfo.getAttrCount();
        for(int i=0;i<l;i++) attrStatList[i].addData(c.attrStatList[i]);
        classStat.addData(c.classStat);
        centroid=null;
    }

    private void createSelectedAttrIndices()
    {
        if(selectedAttrs == null) return ;
        selectedAttrIndices = new int[selectedAttrs.cardinality()];
        int i = 0;
        for (int a = selectedAttrs.nextSetBit(0); a >= 0; a = selectedAttrs.nextSetBit(a+1)){
            selectedAttrIndices[i++] = a;
        }
    }

    /**
     * Example: 3 selected attributes, n=11, baseline phi 5 gives 3*5/10 = 1.5. With n=1 the float
     * division yields infinity or NaN.
     */
    public float getBaselineDeltaPhiI(int n)
    {
        return selectedAttrs.cardinality() * getBaselinePhiIJ(n) / (n - 1);
    }

    /**
     * pRatios is indexed by record count and clamped to its last entry, and the multiplier then
     * follows the clamped index. Example: n=20, length 10 gives 8*(1-pRatios[9]).
     */
    private float getBaselinePhiIJ(int n)
    {
        if(pRatios == null) return (n-1) * (1-m);
        else{
            int index = (n < pRatios.length) ? n : pRatios.length-1;
            return (index-1) * (1-pRatios[index]);
        }
    }

    /**
     * Sum of 1 - (medoid - r)^2 over selected attributes. A value missing in either record makes
     * the difference NaN, and that attribute is skipped.
     */
    public float getDeltaPhiI(Record r)
    {
        float deltaPsiI = 0;
        int l = selectedAttrs.cardinality();
        for(int i = 0 ; i < l ; i++){
            float qij = medoid.getNumAttrValue(selectedAttrIndices[i]) - r.getNumAttrValue(selectedAttrIndices[i]);
            if(Float.isNaN(qij))continue;
            deltaPsiI += 1 - qij * qij;
        }
        return deltaPsiI;
    }

    /**
     * Per attribute this takes the upper median of the valid values, for example 1,3,5,7 gives 5.
     * It is NaN when none are valid. The record has id -1 and the most frequent class.
     */
    public Record getMedian()
    {
        int l = dataInfo.getAttrCount();
        float[] values = new float[l];
        for(int i = 0 ; i < l ; i++){
            int validDataCount = attrStatList[i].getAttrValidDataCount();
            if(validDataCount == 0){
                values[i] = Float.NaN;
                continue;
            }
            float[] valueArr =  new float[validDataCount];
            int index = 0;
            for(int k = 0 ; k < recordList.size() ; k++){
                Record r = (Record)recordList.get(k);
                if(r.hasMissValue(i)) continue;
                valueArr[index++] = r.getNumAttrValue(i);
            }//end for k
            Arrays.sort(valueArr);
            values[i] = valueArr[validDataCount/2];
        }//end for-i
        return new Record(-1, new int[0], values, classStat.getLargestClassIndex(), null, dataInfo);
    }

    public Record getMedoid()
    {
        return medoid;
    }

    public float getPhiI()
    {
        float phiI = 0;
        int l = selectedAttrs.cardinality();
        for(int i = 0 ; i < l ; i++) phiI += getPhiIJ(selectedAttrIndices[i]);
        return phiI;
    }

    /**
     * Subtracts pExpPhiIJ[n] for every attribute, not just the selected ones, that has at least 2
     * valid values, with n clamped to the last index. pExpPhiIJ must be set whenever pRatios is.
     */
    public float getFixedPhiI()
    {
        //^ we have to include a P part if
        //^ user provided input (it is used for Retry mechanism)
        //^ the returned objectScore is used for comparing between different
        //^ numbers of selectd attributes, so that we have to use fixed threshold.
        float phiI = 0;
        int l = selectedAttrs.cardinality();
        for(int i = 0 ; i < l ; i++) phiI += getPhiIJ(selectedAttrIndices[i]);
        if(pRatios != null){
            int f = dataInfo.getAttrCount();
            for(int i = 0 ; i < f ; i++){
                int n = attrStatList[i].getAttrValidDataCount();
                if(n < 2){
                    continue;
                }
                if(n >= pExpPhiIJ.length) n = pExpPhiIJ.length - 1;
                phiI -= pExpPhiIJ[n];
            }
        }
        return phiI;
    }

    /**
     * phi = (n-1)(1 - sample variance). Example: n=5, variance 0.25 gives 3. With fewer than 2
     * valid values it is 0.
     */
    private float getPhiIJ(int j)
    {
        NumericAttributeStatistics attrStat = (NumericAttributeStatistics) attrStatList[j];
        int n = attrStat.getAttrValidDataCount();
        if(n < 2) return 0;
        else return (n - 1) * (1 - attrStat.getAttrSampleVariance());
    }

    /**
     * The same record object is taken out of the statistics, so they stay consistent with the
     * list.
     */
    public void removeRecord(int index)
    {
        Record r = (Record)recordList.get(index);
        recordList.remove(index);
        //update statistical summaries
        int l=dataInfo.getAttrCount();
        for(int i=0;i<l;i++) attrStatList[i].removeData(r, i);
        classStat.removeData(r);
        centroid=null;
    }


    /**
     * Returns rows of {attribute index, goodness}. If bs already holds at least l attributes,
     * exactly those are scored. Otherwise attributes above a threshold are added to bs.
     */
    public float[][] selectBestDim(int l, BitSet bs)
    {
        //select l dims, if the size of bs is less than l.
        int p = dataInfo.getAttrCount();
        BitSet selectedDims = (bs == null) ? (new BitSet(p)) : (BitSet)bs.clone();

        //if selected dims are more than l
        if(selectedDims.cardinality() >= l){
            //after the adjusting, if minGoodness <= 0, we'll add every
            //boosted value by (abs(minGoodness)+Float.MIN_VALUE)
            float minGoodness = Float.MAX_VALUE;
            float[][] phis = new float[selectedDims.cardinality()][];
            for (int a = selectedDims.nextSetBit(0), k=0; a >= 0; a = selectedDims.nextSetBit(a+1), k++) {
                phis[k] = new float[2];
                phis[k][0] = (float)a;
                phis[k][1] = getPhiIJ(a);
                if(phis[k][1] < minGoodness){
                    minGoodness = phis[k][1];
                }
            }
            if(minGoodness <= 0){
                for(int i = 0 ; i < selectedDims.cardinality() ; i++){
                    // Shifts all scores so the smallest becomes Float.MIN_VALUE, keeping every
                    // goodness positive and the order unchanged.
                    phis[i][1] = phis[i][1] - minGoodness + Float.MIN_VALUE;
                }
            }
            return phis;
        }

        //otherwise, we select l dims
        float[] phis = new float[p];
        float[] sortedPhis = new float[p];
        for(int j = 0 ; j < p ; j++){
            phis[j] = getPhiIJ(j);
            sortedPhis[j] = phis[j];
        }
        //we now have to apply a baseline and select phiIJ > baseline Only
        Arrays.sort(sortedPhis);
        // Requires l + bs.cardinality() <= p, or the index is negative. Only values strictly above
        // the threshold are taken, so ties at the threshold are left out.
        float threshold = sortedPhis[p-l-selectedDims.cardinality()];
        float baseline = getBaselinePhiIJ(recordList.size());

        //do not use the baseline if the bs is null and good dims exist (existence of good dims is equivalent to
        //threshold < baseline)
        //in some cases, the benefit of good dims might lead the minimiation process to "good clusters"
        //so that the threshold is pushed toward bad dims to be "good" - bad result
        if(sortedPhis[p-1] < baseline && (bs == null || bs.cardinality() == 0)){
            baseline = sortedPhis[p-l];
        }

        if(threshold < baseline){
            threshold = baseline;
        }
        for(int j = 0 ; j < p ; j++){
            if(phis[j] > threshold) selectedDims.set(j);
        }

        //^ selectedDims constains the l best dims or good dims (if bs is not null)
        float[][] phis2 = new float[selectedDims.cardinality()][];
        float minGoodness = Float.MAX_VALUE;
        for (int a = selectedDims.nextSetBit(0), k=0; a >= 0; a = selectedDims.nextSetBit(a+1), k++) {
            phis2[k] = new float[2];
            phis2[k][0] = (float)a;
            phis2[k][1] = phis[a];
            if(phis2[k][1] < minGoodness){
                minGoodness = phis2[k][1];
            }
        }
        if(minGoodness <= 0){
            for(int i = 0 ; i < selectedDims.cardinality() ; i++){
                phis2[i][1] = phis2[i][1] - minGoodness + Float.MIN_VALUE;
            }
        }
        return phis2;
    }

    /**
     * Selects attributes whose phi is strictly above the baseline for the current size. The
     * cluster's selection and indices are replaced only when doSelect is true.
     */
    public BitSet selectDims(boolean doSelect)
    {
        int p = dataInfo.getAttrCount();
        BitSet bs = new BitSet(p);
        float baseline = getBaselinePhiIJ(recordList.size());
        for(int j = 0 ; j < p ; j++){
            float phiIJ = getPhiIJ(j);
            if(phiIJ > baseline) bs.set(j);
        }
        //end for j-loop
        //update selectedDims in clusters
        if(doSelect){
            // A copy is stored so the returned set can be changed without touching the cluster.
            selectedAttrs=(BitSet)bs.clone();
            createSelectedAttrIndices();
        }

        return bs;
    }

    /**
     * Arrays are stored by reference and shared with copies made from this cluster.
     */
    public void setVariables(Record medoid,
                             float m, float[] pRatios, float[] pExpPhiIJ)
    {
        this.medoid = medoid;
        this.m = m;
        this.pRatios = pRatios;
        this.pExpPhiIJ = pExpPhiIJ;
    }

    public String toDetailString()
    {
        StringWriter s=new StringWriter();
        PrintWriter p=new PrintWriter(s);
        p.println("Medoid: "+medoid.toString());

        return super.toDetailString()+s.toString();
    }

    public String toSummaryString()
    {
        return super.toSummaryString();
    }
}
