/*
 * Runs each data, SNP-tagging and analysis tool as a separate JVM in a test folder of its own and
 * checks what it prints or writes. The static helpers give each test its setup: run starts a main
 * with the test classpath and captures its merged output, place copies inputs to the paths a tool
 * reads, generate builds HARP datasets through HARPDataGen, and cluster writes a clustering result
 * object. Several tests chain these: generate or write a dataset, cluster it, copy the result to
 * the tool's path, then run the tool. Helpers such as sspcResult, harp1FiveClasses,
 * harp1PlusInverted, snps and tagging bundle chains shared by more than one test.
 */
package hk.calvonor.csis.biosphere.test;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import hk.calvonor.csis.biosphere.TestFiles;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

/**
 * The data, SNP-tagging and analysis tools, each run as its users run it: its own JVM in a working
 * folder that holds its inputs, fixed paths included.
 */
public class ToolsTest {

    /**
     * Package prefixes for the mains under test, and the reader argument every clustering run is
     * given.
     */
    static final String ALGO = "hk.calvonor.csis.biosphere.algorithm.";
    static final String TEST = "hk.calvonor.csis.biosphere.test.";
    static final String HARP = "dataReader=hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader";

    /** Runs a main in the folder and returns what it printed; it is stopped after the timeout. */
    static String run(File dir, int timeoutSeconds, String mainClass, String... args) throws Exception {
        // The child JVM gets this JVM's classpath, so it sees the same compiled classes and
        // libraries as the test.
        List<String> command = new ArrayList<String>(Arrays.asList("java", "-cp",
                System.getProperty("java.class.path"), mainClass));
        command.addAll(Arrays.asList(args));
        new File(dir, "temp").mkdirs();
        File out = new File(dir, mainClass + ".out");
        // Stderr is merged into the same file as stdout, so a tool's stack trace turns up in the
        // returned text and in each assertion message.
        Process p = new ProcessBuilder(command).directory(dir).redirectErrorStream(true).redirectOutput(out).start();
        // On timeout the process is killed and then waited for, so its output file is complete
        // before it is read; whatever it printed up to that point is still returned.
        if (!p.waitFor(timeoutSeconds, TimeUnit.SECONDS)) {
            p.destroyForcibly().waitFor();
        }
        return TestFiles.read(out);
    }

    /** Copies a file to a path under the folder, creating its folders. */
    static File place(File from, File dir, String path) throws IOException {
        File to = new File(dir, path);
        // Going through the absolute file gives a parent even for a bare relative path; the copy
        // replaces an existing file, so reruns in the same folder do not fail.
        to.getAbsoluteFile().getParentFile().mkdirs();
        Files.copy(from.toPath(), to.toPath(), StandardCopyOption.REPLACE_EXISTING);
        return to;
    }

    /** A HARPDataGen dataset: N records in k classes, each relevant on mina of dn attributes. */
    static File generate(File dir, String name, int n, int dn, int k, int mina) throws Exception {
        // The largest cluster share defaults to 150/k percent: k = 2 gives 75, k = 5 gives 30.
        return generate(dir, name, n, dn, k, mina, 150 / k);
    }

    /** The same, with at most maxrp percent of the records in a cluster. */
    static File generate(File dir, String name, int n, int dn, int k, int mina, int maxrp) throws Exception {
        // Attributes are all numeric (dc=0); each class is relevant on exactly mina of them (mina
        // = maxa) and, with minrp at 50/k, cluster sizes range from half to maxrp of an even
        // share, e.g. 10 to 30 percent for k = 5.
        String out = run(dir, 60, ALGO + "HARPDataGen", "data=" + name, "mode=SEQ", "log=" + name + ".log",
                "N=" + n, "dc=0", "dn=" + dn, "k=" + k, "minna=2", "maxna=2", "mina=" + mina, "maxa=" + mina,
                "drae=true", "minapr=100", "minap=100", "maxap=100", "minrp=" + (50 / k), "maxrp=" + maxrp,
                "op=0", "mvp=0", "dist=NORMAL", "minnv=-10", "maxnv=10", "maxlb=-5", "minub=5", "minsd=10",
                "maxsd=20", "minrsd=1", "maxrsd=2");
        // The generator's own success line is the check; its whole output is the failure message.
        assertTrue(out, out.contains("Generation completed."));
        return new File(dir, name);
    }

