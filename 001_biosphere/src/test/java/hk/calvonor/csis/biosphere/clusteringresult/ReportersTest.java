/*
 * Runs BAHC once with three reporters and checks each file they write beside the result. It checks
 * the ClusterIDReporter header and cluster count, the portrait table with one column of record
 * names per cluster, and the dendrogram's leaves and two roots.
 */
package hk.calvonor.csis.biosphere.clusteringresult;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.calvonor.csis.biosphere.TestFiles;
import hk.calvonor.csis.biosphere.algorithm.BAHC;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import org.junit.Test;

/** The ClusterIDReporter, PortraitClusterListReporter and DendrogramReporter files of a BAHC run. */
public class ReportersTest {

    @Test
    public void reportersWriteTheClusters() throws Exception {
        File dir = TestFiles.dir("reporters");
        File data = TestFiles.twoClassHarp(dir);
        String r = TestFiles.REPORTERS;
        TestFiles.runMain(BAHC.class, "data=" + data.getPath(), "dataReader=" + TestFiles.HARP_READER,
                "result=" + dir + "/b.txt", "k=2", "eor=false",
                "reporters=" + r + "ClusterIDReporter," + r + "PortraitClusterListReporter," + r + "DendrogramReporter");

        // The reporter file name is the result path plus a dash and the full reporter class name.
        String ids = TestFiles.read(new File(dir, "b.txt-" + r + "ClusterIDReporter"));
        assertTrue(ids, ids.startsWith("Reporting a single clustering result:\nTime: "));
        assertTrue(ids, ids.contains("Number of clusters: 2\n\n"));

        // One column per cluster, one record name per row.
        String portrait = TestFiles.read(new File(dir, "b.txt-" + r + "PortraitClusterListReporter"));
        // 29 is the length of the marker, its colon and its newline, so the table starts right
        // after that line.
        String table = portrait.substring(portrait.indexOf("PortraitClusterListReporter:\n") + 29).trim();
        String[] rows = table.split("\n");
        // Twelve records in two clusters of six give six rows of two cells.
        assertEquals(6, rows.length);
        Set<String> first = new HashSet<String>(), second = new HashSet<String>();
        for (String row : rows) {
            String[] cells = row.split("\t");
            assertEquals(row, 2, cells.length);
            first.add(cells[0]);
            second.add(cells[1]);
        }
        Set<String> a = new HashSet<String>(Arrays.asList("g0", "g1", "g2", "g3", "g4", "g5"));
        // Which column holds class A is not fixed, so either column may be the set g0 to g5.
        assertTrue(first + " " + second, first.equals(a) || second.equals(a));

        // Every record is a leaf of the tree, under one of the two roots.
        String tree = TestFiles.read(new File(dir, "b.txt-" + r + "DendrogramReporter"));
        for (int i = 0; i < 12; i++) {
            assertTrue(tree, tree.contains("+- Rec(s)" + i + " g" + i + " (100.0% " + (i < 6 ? "A" : "B") + ")"));
        }
        // Each root line follows a newline and begins with ]-|C, so counting the split points
        // counts the roots.
        assertEquals(tree, 2, tree.split("\n\\]-\\|C").length - 1);
    }
}
