/*
 * Represents one ORCLUS cluster, which keeps its records and per-attribute statistics in the base
 * Cluster and adds a seed record and an eigen decomposition of the cluster's covariance matrix.
 * findVectors builds that matrix from mean co-products and attribute means and decomposes it with
 * Jama. transformRecord then projects a record onto the first l eigenvector columns, and getPDist
 * and getProjectedEnergy measure distances from the seed in that projected space. The seed's
 * projection is cached, so after the seed or the eigenvectors change, invalidateTransformedSeed
 * must be called before getPDist gives distances in the new space.
 */
package hk.calvonor.csis.biosphere.algorithm;

import Jama.EigenvalueDecomposition;
import Jama.Matrix;

import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.NumericAttributeStatistics;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.similarityscore.SimilarityScore;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.ArrayList;
import java.util.BitSet;

/** An extended {@link Cluster} class for the ORCLUS algorithm. */
public class ORCLUSCluster extends Cluster
{
    //from clustering algorithm
    private Record seed = null;
    //internal
    private boolean vectorsFound = false;
    /**
     * Real parts of the eigenvalues, one per attribute, in the same order as the columns of
     * eigenvectors.
     */
    private double[] eigenvaluesReal = null;
    /**
     * Column j is the eigenvector for eigenvaluesReal[j], and row i matches attribute i, as
     * transformRecord reads it with get(i, j).
     */
    private Matrix eigenvectors = null;

    /**
     * Filled lazily by the first getPDist call, using the l of that call, and reused for every
     * later call whatever l is passed.
     */
    private float[] transformedSeed = null;

    public ORCLUSCluster(DatasetInfo dataInfo, Record seed)
    {
        super(dataInfo);

        recordList = new ArrayList();//list contains records of this cluster
        //statistical summaries
        int l = dataInfo.getAttrCount();
        // set(0, l) marks attributes 0 to l-1, so every attribute starts out selected.
        selectedAttrs = new BitSet(l);
        selectedAttrs.set(0, l);
        //variables
        this.seed = seed;
    }

    /**
     * Merges two clusters: c1 is copied by super, then c2's records and statistics are added. No
     * eigen data is kept here, so vectorsFound is false and transformRecord returns raw values
     * until findVectors runs.
     */
    public ORCLUSCluster(ORCLUSCluster c1, ORCLUSCluster c2)
    {
        super(c1);
        recordList.addAll(c2.recordList);
        //update statistical summaries
        int l = dataInfo.getAttrCount();
        for(int i = 0 ; i < l ; i++){
            attrStatList[i].addData(c2.attrStatList[i]);
        }
        classStat.addData(c2.classStat);
        // Clears the cached centroid so that getCentroid recomputes it from the merged statistics
        // rather than returning c1's centroid.
        centroid = null;
        seed = getCentroid();
    }

    /**
     * The eigen arrays and the matrix are copied, so the copy never shares them with c1. The seed
     * Record itself is shared.
     */
    public ORCLUSCluster(Cluster c1)
    {
        super(c1);
        if(c1 instanceof ORCLUSCluster){
            ORCLUSCluster c = (ORCLUSCluster)c1;
            seed = c.seed;
            vectorsFound = c.vectorsFound;
            if(c.eigenvaluesReal != null){
                eigenvaluesReal = new double[c.eigenvaluesReal.length];
                for(int i = 0 ; i < eigenvaluesReal.length ; i++){
                    eigenvaluesReal[i] = c.eigenvaluesReal[i];
                }
            }
            if(c.eigenvectors != null){
                eigenvectors = (Matrix)c.eigenvectors.clone();
            }
            if(c.transformedSeed != null){
                this.transformedSeed = new float[c.transformedSeed.length];
                for(int i = 0 ; i < transformedSeed.length ; i++){
                    transformedSeed[i] = c.transformedSeed[i];
                }
            }
        }
    }

    public Object clone()
    {
        return new ORCLUSCluster(this);
    }

