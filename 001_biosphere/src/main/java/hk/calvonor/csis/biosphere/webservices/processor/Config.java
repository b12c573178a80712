/*
 * Process-wide singleton for the processor's settings. The no-argument path loads
 * Processor.properties from the class path; the other hands a file name to BaseConfig. Both
 * getInstance methods are synchronized, and whichever runs first fixes the instance, so a later
 * call with another file name still gets the first one.
 */
package hk.calvonor.csis.biosphere.webservices.processor;

import hk.calvonor.csis.biosphere.config.BaseConfig;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public final class Config extends BaseConfig {
    private static Config instance;

    protected Config() throws IOException {
        super();
        configFileName = "Processor.properties";
        config = new Properties();
        ClassLoader loader = getClass().getClassLoader();
        // If the resource is absent, getResourceAsStream yields null and Properties.load throws a
        // NullPointerException.
        try (InputStream in = loader.getResourceAsStream(configFileName)) {
            config.load(in);
        }
    }

    private Config(String configFileName) throws IOException {
        super(configFileName);
    }

    public static synchronized Config getInstance() throws IOException {
        if (instance == null) {
            instance = new Config();
        }
        return instance;
    }


    public static synchronized Config getInstance(String configFileName) throws IOException {
        if (instance == null) {
            instance = new Config(configFileName);
        }
        return instance;
    }

    private void setExtraProperties() {
    }

}
