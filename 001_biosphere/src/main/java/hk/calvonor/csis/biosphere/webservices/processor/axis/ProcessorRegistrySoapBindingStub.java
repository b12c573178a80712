/*
 * Turns each ProcessorRegistry method into one SOAP call. The constructor stores the endpoint URL
 * and the Axis service. Each method boxes its arguments and hands them to invoke, which builds a
 * new Call on that service for the named operation in the registry's namespace.
 */
package hk.calvonor.csis.biosphere.webservices.processor.axis;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;

/**
 * Client proxy of the ProcessorRegistry service: each method is one SOAP call to the endpoint the
 * locator gives.
 */
public class ProcessorRegistrySoapBindingStub extends org.apache.axis.client.Stub implements ProcessorRegistry {

	public ProcessorRegistrySoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		super.service = (org.apache.axis.client.Service) service;
		super.cachedEndpoint = endpointURL;
	}

	/**
	 * A fresh Call is created for every request, so calls share only the stored endpoint and
	 * service. A ServiceException from createCall is rethrown as an AxisFault, which is a
	 * RemoteException, so callers see one exception type.
	 */
	private Object invoke(String operation, Object[] args) throws RemoteException {
		Call call;
		try {
			call = (Call) service.createCall();
		} catch (ServiceException e) {
			throw new AxisFault("Failure trying to get the Call object", e);
		}
		call.setTargetEndpointAddress(cachedEndpoint);
		call.setOperationName(new QName("urn:axis.processor.webservices.biosphere.csis.calvonor.hk", operation));
		return call.invoke(args);
	}

	public long register(java.lang.String ipAddr, int port) throws java.rmi.RemoteException {
		// The reply is cast to Long and unboxed, so the service must answer register with a long
		// value.
		return ((Long) invoke("register", new Object[] { ipAddr, new Integer(port) })).longValue();
	}

	public void update(long id, int status) throws java.rmi.RemoteException {
		invoke("update", new Object[] { new Long(id), new Integer(status) });
	}

	/**
	 * Both update overloads send the same operation name, and only the number of arguments (two or
	 * three) tells them apart in the request.
	 */
	public void update(long id, int status, long taskId) throws java.rmi.RemoteException {
		invoke("update", new Object[] { new Long(id), new Integer(status), new Long(taskId) });
	}

	public void unregister(long id) throws java.rmi.RemoteException {
		invoke("unregister", new Object[] { new Long(id) });
	}
}
