package hk.calvonor.csis.biosphere.config;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Properties;
import java.util.Set;

/**
 * A configuration set encapsulates all the legal configurations to be 
 * passed into the clustering algorithms.
 * <br>
 * All name of the configurations will be changed into UPPERCASE during the 
 * 'write' operations in order to support the search which is not case-
 * sensitive. For example, 
 * both <code>configSet.addConfig("op","abc")</code> and
 * <code>configSet.addConfig("oP","abc")</code>
 * will be added as the name "OP".
 * <br>
 * However, when accepting the values, the value are remained unchanged.
 * That is, the value treatment is case-sensitive. 
 * 
 *
 */
public class ConfigurationSet implements Serializable {
  /**
   * The hash table containing the parameters.
   * The keys of the hashtable is configuration name,
   * while the values for the keys are the configuration values. 
   */
  private Hashtable configTable = null;
  
  /**
   * Default constructor, constructs an empty Configuration string
   */
  public ConfigurationSet() {
    super();
    configTable = new Hashtable(10);
  }
  
  /**
   * Constructor, constructs a ConfigurationSet from an array of
   * 'key=value' strings.
   * <br>
   * The String array supplied should look like
   * <pre>
   * String[] configArray = {
   *    "a=b",
   *    "c=d",
   *    "an_option=an-value" };
   * </pre>
   * Entries without '=', or with '=' as the first or last character, are
   * skipped. A later entry overrides an earlier one with the same name.
   * 
   * @param configStringArray Configuration array
   */
  public ConfigurationSet(String[] configStringArray) {
    super();
    if (configStringArray == null) {
      configTable = new Hashtable(10);
      return;
    }
    // Null entries get length 0 and index -1 below, so they are skipped without being
    // dereferenced.
    configTable = new Hashtable(configStringArray.length);
    for (int i = 0; i < configStringArray.length; i++) {
      int index = -1;
      if (configStringArray[i] != null) {
        index = configStringArray[i].indexOf('=');
      }
      int length = (configStringArray[i] != null) ? configStringArray[i].length() : 0;
      // "=b" (empty name), "a=" (empty value) and "ab" (no '=') are skipped. "a=b=c" splits at the
      // first '=', giving name "A" and value "b=c".
      if (index == -1 || index == 0 || index == (length - 1)) {
        // improper format
        continue;
      }
      String key = configStringArray[i].substring(0, index).toUpperCase();
      String value = configStringArray[i].substring(index+1, length);
      // A later entry with the same name, in any case, overwrites an earlier one.
      configTable.put(key, value);
    }
  }
  
  /**
   * Constructs a ConfigurationSet according to the key-value pair listed in
   * the given configuration file.
   * 
   * @param configurationFile Configuration as key value pairs
   * @throws IOException
   */
  public ConfigurationSet(File configurationFile) throws IOException {
    super();
    configTable = new Hashtable(10);
    Properties props = new Properties();
    FileInputStream in = new FileInputStream(configurationFile);
    try {
      props.load(in);
    } finally {
      in.close();
    }
    // generates into configTable
    Enumeration configNames = props.propertyNames();
    String name;
    String value;
    // "upper-casing" the name
    while (configNames.hasMoreElements()) {
      name = (String) configNames.nextElement();
      value = props.getProperty(name);
      if (value == null) {
        // do not append the configuration
        continue;  
      }
      // Names differing only in case, e.g. "op" and "OP", collapse to one entry. The one
      // enumerated first is kept, and Properties enumeration order is not defined.
      if (!configTable.containsKey(name.toUpperCase())) {
        configTable.put(name.toUpperCase(), value);
      }
    }
  }
  
  /**
   * Keys and values must be Strings, or the casts throw ClassCastException. Keys differing only in
   * case collapse, and the one iterated last wins.
   */
  public ConfigurationSet(Map configStringTable) {
    super();
    if (configStringTable == null) {
      configTable = new Hashtable(10);
      return;
    }
    configTable = new Hashtable(configStringTable.size());
    Set keySet = configStringTable.keySet();
    for (Iterator iter = keySet.iterator(); iter.hasNext(); ) {
      String key = (String) iter.next();
      String value = (String) configStringTable.get(key);
      configTable.put(key.toUpperCase(), value);
    }
  }
  
  /**
   * Adds a configuration to this configuration string, or overrides
   * an existing such configuration with the same name. 
   * <br>
   * For examples, 
   * the following two calls will result in ONLY ONE additional configuration
   * <code>configSet.addConfig("test","abc");</code>
   * <code>configSet.addConfig("TeST","xyz");</code>
   * 
   * @param configName ConfigurationReader name
   * @param configValue ConfigurationReader value
   */
  public void addConfig(String configName, String configValue) {
    // Hashtable rejects a null value with NullPointerException, and a null name fails on
    // toUpperCase.
    configTable.put(configName.toUpperCase(), configValue);
  }
  
  /**
   * Returns true if the configuration name is in the configuration set.
   * Note that this check is not case sensitive.
   * 
   * @param configName Name of the configuration looked for
   * @return Whether the configuration set contains a configuration of 
   * the given name or not
   */
  public boolean containsConfig(String configName) {
    return configTable.containsKey(configName.toUpperCase());
  }
  
  /**
   * Returns the corresponding configuration value or <code>null</code>
   * if there does not exist such configuration.
   * The search is not case sensitive and the returned value will be 
   * exactly the same as what it has been submitted.
   * 
   * @param configName Name of the configuration looked for
   * @return The corresponding configuration value, otherwise <code>null</code>
   *         if such configuration does not exist
   */
  public String getConfig(String configName) {
    String result = (String) configTable.get(configName.toUpperCase());
    return result;
  }
  
  /**
   * Returns the corresponding configuration value or the default
   * value if there does not exist such configuration.
   * The search is not case sensitive and the returned value will be 
   * exactly the same as what it has been submitted (in this case,
   * the default config name or the configuration value in the config set).
   * 
   * @param configName Name of the configuration looked for
   * @param defaultValue Default configuration value
   * @return The corresponding configuration value, or 
   * the default configuration value otherwise
   */
  public String getConfig(String configName, String defaultValue) {
    String result = (String) configTable.get(configName.toUpperCase());
    if (result != null) {
      return result;
    } else {
      return defaultValue;
    }
  }

  /**
   * Returns an enumeration of the keys (in the hashtable)
   * i.e. keys of the configuration strings.
   * Note that the number of config keys is the same as that of config values.  
   * 
   * @return An enumeration of the keys
   */
  public Enumeration getConfigNames() {
    // The names come back in uppercase, not as originally supplied.
    return configTable.keys();
  }
  
  /**
   * Removes a configuration from this configuration string
   * 
   * @param configName Name of the configuration to be removed
   * @return The value assigned for the removed configuration
   */
  public String removeConfig(String configName) {
    // Returns null when no such configuration exists.
    return (String) configTable.remove(configName.toUpperCase());
  }
  
  public String toString() {
    return configTable.toString();
  }
  
  /**
   * Determines if the given string is a valid one for setting as the config
   * name.  
   * 
   * @param s String to be test
   * @param firstChar The first char which the string must start with
   * @return Whether the check returns a positive result (success)
   */
  private boolean isConfigName(String s, char firstChar) {
    if (s != null 
        && s.length() > 1 
        && s.charAt(0) == firstChar) {
      return true;
    }
    return false;
  }
}