    /** Runs a clustering program in the folder with resultObj=name. */
    static File cluster(File dir, String algorithm, String data, String name, String... params) throws Exception {
        // The result text goes to name.txt and the result object to name itself, whose existence
        // is the only check made here.
        List<String> args = new ArrayList<String>(Arrays.asList("data=" + data, HARP, "result=" + name + ".txt",
                "resultObj=" + name));
        args.addAll(Arrays.asList(params));
        run(dir, 120, ALGO + algorithm, args.toArray(new String[0]));
        assertTrue(new File(dir, name).exists());
        return new File(dir, name);
    }

    @Test
    public void harpDataGenWritesDataAndLog() throws Exception {
        File dir = TestFiles.dir("HARPDataGen");
        File data = generate(dir, "gen.data", 40, 8, 2, 3);
        List<String> lines = Files.readAllLines(data.toPath());
        // The header and 40 records take 41 lines; the file holds two more.
        assertEquals(43, lines.size());
        assertTrue(lines.get(0), lines.get(0).startsWith("HEADER\tN\tN"));
        assertTrue(lines.get(1), lines.get(1).startsWith("c0\t"));
        // Counts the fields of the c0 row that begin with 1, which must match the mina of 3.
        assertEquals(3, lines.get(1).split("\t1").length - 1);
        String log = TestFiles.read(new File(dir, "gen.data.log"));
        assertTrue(log, log.contains("Number of records (N): 40"));
        // Sums the records the log assigns to each cluster; the sizes must add up to N.
        java.util.regex.Matcher sizes = java.util.regex.Pattern.compile("Cluster \\d: (\\d+) records and 3 relevant").matcher(log);
        int records = 0;
        while (sizes.find()) {
            records += Integer.parseInt(sizes.group(1));
        }
        assertEquals(40, records);
        // three clusters of at most 34% (13 records when floored) can still hold all 40
        generate(dir, "third.data", 40, 8, 3, 3, 34);
    }

    @Test
    public void datasetInfoPrintsStatistics() throws Exception {
        File dir = TestFiles.dir("DatasetInfo");
        // Writes two.txt: 12 records in two classes of six, over four numeric attributes, as the
        // assertions below expect.
        TestFiles.twoClassHarp(dir);
        String out = run(dir, 30, "hk.calvonor.csis.biosphere.data.DatasetInfo", "two.txt",
                "hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader");
        assertTrue(out, out.contains("Number of records: 12"));
        assertTrue(out, out.contains("\"A\": 6(50%)"));
        assertTrue(out, out.contains("Number of attributes: 4 (0 categorical, 4 numeric)"));
    }

    @Test
    public void datasetReaderTestStandardizes() throws Exception {
        File dir = TestFiles.dir("DatasetReaderTest");
        place(TestFiles.twoClassHarp(dir), dir, "two.data");
        run(dir, 30, TEST + "DatasetReaderTest", "two.data");
        // The tool writes the standardized copy beside its input; the header plus 12 records gives
        // 13 lines.
        List<String> lines = Files.readAllLines(new File(dir, "two.std.data").toPath());
        assertEquals(13, lines.size());
        double sum = 0, sq = 0;
        for (String line : lines.subList(1, 13)) {
            double v = Double.parseDouble(line.split("\t")[1]);
            sum += v;
            sq += v * v;
        }
        // Mean 0 and a sum of squares of 11 = n - 1 for n = 12 show the first column was scaled by
        // the sample standard deviation.
        assertEquals(0, sum, 1e-4);
        assertEquals(11, sq, 1e-3);
    }

