/*
 * Process-wide utilities provide message-level filtered printing, string padding and lookup of
 * named values in argument arrays. A static initializer loads the output buffer size, message
 * level and global log file path from the server configuration once, when the class is first used.
 * If any step throws, fields already set keep their values and the rest stay at their defaults of
 * -1, NORMAL and null. A message prints only when its level is at or below the current level, so
 * DEBUG shows every level and CORE shows only core messages.
 */
package hk.calvonor.csis.biosphere.util;

import hk.calvonor.csis.biosphere.config.ConfigurationReader;
import hk.calvonor.csis.biosphere.config.ConfigurationSet;
import hk.calvonor.csis.biosphere.webservices.server.BiosphereServerConfig;

import java.io.File;
import java.io.IOException;
import java.io.PrintStream;
import java.util.Properties;

public class Util {

  /**
   * Sentinel returned by the parameter readers when the name is absent.
   */
  public static final int NO_VALUE = -1;
  
  public static final int CORE_MSG = 1;
  
  public static final int NORMAL_MSG = 2;
  
  public static final int DEBUG_MSG = 3;
  
  /**
   * Natural log of 2. Dividing Math.log(x) by it gives the base-2 log, for example log(8)/LOG2 =
   * 3.
   */
  public static final double LOG2 = Math.log(2.0);
  
  private static int outBufSize = -1;
  
  private static int currMsgLevel = NORMAL_MSG;
  
  private static File globalLogFile = null;
  
  
  public static int getCurrMsgLevel() {
    return currMsgLevel;
  }


  public static File getGlobalLogFile() {
    return globalLogFile;
  }


  public static int getOutBufSize() {
    return outBufSize;
  }


