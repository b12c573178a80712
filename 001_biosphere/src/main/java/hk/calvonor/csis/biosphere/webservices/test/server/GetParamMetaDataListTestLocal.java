/*
 * Prints the same algorithm and parameter metadata listing as the Axis test, but calls the server
 * implementation's singleton directly in the same JVM, so no web service or proxy sits between.
 * Control runs once through main, and any exception is caught and printed as a stack trace.
 */
package hk.calvonor.csis.biosphere.webservices.test.server;

import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmMetaData;
import hk.calvonor.csis.biosphere.algorithm.ClusteringAlgorithmParamMetaData;
import hk.calvonor.csis.biosphere.webservices.server.BiosphereServerImpl;

public class GetParamMetaDataListTestLocal {

	public GetParamMetaDataListTestLocal() {
	}

	/**
	 * this is just used to simply test whether the server is doing its job
	 */
	public static void main(String[] args) {
		try {
			
			//get the local server instance
			BiosphereServerImpl biosphereServer = BiosphereServerImpl.getInstance();

			// The metadata is read straight from the in-process server object, with no network
			// call.
			ClusteringAlgorithmMetaData[] rstArray = biosphereServer
					.getClusteringAlgorithmMetaDataArray();
		
			for (int i = 0; i < rstArray.length; i++) {
				ClusteringAlgorithmMetaData algoMetaData = rstArray[i];
				System.out.println("Algorithm name: " + algoMetaData.getAlgoName());
				System.out.println("Algorithm description: " +algoMetaData.getAlgoDesc());
				System.out.println("Algorithm parameters:");
				System.out.println();
				ClusteringAlgorithmParamMetaData[] paramArray = algoMetaData.getParamMetaDataArray();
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
		}catch (Exception ex) {
			ex.printStackTrace();
		}
	}
}