    @Test
    public void metaDataListings() throws Exception {
        File dir = TestFiles.dir("metadata");
        String out = run(dir, 30, TEST + "AlgoMetaDataTest");
        assertTrue(out, out.contains("Algorithm name: hk.calvonor.csis.biosphere.algorithm.PROCLUS"));
        assertTrue(out, out.contains("Find subspace for clusters: true"));
        // Splitting on the label counts the listed algorithms: nine.
        assertEquals(9, out.split("Algorithm name: ").length - 1);
    }

    @Test
    public void paramMetaDataListTestBuildsDianaAndHarp1() throws Exception {
        File dir = TestFiles.dir("ParamMetaDataListTest");
        // The two-class file is copied to the dataset path this tool reads, under the working
        // folder.
        place(TestFiles.twoClassHarp(dir), dir,
                "D:\\user\\MPhil\\Research\\OwnWork\\HARP\\Working\\data\\DataGen20021211_easy_N500_dc0_dn20_k5.data");
        String out = run(dir, 30, TEST + "ParamMetaDataListTest");
        // The first listing is DIANA's parameter names, in this order.
        assertTrue(out, out.startsWith("DIANA.getParamMetaDataList()\ndata\ndataReader\nresult\nconfig\nrecOrder\nrecOrderCol\nk\nsim\n"));
        // The reader is found and the file read; the programs then ask for their result file.
        assertTrue(out, out.contains("The mandatory configuration [result] is missing."));
        assertTrue(out, !out.contains("ClassNotFoundException"));
    }

    @Test
    public void eigenVectorTestDecomposesItsMatrix() throws Exception {
        String out = run(TestFiles.dir("EigenVectorTest"), 30, TEST + "EigenVectorTest");
        assertTrue(out, out.contains("Mean co products:\n4.666666666666667\t9.333333333333334\t14.0"));
        assertTrue(out, out.contains("Eigenvalues:"));
    }

    @Test
    public void probabilityStudyTabulates() throws Exception {
        String out = run(TestFiles.dir("ProbabilityStudy"), 30, TEST + "ProbabilityStudy");
        assertTrue(out, out.startsWith("di\tp\tgamma\tl\tRel prob\n2\t0.1\t1.0\t2\t1.0\n"));
    }

    @Test
    public void sspcTheoreticalAnalyzersStartTheirTables() throws Exception {
        for (String analyzer : new String[] { "SSPCTheoreticalAnalyzer", "SSPCTheoreticalAnalyzer2" }) {
            // A 3-second limit, so a tool still running is killed; only the first line of its
            // table is checked.
            String out = run(TestFiles.dir(analyzer), 3, TEST + analyzer);
            assertTrue(out, out.startsWith("Io:\n"));
        }
    }

    @Test
    public void correlationListBecomesHarpMatrix() throws Exception {
        File dir = TestFiles.dir("CorrelationList");
        // Two correlation pairs over three genes, g1-g2 and g2-g3.
        TestFiles.write(dir, "corr.txt", "g1 g2 0.9\ng2 g3 0.8\n");
        run(dir, 30, TEST + "CorrelationListToDataMatrixConverter", "corr.txt", "out.data");
        List<String> lines = Files.readAllLines(new File(dir, "out.data").toPath());
        assertEquals("HEADER\tNAME\tn", lines.get(0));
        // The output gives every gene a row with 0; its row order is not checked, so the rows are
        // sorted first.
        assertEquals(Arrays.asList("\tg1\t0", "\tg2\t0", "\tg3\t0"), sorted(lines.subList(1, lines.size())));
    }

    static List<String> sorted(List<String> list) {
        // Sorts a copy, leaving the file's line list untouched.
        List<String> copy = new ArrayList<String>(list);
        java.util.Collections.sort(copy);
        return copy;
    }

