/*
 * Runs each clustering program through its main with key=value arguments, as a user would, and
 * checks the report the program writes. runAndCheck runs on the generated twelve-record, two-class
 * file and checks accuracy, the ClusterIDReporter ids and the serialized result. runOn writes a
 * given HARP text instead and returns the report for the test to inspect. The remaining tests
 * target single behaviours: cosine similarity, PROCLUS over several rounds, ORCLUS seed removal,
 * the result FastDOC returns, and DIANA on wide clusters.
 */
package hk.calvonor.csis.biosphere.algorithm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import hk.calvonor.csis.biosphere.TestFiles;
import hk.calvonor.csis.biosphere.clusteringresult.ClusteringResult;
import hk.calvonor.csis.biosphere.webservices.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

/** Each clustering program run through its main, as a user runs it, on two well separated classes. */
public class AlgorithmProgramsTest {

    /** Runs the program and checks that its ClusterIDReporter output separates the two classes. */
    static File runAndCheck(Class program, String... params) throws Exception {
        File dir = TestFiles.dir(program.getSimpleName());
        File data = TestFiles.twoClassHarp(dir);
        File result = new File(dir, "result.txt");
        List<String> args = new ArrayList<String>(Arrays.asList(params));
        // The file arguments come after the test's own parameters. resultObj makes the program
        // serialize its results to result.obj, and reporters names the reporter class whose file
        // is read below.
        args.addAll(Arrays.asList("data=" + data.getPath(), "dataReader=" + TestFiles.HARP_READER,
                "result=" + result.getPath(), "resultObj=" + dir + "/result.obj",
                "reporters=" + TestFiles.REPORTERS + "ClusterIDReporter"));
        String out = TestFiles.runMain(program, args.toArray(new String[0]));
        assertTrue(out, TestFiles.read(result).contains("Accuracy: 100.00000%"));
        // A reporter's file sits beside the result file and is named after the result path plus a
        // dash and the full reporter class name.
        List<String> ids = TestFiles.clusterIds(new File(result + "-" + TestFiles.REPORTERS + "ClusterIDReporter"));
        assertEquals(12, ids.size());
        // twoClassHarp writes g0 to g5 as class A and g6 to g11 as class B. So ids 1 to 5 must
        // equal id 0, ids 7 to 11 must equal id 6, and the two groups must then differ.
        for (int i = 1; i < 6; i++) {
            assertEquals(ids.get(0), ids.get(i));
            assertEquals(ids.get(6), ids.get(6 + i));
        }
        assertNotEquals(ids.get(0), ids.get(6));
        ObjectInputStream in = new ObjectInputStream(new FileInputStream(new File(dir, "result.obj")));
        // The object file holds an array of results, and the first one must contain exactly two
        // clusters.
        ClusteringResult[] results = (ClusteringResult[]) in.readObject();
        in.close();
        assertEquals(2, results[0].getClusterList().size());
        return dir;
    }

    /** Runs the program on the HARP file text and returns its result file. */
    static String runOn(Class program, String data, String... params) throws Exception {
        File dir = TestFiles.dir(program.getSimpleName());
        List<String> args = new ArrayList<String>(Arrays.asList(params));
        // TestFiles.write returns the File, and its string form is its path, so data= names the
        // file just written.
        args.addAll(Arrays.asList("data=" + TestFiles.write(dir, "d.txt", data), "dataReader=" + TestFiles.HARP_READER,
                "result=" + dir + "/r.txt"));
        TestFiles.runMain(program, args.toArray(new String[0]));
        return TestFiles.read(new File(dir, "r.txt"));
    }

    @Test public void cast() throws Exception { runAndCheck(CAST.class, "t=0.5", "tcr=1"); }

    @Test public void castWithCosineScoreSeparatesOrthogonalClasses() throws Exception {
        // Class A uses only the first two attributes and class B only the last two. Every A record
        // is therefore orthogonal to every B record (cosine 0), while records within a class point
        // in nearly the same direction.
        String report = runOn(CAST.class, "NAME\tN\tN\tN\tN\tCLASS\na0\t1\t2\t0\t0\tA\na1\t1.1\t2\t0\t0\tA\na2\t1.2\t2\t0\t0\tA\n"
                + "b0\t0\t0\t1\t2\tB\nb1\t0\t0\t1.1\t2\tB\nb2\t0\t0\t1.2\t2\tB\n", "t=0.5", "tcr=1",
                "sim=hk.calvonor.csis.biosphere.similarityscore.CosineScore");
        assertTrue(report, report.contains("Accuracy: 100.00000%"));
    }

