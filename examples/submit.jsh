// Submits examples/genes.treeview.txt to the BiosphereServer service, clustering its genes (rows)
// and samples (columns) with CAST, waits for a Processor to finish and prints the clusters.
import hk.calvonor.csis.biosphere.webservices.axis.*;
import hk.calvonor.csis.biosphere.webservices.data.*;
import java.nio.file.*;

BiosphereServer server = new BiosphereServerServiceLocator().getBiosphereServer();
WebServicesRequest request = new WebServicesRequest();
request.setAlgorithmName("CAST");
request.setFileContent(Files.readAllBytes(Paths.get("examples/genes.treeview.txt")));
request.setOriginalFileSize(request.getFileContent().length);
request.setClusterRows(true);
request.setRowAlgorithmParameters(new String[] { "t=0.5", "tcr=1" });
request.setClusterColumns(true);
request.setColumnAlgorithmParameters(new String[] { "t=0.5", "tcr=1" });
long id = server.submitGeneClusteringRequest(request);
System.out.println("task " + id);
while (!server.isGeneClusteringResponseAvailable(id)) Thread.sleep(1000);
WebServicesResponse response = server.getGeneClusteringResponse(id);
System.out.println("exception: " + response.getException());
System.out.println("gene clusters: " + Arrays.deepToString(response.getRowClusterResult().getClusterMembers()));
System.out.println("sample clusters: " + Arrays.deepToString(response.getColumnClusterResult().getClusterMembers()));
/exit
