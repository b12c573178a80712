package hk.calvonor.csis.biosphere.webservices.test.server;

import hk.calvonor.csis.biosphere.webservices.axis.BiosphereServer;
import hk.calvonor.csis.biosphere.webservices.axis.BiosphereServerService;
import hk.calvonor.csis.biosphere.webservices.axis.BiosphereServerServiceLocator;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesRequest;

import javax.xml.rpc.ServiceException;

/**
 * this class tests whether the biosphere can successfully take client's request.
 * the request is generated automatically.
 */
public class submitGeneClusteringRequestAxis {

	public submitGeneClusteringRequestAxis() {
	}

	public static void main(String[] args) {
		submitRequest();
	}

	public static void submitRequest() {
		try {
			BiosphereServerService biosphereService = new BiosphereServerServiceLocator();
			//this is the proxy which stands for the remote server.
			BiosphereServer biosphereServer = null;

			//create proxy on the client side
			biosphereServer = biosphereService.getBiosphereServer();
			// The request carries only the clustering flags and the parameter arrays. No data file
			// content is set.
			WebServicesRequest request = new WebServicesRequest();
			//need to set columnParams MANUALLY!!

			String[] colClusteringParams = {"sexy", "baby"};

			String[] rowClusteringParams = {"john", "doe"};

			// Row and column clustering are both switched on, so both parameter arrays must be
			// supplied.
			request.setClusterColumns(true);
			request.setClusterRows(true);
			//params for column clustering
			request.setColumnAlgorithmParameters(colClusteringParams);
			//params for row clustering
			request.setRowAlgorithmParameters(rowClusteringParams);
			//now get the response from the remote server
			long id = biosphereServer.submitGeneClusteringRequest(request);
			// The server returns this id for the submitted request. Failures are printed by the
			// handlers below.
			System.out.println("id - " + id);
		} catch (ServiceException se) {
			se.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
