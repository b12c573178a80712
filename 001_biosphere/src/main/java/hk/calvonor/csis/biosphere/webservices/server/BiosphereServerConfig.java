/*
 * Singleton holding the server's properties, loaded once from a classpath resource or a named
 * file. After loading, setExtraProperties writes algorithm class names, the working and temp
 * directories and core log settings, replacing any same keys that came from the loaded file.
 */
package hk.calvonor.csis.biosphere.webservices.server;

import hk.calvonor.csis.biosphere.config.BaseConfig;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class BiosphereServerConfig extends BaseConfig {

  /**
   * Created by the first getInstance call of either form; later calls return it unchanged.
   */
  protected static BiosphereServerConfig instance;

  protected BiosphereServerConfig() throws IOException {
    configFileName = "BiosphereServer.properties";
    config = new Properties();
    // getResourceAsStream looks the name up on the class path, and try-with-resources closes the
    // stream after load.
    try (InputStream in = getClass().getClassLoader().getResourceAsStream(configFileName)) {
      config.load(in);
    }
    setExtraProperties();
  }
  protected BiosphereServerConfig(String fileName) throws IOException {
    super(fileName);
    setExtraProperties();
  }

  public static synchronized BiosphereServerConfig getInstance() throws IOException {
    if(instance == null){
      instance = new BiosphereServerConfig();
    }
    return instance;
  }
  /**
   * A fileName passed once the instance already exists is ignored.
   */
  public static synchronized BiosphereServerConfig getInstance(String fileName) throws IOException {
    if(instance == null){
      instance = new BiosphereServerConfig(fileName);
    }
    return instance;
  }


  private void setExtraProperties(){

    // set the name of the clustering algorithm
    String prefix = "clusteringAlgorithm";
    String packagePrefix = "hk.calvonor.csis.biosphere.algorithm.";
    String[] names = {"BAHC","CAST","CLARANS","DIANA","HARP1","KPrototype","PROCLUS"};
    for(int i=0;i<names.length;i++){
        String name = names[i];
        // Index i gives key clusteringAlgorithm{i}; for i=2 the value is the package prefix
        // followed by CLARANS.
        String key = new StringBuffer(prefix).append(Integer.toString(i)).toString();
        String value = new StringBuffer(packagePrefix).append(name).toString();
        config.setProperty(key,value);
    }

    // set the current dir property
    String currDirPath = System.getProperty("user.dir");
    config.setProperty("dir.current",currDirPath);

    // set the temp dir property
    String tmpDirPath = new StringBuffer(getProperty("dir.current")).append(File.separator).append("temp").toString();
    config.setProperty("dir.temp",tmpDirPath);

    // set the core settings
    config.setProperty("core.globalLogFile", new StringBuffer(getProperty("dir.temp")).append(File.separator).append("core.globalLogFile.txt").toString());
    config.setProperty("core.msgLevel", "CORE");
    config.setProperty("core.outBufSize", "1000000");

  }

}
