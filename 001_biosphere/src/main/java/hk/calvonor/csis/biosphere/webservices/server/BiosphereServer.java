/*
 * Contract for the clustering web service: listing the available algorithms, queuing a clustering
 * request under a numeric task id, and polling for and fetching its result. It also offers an
 * asynchronous submit that returns the id together with a token. The overloads taking a
 * securityToken gate the same lookups on the token stored with the task.
 */
package hk.calvonor.csis.biosphere.webservices.server;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmMetaData;
import hk.calvonor.csis.biosphere.webservices.data.AsyncResponse;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesRequest;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesResponse;

public interface BiosphereServer {
  public ClusteringAlgorithmMetaData[] getClusteringAlgorithmMetaDataArray() throws Exception ;
  public long submitGeneClusteringRequest(WebServicesRequest webServicesRequest) throws Exception;
  public boolean isGeneClusteringResponseAvailable(long taskID) throws Exception ;
  public boolean isGeneClusteringResponseAvailable(long taskID, String securityToken) throws Exception ;
  public WebServicesResponse getGeneClusteringResponse(long taskID) throws Exception ;
  public WebServicesResponse getGeneClusteringResponse(long taskID, String securityToken) throws Exception ;
  
  //asynchronous request handling
  public AsyncResponse submitRequest(WebServicesRequest webServicesRequest) throws Exception;
  
}