    @Test
    public void geneClassMatcherListsClassesByGene() throws Exception {
        File dir = TestFiles.dir("GeneClassMatcher");
        TestFiles.twoClassHarp(dir);
        // Groups open with a parenthesized line and a line starting with a dot; the line "none"
        // and the blank line come between genes.
        TestFiles.write(dir, "classes.txt", "(Cycle 2 genes)\n. early\ng1 first\ng3 third\n\nnone\n(Other 10 genes)\n. late\ng10 tenth\n");
        String out = run(dir, 30, TEST + "GeneClassMatcher", "two.txt", "classes.txt");
        assertTrue(out, out.contains("1\tCycle 2 - early\n"));
        assertTrue(out, out.contains("3\tCycle 2 - early\n"));
        assertTrue(out, out.contains("10\tOther 10 - late\n"));
        // A record whose gene is in no group, record 0 here, prints an empty class.
        assertTrue(out, out.contains("0\t\n"));
    }

    @Test
    public void projectedClusterDetectorRanksAttributes() throws Exception {
        File dir = TestFiles.dir("ProjectedClusterDetector");
        // Writes projected.std.txt, whose two classes are read below as relevant on A0-A2 and on
        // A4-A6.
        TestFiles.projectedStd(dir);
        String out = run(dir, 60, TEST + "ProjectedClusterDetector", "projected.std.txt");
        assertTrue(out, out.startsWith("Class A\nIntra mean\t"));
        assertTrue(out, out.contains("Class B\n"));
        assertTrue(out, out.contains("Attr order\tA0\tA1\tA2\t"));
        // The second class ranks A6 before A4 and A5; the ranking, not the index order, is what
        // the tool prints.
        assertTrue(out, out.contains("Attr order\tA6\tA4\tA5\t"));
    }

    @Test
    public void sspcTestPlannerWritesSspcCommands() throws Exception {
        File dir = TestFiles.dir("SSPCTestPlanner");
        // 60 records, 40 attributes, 5 classes, each relevant on 7; DatasetReaderTest then writes
        // planner.std.data beside it.
        generate(dir, "planner.data", 60, 40, 5, 7);
        run(dir, 30, TEST + "DatasetReaderTest", "planner.data");
        place(new File(dir, "planner.std.data"), dir,
                "D:/researcher/MPhil/Research/OwnWork/HARP/Datasets/MixedDatasets/DataGen20040406_SSPCAccInp_N150_dc0_dn3000_k5.std.data");
        String out = run(dir, 60, TEST + "SSPCTestPlanner");
        assertTrue(out, out.startsWith("run SSPC sspc_acc_i EuclideanScore Dummy "));
        // The printed command carries the planner's own parameters, with k matching the dataset's
        // 5 classes.
        assertTrue(out, out.contains(" \" k=5 m=0.5 tcr=10 eor=false gridUnitPerDim=5 inputType=M Io="));
    }

    /** Runs SSPC on the projected data for the tools that read its result. */
    static File sspcResult(File dir) throws Exception {
        TestFiles.projectedStd(dir);
        // Two clusters (k=2), with tcr=1 and eor=false as every SSPC run here uses.
        return cluster(dir, "SSPC", "projected.std.txt", "sspc.obj", "k=2", "m=0.5", "tcr=1", "eor=false");
    }

    @Test
    public void clustersReporterAndInfoAnalyzerReadResultObjects() throws Exception {
        File dir = TestFiles.dir("ClustersReporter");
        sspcResult(dir);
        String out = run(dir, 30, TEST + "ClustersReporter", "sspc.obj");
        // An adjusted Rand index of 1.0 means the clusters match the two classes exactly.
        assertTrue(out, out.startsWith("Result 0\nAdjusted Rand Index: 1.0\n"));
        assertTrue(out, out.contains("(3 selected attributes)\nBit vector format: \n1\t1\t1\t0\t0\t0\t0\t0\t"));
        // Given a folder, the analyzer lists each result object in it, here only sspc.obj.
        out = run(dir, 30, TEST + "ClusteringResultInfoAnalyzer", ".");
        assertTrue(out, out.startsWith("Filename\tARI\tGeneral Objective Function\nsspc.obj\t1.0\t"));
    }

