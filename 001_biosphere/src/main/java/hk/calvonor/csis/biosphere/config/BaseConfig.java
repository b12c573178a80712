/*
 * Loads a properties resource from the classpath through the concrete subclass's class loader and
 * serves lookups from it; getProperty returns null for a name the resource does not define.
 */
package hk.calvonor.csis.biosphere.config;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public abstract class BaseConfig { 

  protected Properties config;
  
  protected String configFileName;
  
  protected BaseConfig() {
    super();
  }
  
  protected BaseConfig(String configFileName) throws IOException {
    this.configFileName = configFileName;
    config = new Properties();
    try (InputStream in = this.getClass().getClassLoader().getResourceAsStream(
            this.configFileName)) {
      config.load(in);
    }
  }

  public String getProperty(String propertyName) {
    return config.getProperty(propertyName);
  }
}
