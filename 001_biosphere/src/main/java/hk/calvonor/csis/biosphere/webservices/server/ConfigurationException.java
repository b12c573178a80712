/*
 * Package-private checked error that ConfigurationSet raises for an undefined key.
 */
package hk.calvonor.csis.biosphere.webservices.server;

class ConfigurationException extends Exception {
  
  ConfigurationException(String message) {    
    super(message);
  }
  
}