    @Test
    public void selectedAttributesToolsCompareWithTheClasses() throws Exception {
        File dir = TestFiles.dir("SelectedAttributes");
        sspcResult(dir);
        // One row per class: the true relevant attributes as bit vectors, 0-2 for class 0 and 4-6
        // for class 1.
        TestFiles.write(dir, "attrs.txt", "1\t1\t1\t0\t0\t0\t0\t0\n0\t0\t0\t0\t1\t1\t1\t0\n");
        String out = run(dir, 30, TEST + "SelectedAttributesChecker", "sspc.obj", "attrs.txt");
        // Either cluster may pair with either class, so the regex allows both; each pair must
        // score 1.0 on both measures.
        assertTrue(out, out.matches("(?s).*Class 0\tCluster [01]\t1.0\t1.0\nClass 1\tCluster [01]\t1.0\t1.0\nAverage\t1.0\t1.0\n.*"));
        out = run(dir, 30, TEST + "SelectedAttributesRelevanceAnalyzer", "sspc.obj");
        // The cluster on attributes 0-2 holds records 0 to 19.
        assertTrue(out, out.contains("3 selected attributes: {0,1,2}\n20 records: {0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19}"));
    }

    @Test
    public void selectedAttributesMatcherMarksHighAndLow() throws Exception {
        File dir = TestFiles.dir("SelectedAttributesMatcher");
        // attribute names in NAME and PROBE SET header rows
        List<String> lines = Files.readAllLines(TestFiles.projectedStd(dir).toPath());
        // The two header rows go in after the file's first three lines, naming attributes gA-gH
        // and probe sets p0-p7.
        lines.add(3, "NAME\t\tgA\tgB\tgC\tgD\tgE\tgF\tgG\tgH\t");
        lines.add(4, "PROBE SET\t\tp0\tp1\tp2\tp3\tp4\tp5\tp6\tp7\t");
        Files.write(new File(dir, "projected.std.txt").toPath(), lines);
        cluster(dir, "SSPC", "projected.std.txt", "sspc.obj", "k=2", "m=0.5", "tcr=1", "eor=false");
        // The matcher echoes the parenthesized line unchanged.
        TestFiles.write(dir, "list.txt", "gA\ngE\n(comment)\n");
        String out = run(dir, 30, TEST + "SelectedAttributesMatcher", "sspc.obj", "list.txt");
        // The selected attributes print by probe set, p0-p2, and records by name.
        assertTrue(out, out.contains(":\np0,p1,p2\nRecords:\nr0,r1,"));
        // class A is high on gA, class B low on gE, in whichever order the clusters come
        assertTrue(out, out.contains("\tcluster0\tcluster1\ngA\tH\t-\ngE\t-\tL\n(comment)\n")
                || out.contains("\tcluster0\tcluster1\ngA\t-\tH\ngE\tL\t-\n(comment)\n"));
    }

    @Test
    public void matlabArraysExportersWriteClusterArrays() throws Exception {
        File dir = TestFiles.dir("MatlabArraysExporter");
        TestFiles.twoClassHarp(dir);
        // The clustering runs on two.txt with ORCLUS, k=2, over four attributes.
        File obj = cluster(dir, "ORCLUS", "two.txt", "orclus.obj", "alpha=0.5", "k=2", "l=4", "k0=6", "tcr=1", "eor=false");
        String dirName = "D:/jdoe/MPhil/Research/OwnWork/HARP/ArchivedResults/TKDEDraft02/results/acc_l/";
        for (String exporter : new String[] { "MatlabArraysExporter", "MatlabArraysExporter2" }) {
            // Reads the exporter's source relative to this JVM's working folder, so the test must
            // run from the folder holding 001_biosphere.
            String source = TestFiles.read(new File("001_biosphere/src/main/java/hk/calvonor/csis/biosphere/test/" + exporter + ".java"));
            List<String> names = new ArrayList<String>();
            // Splitting on double quotes exposes the string literals; each distinct ORCLUS.*.obj
            // name gets a copy of the same result under dirName.
            for (String part : source.split("\"")) {
                if (part.startsWith("ORCLUS.") && part.endsWith(".obj") && !names.contains(part)) {
                    names.add(part);
                    place(obj, dir, dirName + part);
                }
            }
            // The output folder the exporter writes into has to exist first.
            new File(dir, "D:/temp/StatComp2").mkdirs();
            run(dir, 60, TEST + exporter);
            String last = names.get(names.size() - 1);
            // The output file is named like the last object file without its "obj", e.g.
            // ORCLUS.x.obj gives ORCLUS.x.
            String out = TestFiles.read(new File(dir, "D:/temp/StatComp2/" + last.substring(0, last.length() - 3)));
            // The first line must be MATLAB assigning cluster 0's row indices.
            assertTrue(out, out.matches("(?s)clust1\\{1\\} = \\[[0-9,]+\\];\t% Row indices of cluster 0\n.*"));
            assertTrue(out, out.contains("% Row indices of cluster 1\n"));
        }
    }