    @Test public void proclus() throws Exception { runAndCheck(PROCLUS.class, "A=3", "B=2", "k=2", "l=2", "tcr=2", "eor=false"); }

    @Test
    public void proclusRefinesTheBestMedoidsInEveryRound() throws Exception {
        File dir = TestFiles.dir("PROCLUS3");
        // 180 records make three classes of 60, compact on attributes 0 to 2, 3 to 5 and 5 to 7.
        // The last two classes share attribute 5.
        File data = TestFiles.projectedStd(dir, 180, new int[][] { { 0, 1, 2 }, { 3, 4, 5 }, { 5, 6, 7 } },
                new float[][] { { 2f, -2f, 1.8f }, { -2f, 2f, 1.9f }, { -1.9f, -2.1f, 2f } });
        File result = new File(dir, "result.txt");
        TestFiles.runMain(PROCLUS.class, "A=20", "B=5", "k=3", "l=3", "tcr=4", "eor=false", "data=" + data,
                "dataReader=" + TestFiles.HARP_READER, "result=" + result);
        String report = TestFiles.read(result);
        // Splitting on the accuracy line gives one piece more than the number of matches, so
        // subtracting one counts them. Each of the four rounds requested with tcr=4 must reach
        // full accuracy.
        assertEquals(report, 4, report.split("Accuracy: 100.00000%").length - 1);
    }

    @Test public void orclus() throws Exception { runAndCheck(ORCLUS.class, "alpha=0.5", "k=2", "l=4", "tcr=3", "eor=false", "k0=6"); }

    @Test public void orclusRemovesTheSmallestSeeds() throws Exception {
        // With k0=6 and srr=50, the report must state that three seeds were removed, on top of the
        // usual runAndCheck checks.
        File dir = runAndCheck(ORCLUS.class, "alpha=0.5", "k=2", "l=4", "tcr=1", "srr=50", "k0=6");
        String report = TestFiles.read(new File(dir, "result.txt"));
        assertTrue(report, report.contains("3 seed(s) removed"));
    }

    @Test public void fastDoc() throws Exception {
        // the best-MDR search, then the dimensionality threshold d0
        runAndCheck(FastDOC.class, "alpha=0.2", "beta=0.1", "k=2", "tcr=1", "w=0.5");
        // Both configurations, with and without d0=3, must separate the two classes.
        runAndCheck(FastDOC.class, "alpha=0.2", "beta=0.1", "k=2", "tcr=1", "w=0.5", "d0=3");
    }

    @Test public void fastDocReturnsTheResultItKeepsAfterSeveralRounds() throws Exception {
        File dir = TestFiles.dir("FastDOC");
        // Util.executeAlgorithm returns the ClusteringResult directly instead of going through
        // main. This lets the result kept after three rounds be checked without an object file.
        ClusteringResult kept = Util.executeAlgorithm(FastDOC.class.getName(), new String[] { "alpha=0.2", "beta=0.1", "k=2",
                "tcr=3", "w=0.5", "data=" + TestFiles.twoClassHarp(dir), "dataReader=" + TestFiles.HARP_READER, "result=" + dir + "/r.txt" });
        assertEquals(2, kept.getClusterList().size());
    }

    @Test public void kPrototype() throws Exception { runAndCheck(KPrototype.class, "k=2", "tcr=3"); }

    @Test public void clarans() throws Exception { runAndCheck(CLARANS.class, "k=2", "maxn=20", "numl=2"); }

    @Test public void bahc() throws Exception { runAndCheck(BAHC.class, "k=2", "eor=false"); }

    @Test public void harp1() throws Exception { runAndCheck(HARP1.class, "k=2", "mop=0"); }

    @Test public void diana() throws Exception { runAndCheck(DIANA.class, "k=2"); }

    /**
     * The timeout makes the test fail rather than hang if DIANA does not finish within a minute.
     */
    @Test(timeout = 60000)
    public void dianaSplitsClustersOfEqualWideDiameters() throws Exception {
        // Each class is a right-angle triangle with legs of 400. Both classes have the same
        // diameter, about 566, and they lie about 14142 apart, so k=2 must give one cluster per
        // class.
        String report = runOn(DIANA.class, "NAME\tN\tN\tCLASS\na0\t0\t0\tA\na1\t400\t0\tA\na2\t0\t400\tA\n"
                + "b0\t10000\t10000\tB\nb1\t10400\t10000\tB\nb2\t10000\t10400\tB\n", "k=2");
        assertTrue(report, report.contains("Accuracy: 100.00000%"));
    }
}
