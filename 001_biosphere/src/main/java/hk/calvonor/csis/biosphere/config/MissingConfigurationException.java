package hk.calvonor.csis.biosphere.config;

/**
 * This exception is thrown when the supplied configurations are not enough
 * for the execution, usually this exception is thrown while a program 
 * tries to reckon the value of a mandatory configuration but it is never
 * fed in the ConfigurationReader
 * 
 *
 */
public class MissingConfigurationException extends RuntimeException {

  public MissingConfigurationException() {
    super();
  }
  
  /**
   * The exception is unchecked, so callers of getStringConfig(name, true) need not declare it. The
   * message names the missing configuration in brackets.
   */
  public MissingConfigurationException(String message) {
    super(message);
  }
  
  public MissingConfigurationException(Throwable cause) {
    super(cause);
  }
  
  public MissingConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }
}
