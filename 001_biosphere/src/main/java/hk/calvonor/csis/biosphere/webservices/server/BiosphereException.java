/*
 * Checked exception base type for the biosphere web services, offering the four standard Exception
 * constructor forms.
 */
package hk.calvonor.csis.biosphere.webservices.server;

public class BiosphereException extends Exception {
  public BiosphereException() {
    super();
  }
  public BiosphereException(String message) {
    super(message);
   }
   public BiosphereException(String message, Throwable t) {
    super(message,t);
   }
   public BiosphereException(Throwable t) {
    super(t);
   }

}
