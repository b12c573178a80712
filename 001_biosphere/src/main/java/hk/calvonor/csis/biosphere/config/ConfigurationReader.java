package hk.calvonor.csis.biosphere.config;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads configuration values from a list of <code>ConfigurationSet</code>
 * objects.
 * <br>
 * The general configuration (usually default configuration) can be
 * encapsulated in one object of the class ConfigurationSet, and any
 * _overridden_ configurations can be encapsulated in another object of the
 * same class. Both can then be added to a ConfigurationReader object via the
 * method <code>ConfigurationReader.addConfigSet(ConfigurationSet)</code>.
 * <br>
 * While reading the value of a configuration, 
 * this ConfigurationReader will acquire the config value from the FIRST 
 * ConfigurationSet (the one added earliest) containing the requested config,
 * so the set with the _overridden_ configurations should be added first.
 *
 */
public class ConfigurationReader implements Serializable {

  // configuration sets, scanned in the order they were added
  private Vector configSetList = null;
  
  /**
   * Starts with no sets. Lookups return null, or throw for mandatory names, until a set is added.
   */
  public ConfigurationReader() {
    super();
    configSetList = new Vector(10);
  }
  
  /**
   * A null array gives an empty reader. Null entries are skipped, and array order becomes lookup
   * priority, element 0 first.
   */
  public ConfigurationReader(ConfigurationSet[] configSetArray) {
    super();
    if (configSetArray != null) {
      configSetList = new Vector(configSetArray.length);
      for (int i = 0; i < configSetArray.length; i++) {
        if (configSetArray[i] != null) {
          configSetList.addElement(configSetArray[i]);
        }
      }
    } else {
      configSetList = new Vector(10);
    }
  }
  
  /**
   * Adds a <code>ConfigurationSet</code> object to this ConfigurationReader.
   * <br>
   * ConfigurationSet objects added earlier will be scanned first when
   * the client program request for getting the config value. 
   * 
   * @param configSet ConfigurationSet object to be added to this ConfigurationReader.
   * @return Whether the addition gets through or not
   */
  public boolean addConfigSet(ConfigurationSet configSet) {
    // A null set is refused with false instead of being stored, so the lookup scans never meet a
    // null element.
    if (configSet != null) {
      configSetList.addElement(configSet);
      return true;
    }
    return false;
  }
  
  public boolean removeConfigSet(ConfigurationSet configSet) {
    if (configSet != null) {
      // Only the first matching element is removed. ConfigurationSet does not override equals, so
      // matching is by identity, and a set added twice needs two removals.
      return configSetList.remove(configSet);
    }
    return false;
  }
  
  /**
   * Flattens the reader into one new set in which each name holds the value from the earliest set
   * that has it. This gives the same answers as getStringConfig. Example: sets {A=1} then {A=2,
   * B=3} give {A=1, B=3}. Sets added to or removed from the reader later do not affect the result.
   */
  public ConfigurationSet toConfigSet() {
    ConfigurationSet generated = new ConfigurationSet();
    for (int i = 0; i < configSetList.size(); i++) {
      ConfigurationSet inUse = (ConfigurationSet) configSetList.elementAt(i);
      Enumeration configKeys = inUse.getConfigNames();
      while (configKeys.hasMoreElements()) {
        String key = (String) configKeys.nextElement();
        // not overridden
        if (!generated.containsConfig(key)) {
          generated.addConfig(key, inUse.getConfig(key));
        }
      }
    }
    return generated;
  }
  
