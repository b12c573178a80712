/*
 * Builds Axis client stubs for the ProcessorRegistry SOAP endpoint. The no-argument
 * getProcessorRegistry parses the fixed localhost address into a URL and delegates to the URL
 * overload. That overload wraps a ProcessorRegistrySoapBindingStub and stamps it with the current
 * WSDD service name, so a name change only reaches stubs built after it. The generic JAX-RPC
 * getPort methods build the same stub.
 */
package hk.calvonor.csis.biosphere.webservices.processor.axis;

import java.net.MalformedURLException;

import javax.xml.rpc.ServiceException;

import org.apache.axis.client.Service;

public class ProcessorRegistryServiceLocator extends Service implements ProcessorRegistryService {

	public ProcessorRegistryServiceLocator() {
	}

	// Use to get a proxy class for ProcessorRegistry
	private final String ProcessorRegistry_address = "http://localhost:8280/BiosphereServer/services/ProcessorRegistry";

	public String getProcessorRegistryAddress() {
		return ProcessorRegistry_address;
	}

	// The WSDD service name defaults to the port name.
	private String ProcessorRegistryWSDDServiceName = "ProcessorRegistry";

	public String getProcessorRegistryWSDDServiceName() {
		return ProcessorRegistryWSDDServiceName;
	}

	public void setProcessorRegistryWSDDServiceName(String name) {
		ProcessorRegistryWSDDServiceName = name;
	}

	public ProcessorRegistry getProcessorRegistry() throws ServiceException {
		java.net.URL endpoint;
		try {
			endpoint = new java.net.URL(ProcessorRegistry_address);
		} catch (MalformedURLException e) {
			throw new ServiceException(e);
		}
		return getProcessorRegistry(endpoint);
	}

	/**
	 * An AxisFault while building the stub yields null rather than an exception, so callers of
	 * this overload must check the result.
	 */
	public ProcessorRegistry getProcessorRegistry(java.net.URL portAddress) throws ServiceException {
		try {
			ProcessorRegistrySoapBindingStub _stub = new ProcessorRegistrySoapBindingStub(portAddress, this);
			_stub.setPortName(getProcessorRegistryWSDDServiceName());
			return _stub;
		} catch (org.apache.axis.AxisFault e) {
			return null;
		}
	}

	/**
	 * For the given interface, get the stub implementation. If this service has no port for the given interface, then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(Class serviceEndpointInterface) throws ServiceException {
		try {
			// The check passes for ProcessorRegistry or any subtype of it. A null argument makes
			// isAssignableFrom throw NullPointerException, which the Throwable catch wraps in a
			// ServiceException.
			if (hk.calvonor.csis.biosphere.webservices.processor.axis.ProcessorRegistry.class
					.isAssignableFrom(serviceEndpointInterface)) {
				hk.calvonor.csis.biosphere.webservices.processor.axis.ProcessorRegistrySoapBindingStub _stub = new hk.calvonor.csis.biosphere.webservices.processor.axis.ProcessorRegistrySoapBindingStub(
						new java.net.URL(ProcessorRegistry_address), this);
				_stub.setPortName(getProcessorRegistryWSDDServiceName());
				return _stub;
			}
		} catch (java.lang.Throwable t) {
			throw new ServiceException(t);
		}
		throw new ServiceException("There is no stub implementation for the interface:  "
				+ (serviceEndpointInterface == null ? "null" : serviceEndpointInterface.getName()));
	}

	/**
	 * For the given interface, get the stub implementation. If this service has no port for the given interface, then ServiceException is thrown.
	 */
	public java.rmi.Remote getPort(javax.xml.namespace.QName portName, Class serviceEndpointInterface)
			throws ServiceException {
		if (portName == null) {
			return getPort(serviceEndpointInterface);
		}
		String inputPortName = portName.getLocalPart();
		// Only the local part is compared, so a QName named ProcessorRegistry in any namespace
		// gets the default stub. Other names get the interface-matched stub relabelled with the
		// given QName.
		if ("ProcessorRegistry".equals(inputPortName)) {
			return getProcessorRegistry();
		} else {
			java.rmi.Remote _stub = getPort(serviceEndpointInterface);
			((org.apache.axis.client.Stub) _stub).setPortName(portName);
			return _stub;
		}
	}

	public javax.xml.namespace.QName getServiceName() {
		return new javax.xml.namespace.QName("urn:axis.processor.webservices.biosphere.csis.calvonor.hk",
				"ProcessorRegistryService");
	}

	private java.util.HashSet ports = null;

	/**
	 * The set is built on the first call and holds one unqualified QName; each call returns a new
	 * iterator over it.
	 */
	public java.util.Iterator getPorts() {
		if (ports == null) {
			ports = new java.util.HashSet();
			ports.add(new javax.xml.namespace.QName("ProcessorRegistry"));
		}
		return ports.iterator();
	}
}