    /** A HARP1 result on a dataset of five classes, with the dataset. */
    static File harp1FiveClasses(File dir) throws Exception {
        // 50 records over 20 attributes in 5 classes, each relevant on 6; HARP1 is run with k=5
        // and mop=0.
        generate(dir, "five.data", 50, 20, 5, 6);
        return cluster(dir, "HARP1", "five.data", "five.obj", "k=5", "mop=0");
    }

    @Test
    public void projectedClusterSignificanceCheckerComparesDistances() throws Exception {
        File dir = TestFiles.dir("Significance");
        File obj = harp1FiveClasses(dir);
        place(new File(dir, "five.data"), dir,
                "D:\\researcher\\MPhil\\Research\\OwnWork\\HARP\\Datasets\\MixedDatasets\\yr01_yeast.log.row_mean_centered_std.data");
        place(obj, dir, "D:\\researcher\\MPhil\\Research\\OwnWork\\HARP\\Working\\results\\HARP1.y_l_rmcs.result.20030414EuclideanScoreMD20-70MDPENfalse.obj");
        String out = run(dir, 60, TEST + "ProjectedClusterSignificanceChecker");
        assertTrue(out, out.startsWith("Intra dist sel\tIntra dist non sel\t"));
        // c4 is the fifth cluster; the checker also reports records left unclustered.
        assertTrue(out, out.contains("\nc4\nTrue +ve (dist): "));
        assertTrue(out, out.contains("\nUnclustered\n"));
    }

    @Test
    public void meanCheckerReadsClusterEight() throws Exception {
        File dir = TestFiles.dir("MeanChecker");
        // 18 records, 3800 attributes, 9 classes each relevant on 30; the default cap is 150/9 =
        // 16 percent and the minimum 50/9 = 5 percent.
        generate(dir, "lym.data", 18, 3800, 9, 30);
        File obj = cluster(dir, "HARP1", "lym.data", "lym.obj", "k=9", "mop=0", "hv=false", "mls=1");
        place(obj, dir, "D:\\jdoe\\MPhil\\Research\\OwnWork\\HARP\\Working\\results\\HARP1.lym_l.result.20030331EuclideanScoreMD100-100MLS400.obj");
        String out = run(dir, 60, TEST + "MeanChecker");
        // The regex spans the whole output, so the tool must print exactly these four lines and
        // nothing else.
        assertTrue(out, out.matches("(?s)Records: [0-9]+\nSelected attributes: [0-9]+\nMean at TMP-3: \\S+\nVariance at TMP-3: \\S+\n"));
    }

    @Test
    public void jbiYeastFigurePlotterPrintsClusterValues() throws Exception {
        File dir = TestFiles.dir("JBIYeastFigurePlotter");
        StringBuilder sb = new StringBuilder("NAME");
        // 17 numeric attributes and a single class A.
        for (int j = 0; j < 17; j++) {
            sb.append("\tN");
        }
        sb.append("\tCLASS\n");
        for (int i = 0; i < 2818; i++) {
            sb.append("y").append(i);
            for (int j = 0; j < 17; j++) {
                // Values cycle through 0-99: record 1, attribute 0 is (17 + 0) % 100 = 17.
                sb.append('\t').append((i * 17 + j) % 100);
            }
            sb.append("\tA\n");
        }
        place(TestFiles.write(dir, "cc.data", sb.toString()), dir,
                "D:/someuser/MPhil/Research/OwnWork/HARP/Datasets/MixedDatasets/cc.HARP.rmc.plusinv.data");
        String out = run(dir, 60, TEST + "JBIYeastFigurePlotter");
        // The plotter starts with cluster 6 and also reaches cluster 230.
        assertTrue(out, out.startsWith("Cluster 6\n"));
        assertTrue(out, out.contains("Cluster 230\n"));
    }

