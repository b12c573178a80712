package hk.calvonor.csis.biosphere.config;

/**
 * This exception is thrown when the configuration is illegal
 * and inconsistent with the relevant configuration set.
 * 
 *
 */
public class IllegalConfigurationException extends RuntimeException {
  
  public IllegalConfigurationException() {
    super();
  }
  
  /**
   * ConfigurationReader builds its message as "invalid <name> value [<value>], should be a char in
   * {...}".
   */
  public IllegalConfigurationException(String message) {
    super(message);
  }
  
  public IllegalConfigurationException(Throwable cause) {
    super(cause);
  }
  
  public IllegalConfigurationException(String message, Throwable cause) {
    super(message, cause);
  }

}
