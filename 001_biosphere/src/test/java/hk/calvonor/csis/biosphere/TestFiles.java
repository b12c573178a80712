package hk.calvonor.csis.biosphere;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Writes the small data files the tests run on and runs programs as a user does. */
public class TestFiles {

    public static final String HARP_READER = "hk.calvonor.csis.biosphere.datasetreader.HARPDatasetReader";
    public static final String REPORTERS = "hk.calvonor.csis.biosphere.clusteringresult.";

    static {
        // Every run writes the global log to temp/ under the working folder.
        new File("temp").mkdirs();
    }

    /** A new empty folder under target/. */
    public static File dir(String name) throws IOException {
        File d = new File("target/test-runs/" + name + "-" + System.nanoTime());
        d.mkdirs();
        return d;
    }

    public static File write(File dir, String name, String text) throws IOException {
        File f = new File(dir, name);
        Files.write(f.toPath(), text.getBytes("ISO-8859-1"));
        return f;
    }

    public static String read(File f) throws IOException {
        return new String(Files.readAllBytes(f.toPath()), "ISO-8859-1");
    }

    /**
     * Twelve records in two classes of six, A rising over the four attributes and B falling, with
     * a little noise.
     */
    public static File twoClassHarp(File dir) throws IOException {
        StringBuilder sb = new StringBuilder("NAME\tN\tN\tN\tN\tCLASS\n");
        java.util.Random r = new java.util.Random(1);
        for (int i = 0; i < 12; i++) {
            sb.append("g").append(i);
            for (int j = 0; j < 4; j++) {
                float base = i < 6 ? 1 + j : 4 - j;
                sb.append('\t').append(base + r.nextInt(10) / 100f);
            }
            sb.append('\t').append(i < 6 ? "A" : "B").append('\n');
        }
        return write(dir, "two.txt", sb.toString());
    }

    /**
     * Forty standardized records over eight attributes: class A (records 0-19) is compact on
     * attributes 0-2, class B (records 20-39) on 4-6; the class header rows mark them with 1.
     */
    public static File projectedStd(File dir) throws IOException {
        return projectedStd(dir, 40, new int[][] { { 0, 1, 2 }, { 4, 5, 6 } },
                new float[][] { { 1.2f, -1f, 0.8f }, { -1.1f, 1f, 0.9f } });
    }

    /**
     * n standardized records over eight attributes in classes A, B, ... of n / k records each, in
     * that order; class c is compact on its three relevant attributes around its centre values.
     */
    public static File projectedStd(File dir, int n, int[][] relevant, float[][] centre) throws IOException {
        int d = 8, size = n / relevant.length;
        java.util.Random r = new java.util.Random(3);
        double[][] v = new double[n][d];
        for (int i = 0; i < n; i++) {
            for (int j = 0; j < d; j++) {
                v[i][j] = r.nextGaussian();
            }
            for (int j = 0; j < 3; j++) {
                v[i][relevant[i / size][j]] = centre[i / size][j] + r.nextGaussian() / 10;
            }
        }
        StringBuilder sb = new StringBuilder("HEADER\tNAME\tN\tN\tN\tN\tN\tN\tN\tN\tCLASS\n");
        for (int c = 0; c < relevant.length; c++) {
            sb.append((char) ('A' + c)).append('\t');
            for (int j = 0; j < d; j++) {
                sb.append('\t').append(Arrays.binarySearch(relevant[c], j) >= 0 ? 1 : 0);
            }
            sb.append("\t\n");
        }
        for (int j = 0; j < d; j++) {
            double sum = 0, sq = 0;
            for (int i = 0; i < n; i++) {
                sum += v[i][j];
                sq += v[i][j] * v[i][j];
            }
            double mean = sum / n, sd = Math.sqrt((sq - n * mean * mean) / (n - 1));
            for (int i = 0; i < n; i++) {
                v[i][j] = (v[i][j] - mean) / sd;
            }
        }
        for (int i = 0; i < n; i++) {
            sb.append("\tr").append(i);
            for (int j = 0; j < d; j++) {
                sb.append('\t').append(String.format(java.util.Locale.ROOT, "%.3f", v[i][j]));
            }
            sb.append('\t').append((char) ('A' + i / size)).append('\n');
        }
        return write(dir, "projected.std.txt", sb.toString());
    }

    /** Runs the main of a class and returns what it printed on both streams. */
    public static String runMain(Class c, String... args) throws Exception {
        PrintStream out = System.out, err = System.err;
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        PrintStream p = new PrintStream(buf, true);
        System.setOut(p);
        System.setErr(p);
        try {
            Method m = c.getMethod("main", String[].class);
            m.invoke(null, (Object) args);
        } finally {
            System.setOut(out);
            System.setErr(err);
        }
        return buf.toString();
    }

    /** The cluster id of each record, from a ClusterIDReporter file. */
    public static List<String> clusterIds(File reportFile) throws IOException {
        List<String> ids = new ArrayList<String>();
        String[] lines = read(reportFile).split("\n");
        int i = Arrays.asList(lines).indexOf("");
        for (i++; i < lines.length && lines[i].length() > 0; i++) {
            ids.add(lines[i].trim());
        }
        return ids;
    }
}
