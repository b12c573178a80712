/*
 * Checks that the absolute Pearson score between two clusters ignores the sign of each
 * record-to-record correlation and combines those pair values by the requested link. The 'S' case
 * expects 1 although fall against wave scores only about 0.22, because fall against rise is
 * exactly -1. In the 'A' case every pair is rising against rising or falling against rising, so
 * each absolute value is 1.
 */
package hk.calvonor.csis.biosphere.similarityscore;

import static org.junit.Assert.assertEquals;

import hk.calvonor.csis.biosphere.TestFiles;
import hk.calvonor.csis.biosphere.algorithm.CASTCluster;
import hk.calvonor.csis.biosphere.data.Cluster;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;
import hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader;

import org.junit.Test;

/** The absolute Pearson score between clusters of rising and falling records. */
public class AbsolutePearsonScoreTest {

    @Test
    public void clusterLinksCombineAbsolutePairCorrelations() throws Exception {
        HARPDatasetReader reader = new HARPDatasetReader(TestFiles.write(TestFiles.dir("abspearson"), "p.txt",
                "NAME\tN\tN\tN\tN\tCLASS\nr\t1\t2\t3\t4\tA\nf\t4\t3\t2\t1\tA\nw\t1\t3\t1\t3\tB\nr2\t2\t4\t6\t8\tA\n"));
        DatasetInfo info = reader.getDatasetInfo();
        Record rise = reader.readRecord(), fall = reader.readRecord(), wave = reader.readRecord(), rise2 = reader.readRecord();
        AbsolutePearsonScore score = new AbsolutePearsonScore(info);
        assertEquals(1, score.getSim(cluster(info, fall), cluster(info, rise, wave), 'S'), 1e-6);
        assertEquals(1, score.getSim(cluster(info, rise, fall), cluster(info, rise2), 'A'), 1e-6);
    }

    /**
     * Wraps records in a CAST cluster built over the dataset's info, so the score sees an ordinary
     * cluster object.
     */
    static Cluster cluster(DatasetInfo info, Record... records) {
        CASTCluster c = new CASTCluster(info);
        for (Record r : records) {
            c.addRecord(r);
        }
        return c;
    }
}
