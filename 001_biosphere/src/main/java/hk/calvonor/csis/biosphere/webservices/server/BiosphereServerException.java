/*
 * Server-side subtype of BiosphereException, used by BiosphereServerImpl.getInstance to wrap a
 * BufferException from buffer setup.
 */
package hk.calvonor.csis.biosphere.webservices.server;

public class BiosphereServerException extends BiosphereException {
  public BiosphereServerException(){
    super();
  }
  public BiosphereServerException(String message){
    super(message);
  }
  public BiosphereServerException(String message, Throwable t){
    super(message, t);
  }
  public BiosphereServerException(Throwable t){
    super(t);
  }
}
