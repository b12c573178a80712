/*
 * Checks HARPDatasetReader and TreeViewDatasetReader on small files written through TestFiles, and
 * the readers that wrap another reader. Those wrappers are the column and row standardizers, the
 * square-root-sum normalizers, and the fold-change and range filters. Records come back in file
 * order from readRecord, which returns null after the last one. assertRejected picks the reader
 * from the file name and requires a DataFormatException whose message contains the given text.
 */
package hk.calvonor.csis.biosphere.datasetreader;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.calvonor.csis.biosphere.TestFiles;
import hk.calvonor.csis.biosphere.data.DataFormatException;
import hk.calvonor.csis.biosphere.data.DatasetInfo;
import hk.calvonor.csis.biosphere.data.Record;

import java.io.File;

import org.junit.Test;

/** The HARP and TreeView readers on well formed and malformed files. */
public class DatasetReadersTest {

    @Test
    public void harpReaderReadsValuesClassesAndMetaData() throws Exception {
        File dir = TestFiles.dir("harp");
        // The header gives each column a type, N for numeric and C for categorical, between NAME
        // and CLASS. Attribute indexes count all attribute columns, so the categorical column is 1
        // and the second numeric column is 2; r0 has ? where r1 has 4.
        File f = TestFiles.write(dir, "h.txt", "NAME\tN\tC\tN\tCLASS\nr0\t1.5\tx\t?\tA\nr1\t2.5\ty\t4\tB\n");
        HARPDatasetReader reader = new HARPDatasetReader(f);
        DatasetInfo info = reader.getDatasetInfo();
        assertEquals(2, info.getRecordCount());
        assertEquals(1, info.getCatAttrCount());
        assertEquals(2, info.getNumAttrCount());
        Record r0 = reader.readRecord();
        assertEquals("r0", r0.getMetaData("NAME"));
        assertEquals("A", r0.getClassLabel());
        assertEquals(1.5f, r0.getNumAttrValue(0), 0);
        assertEquals("x", r0.getCatAttrValue(1));
        Record r1 = reader.readRecord();
        assertEquals(4f, r1.getNumAttrValue(2), 0);
        assertNull(reader.readRecord());
    }

    @Test
    public void harpReaderRejectsMalformedFiles() throws Exception {
        File dir = TestFiles.dir("harpbad");
        // r1 has one value fewer than the header, the second file has no attribute column, and the
        // third file has text in a numeric column.
        assertRejected(TestFiles.write(dir, "short.txt", "NAME\tN\tN\tCLASS\nr0\t1\t2\tA\nr1\t3\tB\n"), "Incorrect number of columns");
        assertRejected(TestFiles.write(dir, "nodata.txt", "NAME\tCLASS\nr0\tA\n"), "no data column");
        assertRejected(TestFiles.write(dir, "text.txt", "NAME\tN\tCLASS\nr0\tabc\tA\n"), "not a numeric attribute value");
    }

    @Test
    public void treeViewReaderReadsSamplesAndMetaData() throws Exception {
        File dir = TestFiles.dir("treeview");
        // GID, NAME and GWEIGHT are read as metadata, so only s1 and s2 become numeric attributes.
        // The file has no class column, so the label is empty.
        File f = TestFiles.write(dir, "t.txt", "GID\tNAME\tGWEIGHT\ts1\ts2\ng1\tgene one\t1\t0.5\t-1\ng2\tgene two\t1\t2\t3\n");
        TreeViewDatasetReader reader = new TreeViewDatasetReader(f);
        assertEquals(2, reader.getDatasetInfo().getNumAttrCount());
        assertEquals(2, reader.getDatasetInfo().getRecordCount());
        Record g1 = reader.readRecord();
        assertEquals("gene one", g1.getMetaData("NAME"));
        assertEquals("g1", g1.getMetaData("GID"));
        assertEquals(-1f, g1.getNumAttrValue(1), 0);
        assertEquals("", g1.getClassLabel());
    }

    @Test
    public void treeViewReaderRejectsMalformedRow() throws Exception {
        File dir = TestFiles.dir("treeviewbad");
        // The file is named t.txt so that assertRejected uses the TreeView reader. The row has one
        // sample value for two sample columns.
        assertRejected(TestFiles.write(dir, "t.txt", "GID\tNAME\ts1\ts2\ng1\tone\t0.5\n"), "Incorrect number of columns");
    }