  static {
    try {
      new Properties();
      outBufSize = Integer.parseInt(BiosphereServerConfig.getInstance().getProperty("core.outBufSize"));

      String msgLevel = BiosphereServerConfig.getInstance().getProperty("core.msgLevel");
      // Case is ignored. Any other value leaves the level at NORMAL, and a missing property throws
      // here, which leaves globalLogFile null.
      if (msgLevel.equalsIgnoreCase("CORE")) {
        currMsgLevel = CORE_MSG;
      } else if (msgLevel.equalsIgnoreCase("NORMAL")) {
        currMsgLevel = NORMAL_MSG;
      } else if (msgLevel.equalsIgnoreCase("DEBUG")) {
        currMsgLevel = DEBUG_MSG;
      }
      
      globalLogFile = new File(BiosphereServerConfig.getInstance().getProperty("core.globalLogFile"));
    } catch (Exception e) {
      System.err.println("Error initializing Util:");
      e.printStackTrace(System.err);
    }    
  }
  
  
  /**
   * Prepends c until the length reaches size, so padLeft("7", '0', 3) gives "007". A string
   * already at least size long comes back unchanged.
   */
  public static String padLeft(String s, char c, int size) {
    if (s == null) { return null; }
    StringBuffer sb = new StringBuffer("");
    for (int i = 0; i < size - s.length(); i++) {
      sb.append(c);
    }
    sb.append(s);
    return sb.toString();
  } 
  
  
  /**
   * Appends c up to size, so padRight("ab", '.', 4) gives "ab..".
   */
  public static String padRight(String s, char c, int size) {
    if (s == null) { return null; }
    StringBuffer sb = new StringBuffer(s);
    for (int i = 0; i < size - s.length(); i++) {
      sb.append(c);
    }
    return sb.toString();
  }
  
  
  public static void print(PrintStream ostream, Object o) {
    print(ostream, o, NORMAL_MSG);
  }
  
  
  public static void print(PrintStream ostream, Object o, int msgLevel) {  
    // Lower numbers are more essential: with the current level NORMAL (2), CORE (1) and NORMAL
    // messages print and DEBUG (3) is dropped.
    if (msgLevel <= currMsgLevel) {
      ostream.print(o.toString());
    }
  }
  
  
  public static void println(PrintStream ostream, Object o) {
    println(ostream, o, NORMAL_MSG);
  }
  
  
  public static void println(PrintStream ostream, Object o, int msgLevel) {
    if (msgLevel <= currMsgLevel) {    
      ostream.println(o.toString());
    }
  }
  
  
  public static void print(PrintStream[] ostream, Object o) {
    for (int i = 0; i < ostream.length; i++) {
      print(ostream[i], o, NORMAL_MSG);
    }
  }
  
  
  public static void print(PrintStream[] ostream, Object o, int msgLevel) {  
    for (int i = 0; i < ostream.length; i++) {
      print(ostream[i], o, msgLevel);
    }
  }
  
  
  public static void println(PrintStream[] ostream, Object o) {
    for (int i = 0; i < ostream.length; i++) {
      println(ostream[i], o, NORMAL_MSG);
    }
  }
  
  
  public static void println(PrintStream[] ostream, Object o, int msgLevel) { 
    for (int i = 0; i < ostream.length; i++) {
      println(ostream[i], o, msgLevel);
    }
  }
  
  
  /**
   * @param idxName parameter name as a java.lang.String object
   * @param minVal specifies the param range
   * @param maxVal specifies the param range  
   * @throws java.lang.NumberFormatException
   */
  public static float readFloatParam(String args[], String idxName, float minVal, float maxVal) throws NumberFormatException {
    float idxVal = -1;
    // Only indexes up to the second-last are checked, so args[i+1] always exists. The first
    // matching name wins.
    for (int i = 0; i <= args.length - 2; i++) {
      if (args[i].equals(idxName)) {
        try {
          idxVal = Float.parseFloat(args[i+1]);
        } catch (NumberFormatException e) {
          // Do Nothing.
        }
        // An unparsable value leaves idxVal at -1 and is treated like a parsed -1, so -1 is never
        // returned as a found value. For example, "-n abc" with range 0 to 10 throws, while an
        // args array without "-n" returns NO_VALUE.
        if (idxVal == NO_VALUE || idxVal < minVal || idxVal > maxVal) {
          throw new NumberFormatException("invalid " + idxName + " value, should be a float between " + minVal + " and " + maxVal);
        } else {
          return idxVal;
        }
      }
    }
    return NO_VALUE;
  }  
  
  
  /**
   * @param idxName parameter name as a java.lang.String object
   * @param minVal specifies the param range
   * @param maxVal specifies the param range  
   * @throws java.lang.NumberFormatException
   */
  public static int readIntParam(String args[], String idxName, int minVal, int maxVal) throws NumberFormatException {
    int idxVal = -1; 
    for (int i = 0; i <= args.length - 2; i++) {
      if (args[i].equals(idxName)) {
        try {
          idxVal = Integer.parseInt(args[i+1]);
        } catch (NumberFormatException e) {
          // Do Nothing.
        }
        // Same rule as the float reader: a bad number, -1 or an out-of-range value throws, and a
        // value in range returns.
        if (idxVal == NO_VALUE || idxVal < minVal || idxVal > maxVal) {
          throw new NumberFormatException( "invalid " + idxName + " value, should be an integer between " + minVal + " and " + maxVal );
        } else {
          return idxVal;
        }
      }
    }
    return NO_VALUE;
  }
  
  
  /**
   * Returns the value after the first matching name. It returns null when the name is absent or is
   * the last element.
   */
  public static String readStringParam(String args[], String idxName) {
    for (int i = 0; i <= args.length - 2; i++) {
      if (args[i].equals(idxName)) {
        return args[i+1];
      }
    }    
    return null;
  }
  
  
  public static ConfigurationReader getStandardConfigReader(String args[]) throws IOException {
    ConfigurationReader configReader = new ConfigurationReader();
    
    // Construct and add the cmd-line configSet
    ConfigurationSet cmdLineConfigSet = new ConfigurationSet(args);
    // The command-line set is added before any file set. With no config option, only the
    // command-line set is present.
    configReader.addConfigSet(cmdLineConfigSet);
    
    // Construct and add config file specified in the cmd-line if needed.
    String configFile = cmdLineConfigSet.getConfig("config");
    if (configFile != null) {
      ConfigurationSet fileConfigSet = new ConfigurationSet(new File(configFile));
      configReader.addConfigSet(fileConfigSet);
    }
    return configReader;
  }
}
