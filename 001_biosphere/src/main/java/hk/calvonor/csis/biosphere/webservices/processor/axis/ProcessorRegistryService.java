/*
 * Client-side JAX-RPC service contract that hands out ProcessorRegistry stubs, either for the
 * configured endpoint address or for a URL the caller supplies.
 */
package hk.calvonor.csis.biosphere.webservices.processor.axis;

import javax.xml.rpc.Service;
import javax.xml.rpc.ServiceException;

public interface ProcessorRegistryService extends Service {
	public String getProcessorRegistryAddress();

	public ProcessorRegistry getProcessorRegistry() throws ServiceException;

	public ProcessorRegistry getProcessorRegistry(java.net.URL portAddress) throws ServiceException;
}
