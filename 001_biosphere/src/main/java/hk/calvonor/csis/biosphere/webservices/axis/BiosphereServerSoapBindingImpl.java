/*
 * Serves the service interface on the server side by passing each call, with its arguments
 * unchanged, to the singleton from BiosphereServerImpl.getInstance(). Any Exception, whether from
 * getting the singleton or from the call itself, is wrapped in a RemoteException whose message is
 * this class's name and whose cause is the original, so clients see a single exception type.
 */
package hk.calvonor.csis.biosphere.webservices.axis;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmMetaData;
import hk.calvonor.csis.biosphere.webservices.data.AsyncResponse;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesRequest;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesResponse;
import hk.calvonor.csis.biosphere.webservices.server.BiosphereServerImpl;

import java.rmi.RemoteException;

/** The BiosphereServer SOAP service: each operation is passed to the BiosphereServerImpl singleton. */
public class BiosphereServerSoapBindingImpl implements BiosphereServer {
	public ClusteringAlgorithmMetaData[] getClusteringAlgorithmMetaDataArray() throws RemoteException {
		try {
			// The singleton is looked up again on every request, so no reference to it is kept in
			// this class.
			return BiosphereServerImpl.getInstance().getClusteringAlgorithmMetaDataArray();
		} catch (Exception e) {
			throw new RemoteException("BiosphereServerSoapBindingImpl", e);
		}
	}

	public long submitGeneClusteringRequest(WebServicesRequest webServicesRequest) throws RemoteException {
		try {
			return BiosphereServerImpl.getInstance().submitGeneClusteringRequest(webServicesRequest);
		} catch (Exception e) {
			throw new RemoteException("BiosphereServerSoapBindingImpl", e);
		}
	}

	public boolean isGeneClusteringResponseAvailable(long taskID) throws RemoteException {
		try {
			return BiosphereServerImpl.getInstance().isGeneClusteringResponseAvailable(taskID);
		} catch (Exception e) {
			throw new RemoteException("BiosphereServerSoapBindingImpl", e);
		}
	}

	public boolean isGeneClusteringResponseAvailable(long taskID, String securityToken) throws RemoteException {
		try {
			// The token is handed on as it is to the matching two-argument overload; this class
			// makes no check of its own on it.
			return BiosphereServerImpl.getInstance().isGeneClusteringResponseAvailable(taskID, securityToken);
		} catch (Exception e) {
			throw new RemoteException("BiosphereServerSoapBindingImpl", e);
		}
	}

	public WebServicesResponse getGeneClusteringResponse(long taskID) throws RemoteException {
		try {
			return BiosphereServerImpl.getInstance().getGeneClusteringResponse(taskID);
		} catch (Exception e) {
			throw new RemoteException("BiosphereServerSoapBindingImpl", e);
		}
	}

	public WebServicesResponse getGeneClusteringResponse(long taskID, String securityToken) throws RemoteException {
		try {
			return BiosphereServerImpl.getInstance().getGeneClusteringResponse(taskID, securityToken);
		} catch (Exception e) {
			throw new RemoteException("BiosphereServerSoapBindingImpl", e);
		}
	}

	public AsyncResponse submitRequest(WebServicesRequest webServicesRequest) throws RemoteException {
		try {
			// Unlike submitGeneClusteringRequest, which hands back only a task ID, this returns
			// whatever AsyncResponse the singleton builds.
			return BiosphereServerImpl.getInstance().submitRequest(webServicesRequest);
		} catch (Exception e) {
			throw new RemoteException("BiosphereServerSoapBindingImpl", e);
		}
	}
}