    /**
     *  Add a record to this cluster.
     */
    public void addRecord(Record r)
    {
        recordList.add(r);

        //update statistical summaries
        int l = dataInfo.getAttrCount();
        for(int i = 0 ; i < l ; i++){
            attrStatList[i].addData(r, i);
        }
        classStat.addData(r);
        // Statistics changed, so the cached centroid is dropped and rebuilt on the next
        // getCentroid call.
        centroid = null;
    }

    public void findVectors()
    {
        // An empty cluster leaves the previous eigen data and vectorsFound as they were.
        if(recordList.size() == 0){
            return ;//error!
        }

        int l = dataInfo.getAttrCount();
        //cov[][] holds the mean co-products
        //mean co-product between attr_i and attr_j might be different in
        //values where a record either miss from either or both attributes.
        //i.e. co-product(i,j), where i != j.
        double [][] cov = new double[l][];
        for(int i = 0 ; i < l ; i++){
            cov[i] = new double[l];
        }
        for(int i = 0 ; i < l ; i++){
            for(int j = 0 ; j < l ; j++){
                // Only the upper triangle is computed; the lower half mirrors it, which keeps the
                // matrix exactly symmetric.
                if(i <= j){
                    cov[i][j] = this.getMeanCoProduct(i, j);
                }
                else{
                    cov[i][j] = cov[j][i];
                }
            }
        }
        double[] sum = new double[l];//for storing sum of values of each attribute
        int[] n = new int[l];//for storing number of valid data of each attribute
        for(int i = 0 ; i < l ; i++){
            sum[i] = ((NumericAttributeStatistics)attrStatList[i]).getAttrSum();
            n[i] = attrStatList[i].getAttrValidDataCount();
        }
        //build the covariance matrix
        Matrix H = getCovarianceMatrix(cov, sum, n);

        Object o = null;
        EigenvalueDecomposition eigen = new EigenvalueDecomposition(H);
        eigenvaluesReal = eigen.getRealEigenvalues();
        // V is fetched after the eigenvalues; vectorsFound is set last, so transformRecord
        // projects only once both are stored.
        eigenvectors = eigen.getV();
        vectorsFound = true;
    }

    /**
     * Distance between the projected seed and the projected record; the result is NaN when either
     * projection contains NaN and the score passes it on.
     */
    public float getPDist(Record r, int l, SimilarityScore simScore)
    {
        //get transformed seed
        if(transformedSeed == null){
            transformedSeed = transformRecord(seed, l);
        }
        //get transformed r(a data point)
        float[] transformedR = transformRecord(r, l);

        float pdist = simScore.getDist(transformedSeed, transformedR);

        return pdist;
    }

    public float getProjectedEnergy(int l, SimilarityScore simScore)
    {
        int n = recordList.size();
        if(n == 0){
            return Float.NaN;
        }

        int num = 0;
        Record r = null;
        double d = 0;
        for(int i = 0 ; i < n ; i++){
            r = (Record)recordList.get(i);
            // Each record is projected again on every call; only the seed's projection is cached.
            float pdist = getPDist(r, l, simScore);
            if(!Float.isNaN(pdist)){
                num++;
                d += pdist * pdist;
            }
        }
        //end for-i
        if(num == 0){
            return Float.NaN;
        }

        // Mean squared distance over records with a non-NaN distance. For example, distances 1,
        // NaN and 3 give (1+9)/2 = 5.
        return (float)(d/num);
    }

    public Record getSeed()
    {
        return seed;
    }

    /**
     * vectorsFound stays true, but transformRecord also checks for null eigenvectors, so records
     * project as raw values after this.
     */
    public void invalidateEigen()
    {
        eigenvaluesReal = null;
        eigenvectors = null;
    }

    public void invalidateTransformedSeed()
    {
        transformedSeed = null;
    }

    /**
     * Empties the records and statistics while keeping the seed and the eigen data.
     */
    public void removeRecords()
    {
        //update statistical summaries
        int l = dataInfo.getAttrCount();
        recordList = new ArrayList();//list contains records of this cluster

        for(int i = 0 ; i < l ; i++){
            attrStatList[i].removeData();
        }
        classStat.removeData();
        centroid = null;
    }

    public void renewSeed()
    {
        // The seed is kept when no centroid is available; the cached transformedSeed is not
        // cleared here.
        Record r = getCentroid();
        if(r != null) seed = r;
    }

