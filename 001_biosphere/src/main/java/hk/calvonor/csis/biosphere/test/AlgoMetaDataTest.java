/*
 * Prints, for each listed clustering algorithm class, the metadata returned by its static
 * getAlgoMetaData method: name, description, type, the three capability flags and the names of its
 * parameters. The method is looked up and invoked by reflection, so a class lacking it fails only
 * at run time.
 */
package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.algorithm.BAHC;
import hk.calvonor.csis.biosphere.algorithm.CAST;
import hk.calvonor.csis.biosphere.algorithm.CLARANS;
import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmMetaData;
import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmParamMetaData;
import hk.calvonor.csis.biosphere.algorithm.DIANA;
import hk.calvonor.csis.biosphere.algorithm.FastDOC;
import hk.calvonor.csis.biosphere.algorithm.HARP1;
import hk.calvonor.csis.biosphere.algorithm.KPrototype;
import hk.calvonor.csis.biosphere.algorithm.ORCLUS;
import hk.calvonor.csis.biosphere.algorithm.PROCLUS;

public class AlgoMetaDataTest {

    public static void main(String[] args) {
        // One try covers the whole loop, so the first failing class stops the listing and later
        // classes are never printed.
        try {
            Class[] algClassArray = {
                    BAHC.class,
                    CAST.class,
                    CLARANS.class,
                    DIANA.class,
                    FastDOC.class,
                    HARP1.class,
                    KPrototype.class,
                    ORCLUS.class,
                    PROCLUS.class
            };
            for (int i = 0; i < algClassArray.length; i++) {
                // invoke(null) works only for a static method; a different return type raises
                // ClassCastException.
                ClusteringAlgorithmMetaData am = (ClusteringAlgorithmMetaData) algClassArray[i].getMethod("getAlgoMetaData").invoke(null);
                System.out.println("Algorithm name: " + am.getAlgoName());
                System.out.println("Algorithm description: " + am.getAlgoDesc());
                System.out.println("Algorithm type: " + am.getAlgoType());
                System.out.println("Can handle outliers: " + am.isOutlierHandling());
                System.out.println("Form disjoint clusters: " + am.isDisjointClusters());
                System.out.println("Find subspace for clusters: " + am.isSubspaceClusters());
                System.out.println("Parameters:");
                ClusteringAlgorithmParamMetaData[] paramMetaDataArray = am.getParamMetaDataArray();
                for (int j = 0; j < paramMetaDataArray.length; j++) {
                    System.out.println("\t" + paramMetaDataArray[j].getName());
                }
                // A blank line separates one algorithm's block from the next.
                System.out.println();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }}
