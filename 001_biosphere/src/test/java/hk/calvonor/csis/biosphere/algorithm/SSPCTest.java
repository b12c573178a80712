/*
 * Runs SSPC and SSPCTester through main on TestFiles.projectedStd data. In that data, class A
 * (records 0 to 19) is compact on attributes 0 to 2 and class B (records 20 to 39) on attributes 4
 * to 6. runAndCheck reads the first serialized result and requires each cluster to hold all twenty
 * records of one class and to select exactly that class's attributes. The other tests give input
 * objects or dimensions, use three classes, or leave out k and expect the usage text.
 */
package hk.calvonor.csis.biosphere.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.calvonor.csis.biosphere.TestFiles;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.data.Cluster;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;

/** SSPC and SSPCTester on two classes, each compact on three of eight standardized attributes. */
public class SSPCTest {

    /**
     * These parameters are shared by every runAndCheck call, and the test's own parameters are
     * appended after them.
     */
    static final String[] PARAMS = { "k=2", "m=0.5", "tcr=2", "eor=false", "gridUnitPerDim=5" };

    /** Runs the program and checks that it finds the two classes and their attributes. */
    static String runAndCheck(Class program, String... params) throws Exception {
        File dir = TestFiles.dir(program.getSimpleName());
        File data = TestFiles.projectedStd(dir);
        List<String> args = new ArrayList<String>(Arrays.asList(PARAMS));
        args.addAll(Arrays.asList(params));
        args.addAll(Arrays.asList("data=" + data.getPath(), "dataReader=" + TestFiles.HARP_READER,
                "result=" + dir + "/result.txt", "resultObj=" + dir + "/result.obj"));
        String out = TestFiles.runMain(program, args.toArray(new String[0]));
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "result.obj")));
        ClusteringResult best = ((ClusteringResult[]) in.readObject())[0];
        in.close();
        List clusters = best.getClusterList();
        assertEquals(out, 2, clusters.size());
        Set<String> found = new HashSet<String>();
        for (Object o : clusters) {
            Cluster c = (Cluster) o;
            assertEquals(20, c.getRecordCount());
            // Ids below 20 are taken as class A, the first twenty records written. The cluster's
            // first record decides which class all twenty records must belong to.
            int first = c.getRecord(0).getId() < 20 ? 0 : 20;
            for (int i = 0; i < 20; i++) {
                assertEquals(first, c.getRecord(i).getId() < 20 ? 0 : 20);
            }
            BitSet expected = new BitSet();
            // BitSet.set excludes its upper bound. So A expects attributes 0, 1 and 2, and B
            // expects 4, 5 and 6, the relevant sets projectedStd was given.
            expected.set(first == 0 ? 0 : 4, first == 0 ? 3 : 7);
            assertEquals(expected, c.getSelectedAttrs());
            found.add(first == 0 ? "A" : "B");
        }
        // Both classes must be found, so two clusters of the same class fail here even if each
        // passes the checks above.
        assertEquals(new HashSet<String>(Arrays.asList("A", "B")), found);
        return TestFiles.read(new File(dir, "result.txt"));
    }

    @Test
    public void findsProjectedClustersWithoutInput() throws Exception {
        runAndCheck(SSPC.class);
    }

    @Test
    public void findsProjectedClustersWithInputObjectsAndDimensions() throws Exception {
        // Class A: records 0 and 1; class B: attribute 5 only.
        String result = runAndCheck(SSPC.class, "inputType=M", "Io=0,1;", "Iv=;5");
        // The result file must echo the Io value exactly as it was given.
        assertTrue(result, result.contains("Input objects (Io): 0,1;"));
    }

    @Test
    public void inputRecordsStayInTheirClassCluster() throws Exception {
        // Record 25 of class B, given as input of the first class, stays with that class's records.
        File dir = TestFiles.dir("sspcinput");
        File data = TestFiles.projectedStd(dir);
        TestFiles.runMain(SSPC.class, "k=2", "m=0.5", "tcr=1", "eor=false", "Io=0,1,2,3,25;", "data=" + data,
                "dataReader=" + TestFiles.HARP_READER, "result=" + dir + "/r.txt", "resultObj=" + dir + "/r.obj");
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "r.obj")));
        ClusteringResult best = ((ClusteringResult[]) in.readObject())[0];
        in.close();
        for (Object o : best.getClusterList()) {
            Cluster c = (Cluster) o;
            boolean hasZero = false, hasTwentyFive = false;
            for (int i = 0; i < c.getRecordCount(); i++) {
                hasZero |= c.getRecord(i).getId() == 0;
                hasTwentyFive |= c.getRecord(i).getId() == 25;
            }
            // A cluster must contain both record 0 and record 25, or neither of them.
            assertEquals(hasZero, hasTwentyFive);
        }
    }

    @Test
    public void inputRecordsOfOneClassLeaveTheOtherClassesToTheDataDrawnSeeds() throws Exception {
        // Three classes of 12 records, compact on attributes 0-2, 3-5 and 5-7; input for C only.
        File dir = TestFiles.dir("sspc3");
        // With 36 records in three classes of 12, class A is records 0 to 11, class B 12 to 23 and
        // class C 24 to 35. So 26 and 33 are both in C.
        File data = TestFiles.projectedStd(dir, 36, new int[][] { { 0, 1, 2 }, { 3, 4, 5 }, { 5, 6, 7 } },
                new float[][] { { 1.2f, -1f, 0.8f }, { -1.1f, 1f, 0.9f }, { -0.9f, -1.2f, 1f } });
        // Io=;;26,33 leaves the first two class entries empty and gives input only for the third
        // class.
        TestFiles.runMain(SSPC.class, "k=3", "m=0.5", "tcr=1", "eor=false", "Io=;;26,33", "data=" + data,
                "dataReader=" + TestFiles.HARP_READER, "result=" + dir + "/r.txt");
        String result = TestFiles.read(new File(dir, "r.txt"));
        assertTrue(result, result.contains("Accuracy: 100.00000%"));
    }

    @Test
    public void testerDrawsInputFromTheClassHeaderRows() throws Exception {
        String result = runAndCheck(SSPCTester.class, "inputType=M", "inputCoverage=1", "inputOSize=2", "inputVSize=1");
        // The Io regex requires exactly two record ids for each of the two classes.
        assertTrue(result, result.matches("(?s).*Input objects \\(Io\\): [0-9]+,[0-9]+;[0-9]+,[0-9]+\n.*"));
        // The Iv regex requires one dimension per class: A's from 0 to 2 and B's from 4 to 6, the
        // attributes the header rows mark with 1.
        assertTrue(result, result.matches("(?s).*Input dimensions \\(Iv\\): [0-2];[4-6]\n.*"));
    }

    @Test
    public void missingKEndsInUsage() throws Exception {
        File dir = TestFiles.dir("sspcusage");
        // k is left out while m and tcr are given, so the output must hold the error and then the
        // usage text. In that text, mandatory parameters follow a space and optional ones follow
        // an opening bracket.
        String out = TestFiles.runMain(SSPC.class, "data=" + TestFiles.projectedStd(dir),
                "dataReader=" + TestFiles.HARP_READER, "result=" + dir + "/r.txt", "m=0.5", "tcr=1");
        assertTrue(out, out.contains("Error: The mandatory configuration [k] is missing."));
        for (String p : new String[] { " k=", " m=", " tcr=", "[eor=", "[gridUnitPerDim=", "[inputType=", "[Io=", "[Iv=" }) {
            assertTrue(p, out.contains(p));
        }
    }
}
