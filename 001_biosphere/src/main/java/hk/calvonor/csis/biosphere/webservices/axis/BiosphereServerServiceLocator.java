/*
 * Builds client proxies for the service: a SOAP binding stub aimed at either the fixed default
 * address or a caller's URL, and given the configurable WSDD service name as its port name.
 */
package hk.calvonor.csis.biosphere.webservices.axis;

import java.net.MalformedURLException;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

public class BiosphereServerServiceLocator extends Service implements BiosphereServerService {

	public BiosphereServerServiceLocator() {
	}

	// Use to get a proxy class for BiosphereServer
	private final String BiosphereServer_address = "http://localhost:8280/BiosphereServer/services/BiosphereServer";

	public String getBiosphereServerAddress() {
		return BiosphereServer_address;
	}

	// The WSDD service name defaults to the port name.
	private String BiosphereServerWSDDServiceName = "BiosphereServer";

	public String getBiosphereServerWSDDServiceName() {
		return BiosphereServerWSDDServiceName;
	}

	public void setBiosphereServerWSDDServiceName(String name) {
		BiosphereServerWSDDServiceName = name;
	}

	public BiosphereServer getBiosphereServer() throws ServiceException {
		java.net.URL endpoint;
		try {
			endpoint = new java.net.URL(BiosphereServer_address);
		} catch (MalformedURLException e) {
			// A malformed default address reaches the caller as a ServiceException, not as a
			// MalformedURLException.
			throw new ServiceException(e);
		}
		return getBiosphereServer(endpoint);
	}

	public BiosphereServer getBiosphereServer(java.net.URL portAddress) throws ServiceException {
		try {
			BiosphereServerSoapBindingStub _stub = new BiosphereServerSoapBindingStub(portAddress, this);
			// The port name is read on each call, so a name set through
			// setBiosphereServerWSDDServiceName only affects stubs built afterwards.
			_stub.setPortName(getBiosphereServerWSDDServiceName());
			return _stub;
		} catch (org.apache.axis.AxisFault e) {
			return null;
		}
	}
}