  /**
   * Gets the character configuration by scanning through the configuration set
   * for the specified configuration name using a linear search 
   * (through the <code>Vector.elementAt(int position)</code> method, the search
   * is supported by getStringConfig(...), so does getFloatConfig(...), 
   * getIntegerConfig(...)). Then attempts to validate the String configuration
   * found. The first character of the configuration value is matched
   * case-sensitively against the legal values.
   * 
   * @param configName The configuration name to be looked for
   * @param legalValue An array of character in which the configuration 
   *                   character must be a member 
   * @param mandatory Indicates if the configuration must be given (if false
   *                  and the config does not exist, just simply return
   *                  <code>null</code>. 
   * @return The first identified configuration character
   * @throws IllegalConfigurationException If the configuration character is not a legal value
   * @throws MissingConfigurationException If there's no such configuration
   */
  public Character getCharConfig(String configName, char[] legalValue, boolean mandatory) throws NumberFormatException, MissingConfigurationException {
    // Only the first character is checked, so "yes" passes when 'y' is legal. An empty value, or
    // one whose first character matches nothing, throws IllegalConfigurationException listing the
    // legal characters, e.g. "{y, n}".
    String stringValue = getStringConfig(configName, mandatory);
    if (stringValue == null) {
      return null;
    }
    Character characterConfig = null;
    // An empty value skips matching and falls through to the exception.
    if (stringValue.length() != 0) { 
      for (int i = 0; i < legalValue.length; i++) {
        if (stringValue.charAt(0) == legalValue[i]) {
          characterConfig = new Character(legalValue[i]);
          break;
        }
      }
    }
    if (characterConfig == null) {
      StringBuffer validCharValue = new StringBuffer("");
      for (int i = 0; i < legalValue.length; i++) {
        validCharValue.append(legalValue[i]);
        if (i != legalValue.length - 1) {
          validCharValue.append(", ");
        }
      }
      throw new IllegalConfigurationException(
          "invalid " + configName + " value [" + stringValue + "], "
          + "should be a char in {" + validCharValue + "}");
    }
    return characterConfig;
  }

  /**
   * Gets the character configuration with pre-defined decision value if the 
   * configuration is not found in any of the configuartion set.
   * 
   * @param configName The configuration name to be detected
   * @param legalValue Valid values for the configuration
   * @param defaultValue Value returned if the configuration does not exist
   * @return Identified configuration character
   * @throws NumberFormatException
   * @throws MissingConfigurationException
   */
  public Character getCharConfig(String configName, char[] legalValue, char defaultValue) throws NumberFormatException, MissingConfigurationException {
    // The default is used only when the name is absent. A present but illegal value still throws.
    Character result = getCharConfig(configName, legalValue, false);
    if (result != null) {
      return result;
    } else {
      return new Character(defaultValue);
    }
  }
  
  /**
   * Gets the floating point number configuration by scanning through the 
   * configuration set for the specified configuration name. Then attempts to
   * validate the String configuration found. 
   * 
   * @param configName ConfigurationReader name to be looked for
   * @param minValue Minimum decision value, 
   *                 used with the arg <code>minInclusive</code>
   * @param maxValue Maximum decision value, 
   *                 used with the arg <code>maxInclusive</code>
   * @param minInclusive Indicates if the test condition will be 
   *                     <code>value >= minValue</code> or 
   *                     <code>value > minValue</code>.
   * @param maxInclusive Indicates if the test condition will be 
   *                     <code>value <= maxValue</code> or 
   *                     <code>value < maxValue</code>.
   * @param mandatory Indicates if this configuration must be provided. If 
   *                  the configuration is not mandatory and it is not specified in
   *                  any of the configuration set, a <code>null</code>
   *                  will be returned. Note that the pre-defined version of 
   *                  this method provides a default value for substitution.
   * @return The first identified configuration value
   * @throws NumberFormatException If the configuration value cannot be decoded 
   *                               or it is invalid (out of bound)
   * @throws MissingConfigurationException If there's no such configuration and
   *                                       a value is mandatory
   */
  public Float getFloatConfig(String configName, float minValue, float maxValue, boolean minInclusive, boolean maxInclusive, boolean mandatory) throws NumberFormatException, MissingConfigurationException {
    // Null comes back only for a non-mandatory name that no set holds.
    String stringValue = getStringConfig(configName, mandatory);
    if (stringValue == null) {
      return null;
    }
    // try decoding
    Float result = null;
    float floatValue = -1.0f;
    try {
      result = new Float(stringValue);
      floatValue = result.floatValue();
    } catch (NumberFormatException nfe) {
      result = null;
    }
    // validate
    if (result == null || Float.isNaN(floatValue)
        || floatValue < minValue
        || floatValue > maxValue
        || (floatValue == minValue && !minInclusive)
        || (floatValue == maxValue && !maxInclusive)) {
      NumberFormatException nfe =
          new NumberFormatException("invalid " + configName + " value [" + stringValue + "], " 
            + "should be a float between " + minValue + (minInclusive ? " (inclusive)" : " (exclusive)") 
            + " and " + maxValue + (maxInclusive ? " (inclusive)" : " (exclusive)") );
      throw nfe;
    }
    return result;
  }

