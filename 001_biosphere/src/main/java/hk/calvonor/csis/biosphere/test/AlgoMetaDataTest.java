package hk.calvonor.csis.biosphere.test;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmMetaData;
import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmParamMetaData;

public class AlgoMetaDataTest {
    static Class bahcClass;
    static Class castClass;
    static Class claransClass;
    static Class dianaClass;
    static Class fastDocClass;
    static Class harp1Class;
    static Class kPrototypeClass;
    static Class orclusClass;
    static Class proclusClass;

    public static void main(String[] args) {
        try {
            // Each Class is loaded once and cached in its static field; later runs of this array
            // reuse it.
            Class[] algClassArray = {
                    (bahcClass == null) ? bahcClass = loadClass("hk.calvonor.csis.biosphere.algorithm.BAHC") : bahcClass,
                    (castClass == null) ? castClass = loadClass("hk.calvonor.csis.biosphere.algorithm.CAST") : castClass,
                    (claransClass == null) ? claransClass = loadClass("hk.calvonor.csis.biosphere.algorithm.CLARANS") : claransClass,
                    (dianaClass == null) ? dianaClass = loadClass("hk.calvonor.csis.biosphere.algorithm.DIANA") : dianaClass,
                    (fastDocClass == null) ? fastDocClass = loadClass("hk.calvonor.csis.biosphere.algorithm.FastDOC") : fastDocClass,
                    (harp1Class == null) ? harp1Class = loadClass("hk.calvonor.csis.biosphere.algorithm.HARP1") : harp1Class,
                    (kPrototypeClass == null) ? kPrototypeClass = loadClass("hk.calvonor.csis.biosphere.algorithm.KPrototype") : kPrototypeClass,
                    (orclusClass == null) ? orclusClass = loadClass("hk.calvonor.csis.biosphere.algorithm.ORCLUS") : orclusClass,
                    (proclusClass == null) ? proclusClass = loadClass("hk.calvonor.csis.biosphere.algorithm.PROCLUS") : proclusClass
            };
            for (int i = 0; i < algClassArray.length; i++) {
                // Each algorithm must expose a public static no-argument getAlgoMetaData;
                // invoke(null) works only for a static method. A reflection failure is caught
                // below and stops the remaining algorithms.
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
                System.out.println();
            }
        } catch (Exception e) {
            // Printing the trace is the only handling; main still returns normally.
            e.printStackTrace();
        }
    }

    /**
     * Rethrows as NoClassDefFoundError, an Error that the catch of Exception in main does not
     * intercept, so a missing algorithm class ends the program with that error.
     */
    static Class loadClass(String className) {
        try {
            return Class.forName(className);
        } catch (ClassNotFoundException e) {
            throw new NoClassDefFoundError(e.getMessage());
        }
    }
}
