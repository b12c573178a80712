/*
 * Checks how ConfigurationSet parses key=value strings, and how ConfigurationReader checks ranges
 * and types and handles mandatory keys. It also checks how Util.getStandardConfigReader merges the
 * command line with a config file, and the usage text a program prints when a mandatory key is
 * missing.
 */
package hk.calvonor.csis.biosphere.config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.calvonor.csis.biosphere.TestFiles;
import hk.calvonor.csis.biosphere.algorithm.CAST;
import hk.calvonor.csis.biosphere.util.Util;

import java.io.File;

import org.junit.Test;

/** The key=value command line, config=FILE and the checks on each value. */
public class ConfigurationTest {

    @Test
    public void commandLineEntriesAreParsedAndMalformedOnesSkipped() {
        // Keys ignore case, and a later duplicate wins, so K=4 replaces k=3. Only the first =
        // separates key from value, so Name gets a=b. Entries such as y= and z give no value, and
        // a null entry does not throw.
        ConfigurationSet set = new ConfigurationSet(new String[] { "k=3", "Name=a=b", "=x", "y=", "z", null, "K=4" });
        assertEquals("4", set.getConfig("k"));
        assertEquals("a=b", set.getConfig("NAME"));
        assertNull(set.getConfig("y"));
        assertNull(set.getConfig("z"));
    }

    @Test
    public void commandLineOverridesConfigFile() throws Exception {
        File dir = TestFiles.dir("config");
        File file = TestFiles.write(dir, "run.properties", "k=7\nt=0.3\n");
        ConfigurationReader reader = Util.getStandardConfigReader(new String[] { "k=2", "config=" + file.getPath() });
        // k=2 from the command line wins over k=7 in the file, while t, found only in the file, is
        // still read.
        assertEquals(2, reader.getIntegerConfig("k", 1, 10, true, true, true).intValue());
        assertEquals(0.3f, reader.getFloatConfig("t", 0, 1, false, true, true).floatValue(), 0);
    }

    @Test
    public void valuesAreCheckedAgainstTheirRange() {
        ConfigurationReader reader = new ConfigurationReader(new ConfigurationSet[] {
            new ConfigurationSet(new String[] { "k=1", "t=x" }) });
        try {
            // With these flags the test expects k=1 to fall outside (1, 10], and the error message
            // to name both the key and the rejected value.
            reader.getIntegerConfig("k", 1, 10, false, true, true);
            fail("k=1 is outside (1, 10]");
        } catch (NumberFormatException expected) {
            assertTrue(expected.getMessage().contains("invalid k value [1]"));
        }
        try {
            reader.getFloatConfig("t", 0, 1, true, true, true);
            fail("t is not a number");
        } catch (NumberFormatException expected) {
        }
        // A missing key read with the last flag false gives null. Read through getStringConfig
        // with true, it throws MissingConfigurationException instead.
        assertNull(reader.getIntegerConfig("tcr", 1, 10, true, true, false));
        try {
            reader.getStringConfig("tcr", true);
            fail("tcr is mandatory");
        } catch (MissingConfigurationException expected) {
            assertEquals("The mandatory configuration [tcr] is missing.", expected.getMessage());
        }
    }

    @Test
    public void missingMandatoryParameterEndsInUsage() throws Exception {
        File dir = TestFiles.dir("usage");
        File data = TestFiles.twoClassHarp(dir);
        // tcr is left out, so CAST must print the error followed by the usage text. There,
        // mandatory parameters are indented with a space and optional ones are bracketed with
        // their default; k's default is Integer.MAX_VALUE.
        String out = TestFiles.runMain(CAST.class, "data=" + data.getPath(), "dataReader=" + TestFiles.HARP_READER,
                "result=" + dir + "/r.txt", "t=0.5");
        assertTrue(out, out.contains("Error: The mandatory configuration [tcr] is missing."));
        assertTrue(out, out.contains("Usage: java -classpath <classpath> <algorithm name>"));
        assertTrue(out, out.contains("\t tcr=<total no. of clustering rounds>"));
        assertTrue(out, out.contains("\t[k=<max. no. of clusters to form (default: 2147483647)>]"));
    }
}