    /** A HARP1 result on two classes and their negated copies, with both datasets. */
    static File harp1PlusInverted(File dir) throws Exception {
        List<String> lines = Files.readAllLines(TestFiles.twoClassHarp(dir).toPath());
        List<String> all = new ArrayList<String>(lines);
        // Skips the header; each record gets a copy named with a trailing i, every attribute
        // negated and the class suffixed with i, so 1.5 under class A becomes -1.5 under Ai.
        for (String line : lines.subList(1, lines.size())) {
            String[] f = line.split("\t");
            StringBuilder sb = new StringBuilder(f[0] + "i");
            for (int j = 1; j < f.length - 1; j++) {
                // Parsing as float rewrites each value in float form, negated.
                sb.append('\t').append(-Float.parseFloat(f[j]));
            }
            all.add(sb.append('\t').append(f[f.length - 1]).append("i").toString());
        }
        Files.write(new File(dir, "plusinv.data").toPath(), all);
        // The originals plus their negated copies make four classes, hence k=4.
        return cluster(dir, "HARP1", "plusinv.data", "harp1.obj", "k=4", "mop=0");
    }

    @Test
    public void lymphomaAnalyzerReportsClustersAndSignatures() throws Exception {
        File dir = TestFiles.dir("Lymphoma");
        harp1PlusInverted(dir);
        // Two signature genes for the analyzer to report.
        TestFiles.write(dir, "signature.txt", "g0\ng7\n");
        String out = run(dir, 60, TEST + "BioinformaticsLymphomaResultAnalyzer", "harp1.obj", "plusinv.data", "signature.txt");
        assertTrue(out, out.contains("0. Basic cluster information\nCluster\tMember types\tNo. sel attr\n"));
        // Some cluster holds six records of class A.
        assertTrue(out, out.contains("\t6 A\t"));
        assertTrue(out, out.contains("3. Signature genes\n"));
    }

    @Test
    public void yeastAnalyzerDrawsClustersAndMatchesChengChurch() throws Exception {
        File dir = TestFiles.dir("Yeast");
        harp1PlusInverted(dir);
        TestFiles.twoClassHarp(dir);
        TestFiles.write(dir, "signature.txt", "g0\ng7\n");
        // Five lines before the first block, then 100 blocks ending alternately in 0 1 2 and 6 7
        // 8.
        StringBuilder cnc = new StringBuilder("h\nh\nh\nh\nh\n");
        for (int i = 0; i < 100; i++) {
            cnc.append("3\n2 3 0.5\n0 1\n").append(i % 2 == 0 ? "0 1 2\n" : "6 7 8\n");
        }
        TestFiles.write(dir, "cnc.txt", cnc.toString());
        String out = run(dir, 120, TEST + "BioinformaticsYeastResultAnalyzer", "harp1.obj", "plusinv.data",
                "signature.txt", "two.txt", "cnc.txt");
        assertTrue(out, out.contains("Part A: disjoint clusters"));
        assertTrue(out, out.contains("Part B: non-disjoint clusters"));
        assertTrue(out, out.contains("Best match for HARP cluster 0: CnC cluster "));
        assertTrue(out, out.contains("End time: "));
        // Both drawings must decode as images of positive width.
        for (String image : new String[] { "harp1_a.jpg", "harp1_b.jpg" }) {
            InputStream in = new java.io.FileInputStream(new File(dir, image));
            java.awt.image.BufferedImage picture = javax.imageio.ImageIO.read(in);
            in.close();
            assertTrue(picture.getWidth() > 0);
        }
    }

