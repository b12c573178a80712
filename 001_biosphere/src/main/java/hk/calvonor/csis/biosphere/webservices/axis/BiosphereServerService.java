/*
 * Declares how a client gets a BiosphereServer proxy, either at the default endpoint address or at
 * a given URL.
 */
package hk.calvonor.csis.biosphere.webservices.axis;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface BiosphereServerService extends Service {
	public String getBiosphereServerAddress();

	public BiosphereServer getBiosphereServer() throws ServiceException;

	public BiosphereServer getBiosphereServer(java.net.URL portAddress) throws ServiceException;
}
