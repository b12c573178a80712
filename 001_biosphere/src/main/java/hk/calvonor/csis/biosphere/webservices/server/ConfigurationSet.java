/*
 * Properties loaded from a file path at construction, with a lookup that throws on missing keys
 * instead of returning null.
 */
package hk.calvonor.csis.biosphere.webservices.server;

import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

public class ConfigurationSet extends Properties {
  public ConfigurationSet (String fileName) throws IOException {
    super();
    FileInputStream in = new FileInputStream(fileName);
    try {
      load(in);
    } finally {
      // finally closes the stream even when load throws; the IOException still reaches the caller.
      in.close();
    }
  }
  
  public String getConfig(String key) throws ConfigurationException {
    
    String value = super.getProperty(key);
    if (value == null) {
      throw new ConfigurationException("They parameter [" + key + 
                                  "] is not defined, check the configuration " +
                                  "file");
    }
    return value;
  }
}