  /**
   * Gets the floating point number configuration from the configuration set. 
   * (configSetArray[0] is accessed first and then configSetArray[1], ...).
   * And if no such configuration exists, returns the default value. 
   * 
   * @param configName ConfigurationReader name to be detected
   * @param minValue Minimum decision value, 
   *                 used with the arg <code>minInclusive</code>
   * @param maxValue Maximum decision value, 
   *                 used with the arg <code>maxInclusive</code>
   * @param minInclusive Indicates if the test condition will be 
   *                     <code>value >= minValue</code> or 
   *                     <code>value > minValue</code>.
   * @param maxInclusive Indicates if the test condition will be 
   *                     <code>value <= maxValue</code> or 
   *                     <code>value < maxValue</code>.
   * @param defaultValue Value replacement for not finding such configuration
   * @return The first identified configuration value
   * @throws NumberFormatException If the configuration value cannot be decoded 
   *                               or it is invalid (out of bound)
   */
  public Float getFloatConfig(String configName, float minValue, float maxValue, boolean minInclusive, boolean maxInclusive, float defaultValue) throws NumberFormatException {
    // The default replaces only an absent name. A present value that fails parsing or the range
    // check still throws.
    Float result = getFloatConfig(configName, minValue, maxValue, minInclusive, maxInclusive, false); 
    if (result != null) {    
      return result;
    } else {
      return new Float(defaultValue);
    }
  }

  /**
   * Gets the integer configuration by scanning through the configuration set 
   * for the specified configuration name. Then attempts to
   * validate the String configuration found. 
   * 
   * @param configName ConfigurationReader name to be looked for
   * @param minValue Minimum decision value, 
   *                 used with the arg <code>minInclusive</code>
   * @param maxValue Maximum decision value, 
   *                 used with the arg <code>maxInclusive</code>
   * @param minInclusive Indicates if the test condition will be 
   *                     <code>value >= minValue</code> or 
   *                     <code>value > minValue</code>.
   * @param maxInclusive Indicates if the test condition will be 
   *                     <code>value <= maxValue</code> or 
   *                     <code>value < maxValue</code>.
   * @param mandatory Indicates if this configuration must be provided. If 
   *                  the configuration is not mandatory and it is not specified in
   *                  any of the configuration set, a <code>null</code>
   *                  will be returned. Note that the pre-defined version of 
   *                  this method provides a default value for substitution.
   * @return Identified integet configuration
   * @throws NumberFormatException If the configuration value cannot be decoded
   *         or it is invalid
   * @throws MissingConfigurationException if there's no such configuration and
   *                                       a value is mandatory
   */
  public Integer getIntegerConfig(String configName, int minValue, int maxValue, boolean minInclusive, boolean maxInclusive, boolean mandatory) throws NumberFormatException, MissingConfigurationException {
    // Null comes back only for a non-mandatory name that no set holds.
    String stringValue = getStringConfig(configName, mandatory);
    if (stringValue == null) {
      return null;
    }
    // try decoding
    Integer result = null;
    int intValue = -1;
    try {
      // Integer parsing accepts no surrounding whitespace and no decimal point, so " 5" and "5.0"
      // both fail.
      result = new Integer(stringValue);
      intValue = result.intValue();
    } catch (NumberFormatException nfe) {
      result = null;
    }
    // validate
    if (result == null 
        || intValue < minValue
        || intValue > maxValue
        || (intValue == minValue && !minInclusive)
        || (intValue == maxValue && !maxInclusive)) {
      NumberFormatException nfe =
          new NumberFormatException("invalid " + configName + " value [" + stringValue + "], " 
            + "should be an integer between " + minValue + (minInclusive ? " (inclusive)" : " (exclusive)") 
            + " and " + maxValue + (maxInclusive ? " (inclusive)" : " (exclusive)") );
      throw nfe;
    }
    return result;
  }
  