    public void setVariables(Record seed)
    {
        this.seed = seed;
    }

    public String toDetailString()
    {
        StringWriter s=new StringWriter();
        PrintWriter p=new PrintWriter(s);
        boolean calcEigen = false;

        //find eigen vectors
        if(eigenvectors == null){
            calcEigen = true;
            // Eigen data computed only for printing is discarded again at the end, so the
            // cluster's state is unchanged.
            findVectors();
        }
        // Still null when findVectors returned early on an empty cluster.
        if(eigenvectors == null){
            return super.toDetailString();
        }
        p.println("Eigenvalues:");
        int l = dataInfo.getAttrCount();
        for(int i = 0 ; i < l ; i++){
            p.print(eigenvaluesReal[i]);
            if(i != l-1) p.print("\t");
            else p.println();
        }
        p.println("Eigenvectors:");
        // Each entry is printed 15 characters wide with 10 decimals.
        eigenvectors.print(p, 15, 10);

        if(calcEigen){
            //release memory
            invalidateEigen();
        }

        return s.toString() + super.toDetailString();
    }

    public String toSummaryString()
    {
        StringWriter s=new StringWriter();
        PrintWriter p=new PrintWriter(s);
        p.println("Seed: " + seed.toString());

        return s.toString() + super.toSummaryString();
    }

    private Matrix getCovarianceMatrix(double [][] cov, double[] sum, int[] n)
    {
        int l = dataInfo.getAttrCount();
        double[][] C = new double[l][];
        for(int i = 0 ; i < l ; i++){
            C[i] = new double[l];
        }

        for(int i = 0 ; i < l ; i++){
            for(int j = 0 ; j < l ; j++){
                if(i <= j){
                    // With no valid values the mean counts as 0, so the entry reduces to the mean
                    // co-product.
                    double mean_i = (n[i] == 0) ? 0 : (double)sum[i]/n[i];
                    double mean_j = (n[j] == 0) ? 0 : (double)sum[j]/n[j];
                    C[i][j] = cov[i][j] - mean_i*mean_j;
                }
                else {
                    C[i][j] = C[j][i];
                }
            }
        }

        return new Matrix(C, l, l);
    }

    private float getMeanCoProduct(int i, int j)
    {
        float result = 0;
        int num = 0;
        for(int k = 0 ; k < recordList.size() ; k++){
            Record r = (Record)recordList.get(k);
            //skip the record if have missing value on either attribute
            if(((Record)r).hasMissValue(i) || ((Record)r).hasMissValue(j)) {
                continue;
            }
            result += ((Record)r).getNumAttrValue(i) * ((Record)r).getNumAttrValue(j);
            num ++;
        }
        // Missing pairs are skipped; if no record is valid on both attributes, the co-product
        // counts as 0.
        if(num == 0) result = 0;
        else result = result/num;

        return result;
    }

    private float[] transformRecord(Record r, int l)
    {
        float[] pdist = new float[l];
        // Without eigenvectors the projection is the identity on the first l attributes.
        if(!vectorsFound || eigenvectors == null){
            for(int j = 0 ; j < l ; j++){
                pdist[j] = r.getNumAttrValue(j);
            }
            return pdist;
        }

        //do not impute missing values
        int d = dataInfo.getAttrCount();
        for(int j = 0 ; j < l ; j++){
            pdist[j] = 0;
            int availableAttrs = 0;//available attributes
            for(int i = 0 ; i < d ; i++){
                //if this attribute of record is missing, we skip it.
                if(r.hasMissValue(i)){
                    continue;
                }
                pdist[j] += r.getNumAttrValue(i) * eigenvectors.get(i, j);
                availableAttrs ++;
            }
            // Scales the partial sum up for missing attributes. With d=4, 3 available and a sum of
            // 2.0, the result is 2.0*4/3 ≈ 2.667. If every attribute is missing the result is NaN,
            // which getProjectedEnergy skips.
            if(availableAttrs == 0) pdist[j] = Float.NaN;
            else if(availableAttrs != d) pdist[j] *= (float)d/availableAttrs;
        }

        return pdist;
    }
}
