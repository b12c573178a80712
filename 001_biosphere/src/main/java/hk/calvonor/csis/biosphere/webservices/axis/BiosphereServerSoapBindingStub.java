/*
 * Client side of the service: each interface method packs its arguments into an Object array and
 * calls invoke. That creates a fresh Axis Call on the service, points it at the cached endpoint,
 * names the operation, registers the bean mappings, sends it and converts the reply to the
 * expected class. Only the endpoint and service set by the constructor are shared between calls.
 */
package hk.calvonor.csis.biosphere.webservices.axis;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmMetaData;
import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmParamMetaData;
import hk.calvonor.csis.biosphere.webservices.data.AsyncResponse;
import hk.calvonor.csis.biosphere.webservices.data.SimpleClusteringResult;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesRequest;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesResponse;

import java.rmi.RemoteException;

import javax.xml.namespace.QName;
import javax.xml.rpc.ServiceException;

import org.apache.axis.AxisFault;
import org.apache.axis.client.Call;
import org.apache.axis.encoding.ser.BeanDeserializerFactory;
import org.apache.axis.encoding.ser.BeanSerializerFactory;
import org.apache.axis.utils.JavaUtils;

/**
 * Client proxy of the BiosphereServer service: each method is one SOAP call to the endpoint the
 * locator gives, with the bean mappings of the service's deployment.
 */
public class BiosphereServerSoapBindingStub extends org.apache.axis.client.Stub implements BiosphereServer {

	/**
	 * Namespace of every operation name and every bean type name; the server has to use the same
	 * one for operations and beans to match.
	 */
	static final String NAMESPACE = "urn:axis.webservices.biosphere.csis.calvonor.hk";

	static final Class[] BEANS = { WebServicesRequest.class, WebServicesResponse.class, AsyncResponse.class,
			SimpleClusteringResult.class, ClusteringAlgorithmMetaData.class, ClusteringAlgorithmParamMetaData.class };

	public BiosphereServerSoapBindingStub(java.net.URL endpointURL, javax.xml.rpc.Service service) throws AxisFault {
		// The service is cast to the Axis client Service, so passing any other
		// javax.xml.rpc.Service implementation fails with ClassCastException.
		super.service = (org.apache.axis.client.Service) service;
		super.cachedEndpoint = endpointURL;
	}

	private Object invoke(String operation, Class returnClass, Object[] args) throws RemoteException {
		Call call;
		try {
			call = (Call) service.createCall();
		} catch (ServiceException e) {
			// AxisFault is a RemoteException, so this failure fits the single exception type that
			// invoke declares.
			throw new AxisFault("Failure trying to get the Call object", e);
		}
		call.setTargetEndpointAddress(cachedEndpoint);
		call.setOperationName(new QName(NAMESPACE, operation));
		for (int i = 0; i < BEANS.length; i++) {
			// Type name is the simple class name, cut after the last dot:
			// hk...data.WebServicesRequest maps to WebServicesRequest in the namespace.
			QName qname = new QName(NAMESPACE, BEANS[i].getName().substring(BEANS[i].getName().lastIndexOf('.') + 1));
			call.registerTypeMapping(BEANS[i], qname, new BeanSerializerFactory(BEANS[i], qname),
					new BeanDeserializerFactory(BEANS[i], qname));
		}
		// JavaUtils.convert shapes the raw reply as returnClass, for example a typed
		// ClusteringAlgorithmMetaData array, so the callers' casts hold.
		return JavaUtils.convert(call.invoke(args), returnClass);
	}

	public ClusteringAlgorithmMetaData[] getClusteringAlgorithmMetaDataArray() throws RemoteException {
		return (ClusteringAlgorithmMetaData[]) invoke("getClusteringAlgorithmMetaDataArray",
				ClusteringAlgorithmMetaData[].class, new Object[0]);
	}

	public long submitGeneClusteringRequest(WebServicesRequest webServicesRequest) throws RemoteException {
		return ((Long) invoke("submitGeneClusteringRequest", Long.class, new Object[] { webServicesRequest }))
				.longValue();
	}

	public boolean isGeneClusteringResponseAvailable(long taskID) throws RemoteException {
		// Call.invoke takes Objects, so taskID is boxed as a Long and the Boolean reply is
		// unboxed.
		return ((Boolean) invoke("isGeneClusteringResponseAvailable", Boolean.class,
				new Object[] { new Long(taskID) })).booleanValue();
	}

	public boolean isGeneClusteringResponseAvailable(long taskID, String securityToken) throws RemoteException {
		return ((Boolean) invoke("isGeneClusteringResponseAvailable", Boolean.class,
				new Object[] { new Long(taskID), securityToken })).booleanValue();
	}

	public WebServicesResponse getGeneClusteringResponse(long taskID) throws RemoteException {
		return (WebServicesResponse) invoke("getGeneClusteringResponse", WebServicesResponse.class,
				new Object[] { new Long(taskID) });
	}

	public WebServicesResponse getGeneClusteringResponse(long taskID, String securityToken) throws RemoteException {
		return (WebServicesResponse) invoke("getGeneClusteringResponse", WebServicesResponse.class,
				new Object[] { new Long(taskID), securityToken });
	}

	public AsyncResponse submitRequest(WebServicesRequest webServicesRequest) throws RemoteException {
		return (AsyncResponse) invoke("submitRequest", AsyncResponse.class, new Object[] { webServicesRequest });
	}
}
