/*
 * Declares the operations a client can call on the clustering service, each able to throw
 * RemoteException: list the algorithms' metadata, submit a request, then poll for and fetch its
 * response by task ID, with or without a security token.
 */
package hk.calvonor.csis.biosphere.webservices.axis;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmMetaData;
import hk.calvonor.csis.biosphere.webservices.data.AsyncResponse;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesRequest;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesResponse;

import java.rmi.Remote;

public interface BiosphereServer extends Remote {
	public ClusteringAlgorithmMetaData[] getClusteringAlgorithmMetaDataArray() throws java.rmi.RemoteException;
	/**
	 * The returned ID is what the availability and response operations take as taskID.
	 */
	public long submitGeneClusteringRequest(WebServicesRequest webServicesRequest) throws java.rmi.RemoteException;
	public boolean isGeneClusteringResponseAvailable(long taskID) throws java.rmi.RemoteException;
	public boolean isGeneClusteringResponseAvailable(long taskID, String securityToken) throws java.rmi.RemoteException;
	public WebServicesResponse getGeneClusteringResponse(long taskID) throws java.rmi.RemoteException;
	public WebServicesResponse getGeneClusteringResponse(long taskID, String securityToken) throws java.rmi.RemoteException;
	public AsyncResponse submitRequest(WebServicesRequest webServicesRequest) throws java.rmi.RemoteException;
}
