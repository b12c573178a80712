/*
 * Connects to the remote Biosphere server through the Axis service locator and prints, for each
 * clustering algorithm the server reports, its name and description and then each parameter's
 * name, type, mandatory flag and description. Control runs once through main: the locator yields a
 * client proxy, one remote call returns all metadata, and the nested loops only read that array.
 * Any failure is only printed as a stack trace.
 */
package hk.calvonor.csis.biosphere.webservices.test.server;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmMetaData;
import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmParamMetaData;
import hk.calvonor.csis.biosphere.webservices.axis.BiosphereServer;
import hk.calvonor.csis.biosphere.webservices.axis.BiosphereServerService;
import hk.calvonor.csis.biosphere.webservices.axis.BiosphereServerServiceLocator;

import java.rmi.RemoteException;

import javax.xml.rpc.ServiceException;

public class GetParamMetaDataListTestAxis {

	public GetParamMetaDataListTestAxis() {
	}

	/**
	 * this is just used to simply test whether the server is doing its job
	 */
	public static void main(String[] args) {
		try {
			BiosphereServerService biosphereService = new BiosphereServerServiceLocator();
			//this is the proxy which stands for the remote server.
			BiosphereServer biosphereServer = null;

			//create proxy on the client side
			biosphereServer = biosphereService.getBiosphereServer();

			// This is the single network call; everything after it works on the returned local
			// array.
			ClusteringAlgorithmMetaData[] rstArray = biosphereServer
					.getClusteringAlgorithmMetaDataArray();
			
			for (int i = 0; i < rstArray.length; i++) {
				ClusteringAlgorithmMetaData algoMetaData = rstArray[i];
				System.out.println("Algorithm name: " + algoMetaData.getAlgoName());
				System.out.println("Algorithm description: " +algoMetaData.getAlgoDesc());
				System.out.println("Algorithm parameters:");
				System.out.println();
				ClusteringAlgorithmParamMetaData[] paramArray = algoMetaData.getParamMetaDataArray();
				// Parameters are printed indented by a tab under their algorithm, with a blank
				// line after each parameter and another after each algorithm.
				for (int j = 0; j < paramArray.length; j++) {
					ClusteringAlgorithmParamMetaData paramMetaData = paramArray[j];
					System.out.println("\tParam name:" + paramMetaData.getName());
					System.out.println("\tParam type:" + paramMetaData.getType());
					System.out.println("\tMandatory: " + paramMetaData.isMandatory());
					System.out.println("\tDescription:" + paramMetaData.getDescription());
					System.out.println();
				}
				System.out.println();
			}
		} catch (ServiceException se) {
			se.printStackTrace();
		} catch (RemoteException e) {
			e.printStackTrace();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