  /**
   * Gets the integer configuration from the configuration set. 
   * (configSetArray[0] is accessed first and then configSetArray[1], ...).
   * And if no such configuration exists, returns the default value. 
   * 
   * @param configName ConfigurationReader name to be detected
   * @param minValue Minimum decision value, 
   *                 used with the arg <code>minInclusive</code>
   * @param maxValue Maximum decision value, 
   *                 used with the arg <code>maxInclusive</code>
   * @param minInclusive Indicates if the test condition will be 
   *                     <code>value >= minValue</code> or 
   *                     <code>value > minValue</code>.
   * @param maxInclusive Indicates if the test condition will be 
   *                     <code>value <= maxValue</code> or 
   *                     <code>value < maxValue</code>.
   * @param defaultValue Value replacement for not finding such configuration
   * @return Identified integet configuration
   * @throws NumberFormatException If the configuration value cannot be decoded
   *                               or that it is invalid
   */
  public Integer getIntegerConfig(String configName, int minValue, int maxValue, boolean minInclusive, boolean maxInclusive, int defaultValue) throws NumberFormatException {
    // The default replaces only an absent name. A present value that fails parsing or the range
    // check still throws.
    Integer result = getIntegerConfig(configName, minValue, maxValue, minInclusive, maxInclusive, false); 
    if (result != null) {    
      return result;
    } else {
      return new Integer(defaultValue);
    }
  }
  
  /**
   * Retrieves the requested configuration by scanning through the configuration
   * string. The scanning is started from the configuration set list.  
   * When a configuration set
   * containing the key <code>configName</code> (not case sensitive) is
   * retrieved, this method returns immediately and the value
   * corresponding to the key <code>configName</code> is returned.
   * Of course, when the configuration must exist, if no such
   * configuration is found after the scanning, a 
   * {@link MissingConfigurationException} will be thrown
   * 
   * @param configName Configuration name
   * @param mandatory Indicates if the configuration should be given. If 
   *                  <code>true</code> and no such configuration can be found,
   *                  a {@link MissingConfigurationException} will be thrown
   * @return The first identified configuration value in the configuration sets
   */
  public String getStringConfig(String configName, boolean mandatory) throws MissingConfigurationException {
    // Sets are scanned in the order they were added, and the first one holding the name wins. Name
    // matching ignores case because ConfigurationSet uppercases names.
    for (int i = 0; i < configSetList.size(); i++) {
      ConfigurationSet inUse = (ConfigurationSet) configSetList.elementAt(i);
      String value = inUse.getConfig(configName);
      if (value != null) {
        return value;
      }
    }
    // if the configuration is mandatory but it cannot be found,
    // throws an exception
    if (mandatory) {
      throw new MissingConfigurationException("The mandatory configuration [" + configName + "] is missing.");
    } else {
      return null;
    }
  }
  
  /**
   * Retrieves the requested configuration. If no such configuration found, 
   * a default value will be returned.
   * 
   * @param configName Configuration name
   * @param defaultValue The default value to be returned if no such key
   *                     exists
   * @return The first identified configuration value, if such identification
   *         cannot be made, the default value is returned
   */
  public String getStringConfig(String configName, String defaultValue) {
    // The default is returned as given, including null.
    String result = getStringConfig(configName, false);
    if (result != null) {
      return result;
    } else {
      return defaultValue;
    }
  }
}