    @Test
    public void standardizersGiveZScoresAndLeaveConstantDataUnchanged() throws Exception {
        File f = TestFiles.write(TestFiles.dir("standardize"), "s.txt",
                "NAME\tN\tN\tN\tCLASS\nr0\t1\t2\t-4\tA\nr1\t2\t2\t?\tA\nr2\t6\t2\t?\tB\nr3\t7\t2\t?\tB\n");
        ColumnStandardizer columns = new ColumnStandardizer(new HARPDatasetReader(f));
        DatasetInfo info = columns.getDatasetInfo();
        Record r0 = columns.readRecord();
        // Column 0 holds 1, 2, 6 and 7, with mean 4 and sample sd sqrt(26/3), about 2.944. So r0's
        // 1 becomes -3/2.944, about -1.019, and the column ends with mean 0 and variance 1.
        assertEquals(-1.01905f, r0.getNumAttrValue(0), 1e-4);
        assertEquals(-1.01905f, info.getNumAttrMinValue(0), 1e-4);
        assertEquals(0, info.getNumAttrMean(0), 1e-6);
        assertEquals(1, info.getNumAttrSampleVariance(0), 1e-5);
        // Column 1 is constant at 2 with sd 0, so its values are kept as they are.
        assertEquals(2f, info.getNumAttrMaxValue(1), 0);
        // Column 2 has the single value -4, and it is left unchanged.
        assertEquals(-4f, r0.getNumAttrValue(2), 0);
        assertEquals(-4f, info.getNumAttrMinValue(2), 0);
        RowStandardizer rows = new RowStandardizer(new HARPDatasetReader(f));
        // r0 is 1, 2 and -4, with mean -1/3 and sample sd sqrt(31/3), about 3.215. So -4 becomes
        // -3.667/3.215, about -1.1407.
        assertEquals(-1.14065f, rows.readRecord().getNumAttrValue(2), 1e-4);
        // r1 holds 2, 2 and a missing value, a constant row, so its values stay as they are.
        assertEquals(2f, rows.readRecord().getNumAttrValue(0), 0);
        Record sqrtSum = new ColumnSqrtSumNormalizationTransformer(new HARPDatasetReader(f)).readRecord();
        // Column 0 sums to 16, whose square root is 4, so r0's 1 becomes 0.25.
        assertEquals(0.25f, sqrtSum.getNumAttrValue(0), 1e-6);
        assertEquals(-4f, sqrtSum.getNumAttrValue(2), 0);
        assertEquals(-4f, new RowSqrtSumNormalizationTransformer(new HARPDatasetReader(f)).readRecord().getNumAttrValue(2), 0);
    }

    @Test
    public void filtersCountOnlyTheRecordsTheyKeep() throws Exception {
        File f = TestFiles.write(TestFiles.dir("filter"), "f.txt",
                "NAME\tN\tC\tN\tCLASS\nr0\t1\tx\t8\tA\nr1\t1\ty\t1.5\tB\nr2\t2\tx\t2\tB\n");
        // With the argument 3, only r0 is kept. Its numeric values 1 and 8 differ by 7 and by a
        // factor of 8, while r1 (1 and 1.5) and r2 (2 and 2) stay close.
        for (DatasetReader filter : new DatasetReader[] { new FoldChangeFilter(3, new HARPDatasetReader(f)),
                new RangeFilter(3, new HARPDatasetReader(f)) }) {
            // The info must describe only the kept record: one record, only class A, and one x in
            // categorical column 1.
            DatasetInfo info = filter.getDatasetInfo();
            assertEquals(1, info.getRecordCount());
            assertEquals(1, info.getClassCount());
            assertEquals(1, info.getClassSize("A"));
            assertEquals(1, info.getCatAttrValueCount(1, "x"));
            assertEquals("r0", filter.readRecord().getMetaData("NAME"));
        }
    }

    static void assertRejected(File f, String message) throws Exception {
        try {
            // Files whose names start with t. go to the TreeView reader and all others to the HARP
            // reader. The constructor alone must throw.
            if (f.getName().startsWith("t.")) {
                new TreeViewDatasetReader(f);
            } else {
                new HARPDatasetReader(f);
            }
            fail(f + " is malformed");
        } catch (DataFormatException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains(message));
        }
    }
}