    /**
     * Eight SNPs in two blocks of four, correlated 0.9 within a block and 0.1 across. The drawing's
     * position file puts the second block in a 5000-unit bin of its own, the last.
     */
    static File snps(File dir) throws Exception {
        StringBuilder corr = new StringBuilder(), pos = new StringBuilder(), drawn = new StringBuilder();
        for (int i = 0; i < 8; i++) {
            for (int j = i + 1; j < 8; j++) {
                // 28 pairs, each listed once with i < j; the correlation is 0.9 when both indexes
                // fall on the same side of 4.
                corr.append("A" + i + " A" + j + " " + ((i < 4) == (j < 4) ? "0.9" : "0.1") + "\n");
            }
            // Positions are 1000 apart from 47000000; the last field is 0.1 for A0 up to 0.8 for
            // A7.
            pos.append("A" + i + " " + (47000000 + i * 1000) + " 0." + (i + 1) + "\n");
            // The drawn positions shift the second block by 16000: A3 stays at 47003000 while A4
            // moves to 47020000.
            drawn.append("A" + i + " " + (47000000 + i * 1000 + (i < 4 ? 0 : 16000)) + "\n");
        }
        TestFiles.write(dir, "pos.txt", pos.toString());
        TestFiles.write(dir, "chr3_47-53M_snp_pos.txt", drawn.toString());
        return TestFiles.write(dir, "corr.txt", corr.toString());
    }

    /**
     * Runs one tagging program on the SNP files with the correlation threshold at 0.5; all four
     * variants must print the same tag lines.
     */
    static File tagging(String program) throws Exception {
        File dir = TestFiles.dir(program);
        snps(dir);
        String out = run(dir, 60, ALGO + program, "corr=corr.txt", "data=snp.data", "pos=pos.txt", "map=map.htm",
                "mem=mem", "scale=1000", "threshold=0.5", "result=snp.result.txt", "k=1", "eor=false", HARP,
                "sim=hk.calvonor.csis.biosphere.similarityscore.SimilarityMatrix", "link=A");
        // Each block of four gets one tag, A0 and A4; 0.92499995 is how 0.925 prints as a float.
        assertTrue(out, out.contains("0\t4\tA0\t0.92499995\n1\t4\tA4\t0.92499995\n"));
        assertTrue(out, out.contains("\n1\tA5\t0.9\n"));
        return dir;
    }

    @Test
    public void taggingSetChooserTagsEachBlock() throws Exception {
        File dir = tagging("TaggingSetChooser");
        assertTrue(TestFiles.read(new File(dir, "map.htm")).startsWith("<HTML>"));
        assertTrue(new File(dir, "mem_stat.txt").exists());
    }

    @Test
    public void taggingSetChooser2TagsEachBlock() throws Exception {
        File dir = tagging("TaggingSetChooser2");
        assertTrue(TestFiles.read(new File(dir, "map.htm")).startsWith("<HTML>"));
    }

    @Test
    public void taggingSetChooserHTagsEachBlock() throws Exception {
        tagging("TaggingSetChooser_h");
    }

    @Test
    public void taggingSetChooserVTagsEachBlockAndDrawsThem() throws Exception {
        File dir = tagging("TaggingSetChooser_v");
        String drawing = TestFiles.read(new File(dir, "result_v.html"));
        assertTrue(drawing, drawing.contains("clusters.htm#0\"") && drawing.contains("clusters.htm#1\""));
        assertTrue(TestFiles.read(new File(dir, "clusters.htm")).contains("Cluster 1"));
    }

    @Test
    public void test2DrawsTheSnpMap() throws Exception {
        File dir = TestFiles.dir("test2");
        // Two tab-separated SNP positions are all the drawing reads.
        TestFiles.write(dir, "chr3_47-53M_snp_pos.txt", "A1\t47000123\nB2\t47001000\n");
        String out = run(dir, 30, ALGO + "test2");
        assertTrue(out, out.contains("Okay"));
        assertTrue(TestFiles.read(new File(dir, "out.html")).contains("<TD"));
    }
}
