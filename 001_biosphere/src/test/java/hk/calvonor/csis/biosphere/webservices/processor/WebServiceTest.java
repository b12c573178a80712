/*
 * Runs the whole clustering service inside the test JVM and drives it through its SOAP clients.
 * startService must run first: it creates the database schema, starts a GreenMail SMTP server, the
 * SOAP host and a Processor thread, then waits for that Processor to register. Requests are built
 * from a fixed twelve-gene table; awaitResponse polls until a task finishes and clusters puts the
 * result in sorted order for comparison. All tests share the one Processor, the database and the
 * captured mail, so tasks and rows made by one test remain visible to the others.
 */
package hk.calvonor.csis.biosphere.webservices.processor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import hk.calvonor.csis.biosphere.TestFiles;
import hk.calvonor.csis.biosphere.persistence.CompletedTaskManager;
import hk.calvonor.csis.biosphere.persistence.ProcessorManager;
import hk.calvonor.csis.biosphere.persistence.TaskManager;
import hk.calvonor.csis.biosphere.webservices.axis.BiosphereServer;
import hk.calvonor.csis.biosphere.webservices.axis.BiosphereServerServiceLocator;
import hk.calvonor.csis.biosphere.webservices.buffer.TaskStatus;
import hk.calvonor.csis.biosphere.webservices.data.AsyncResponse;
import hk.calvonor.csis.biosphere.webservices.data.SimpleClusteringResult;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesRequest;
import hk.calvonor.csis.biosphere.webservices.data.WebServicesResponse;
import hk.calvonor.csis.biosphere.webservices.processor.axis.ProcessorRegistry;
import hk.calvonor.csis.biosphere.webservices.processor.axis.ProcessorRegistryServiceLocator;
import hk.calvonor.csis.biosphere.webservices.server.SoapHost;

import java.rmi.RemoteException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import jakarta.mail.internet.MimeMessage;

import net.sf.hibernate.cfg.Configuration;
import net.sf.hibernate.tool.hbm2ddl.SchemaExport;

import org.junit.BeforeClass;
import org.junit.Test;

import com.icegreen.greenmail.util.GreenMail;
import com.icegreen.greenmail.util.ServerSetup;

/**
 * The clustering service as a whole: the schema in PostgreSQL, the SOAP services in SoapHost, a
 * Processor polling the queue, an SMTP server receiving its mail.
 */
public class WebServiceTest {

    static GreenMail mail;
    static BiosphereServer server;
    static ProcessorRegistry registry;

    @BeforeClass
    public static void startService() throws Exception {
        // Exports the mapped schema to the configured database without printing the script.
        new SchemaExport(new Configuration().configure()).create(false, true);
        mail = new GreenMail(new ServerSetup(3025, null, "smtp"));
        mail.start();
        // Points mail.smtp.port at the port GreenMail listens on.
        System.setProperty("mail.smtp.port", "3025");
        SoapHost.start(8280);
        Thread processor = new Thread() {
            public void run() {
                Processor.main(new String[0]);
            }
        };
        // As a daemon thread, the Processor does not keep the JVM alive once the tests end.
        processor.setDaemon(true);
        processor.start();
        server = new BiosphereServerServiceLocator().getBiosphereServer();
        registry = new ProcessorRegistryServiceLocator().getProcessorRegistry();
        // Waits up to 100 × 200 ms = 20 s for a Processor row; it does not fail on timeout,
        // ownProcessor does later.
        for (int i = 0; i < 100 && processors().getAll().isEmpty(); i++) {
            Thread.sleep(200);
        }
    }

    static ProcessorManager processors() throws Exception {
        return (ProcessorManager) ProcessorManager.getInstance();
    }

    static TaskManager tasks() throws Exception {
        return (TaskManager) TaskManager.getInstance();
    }

    /** The Processor row of the Processor this test runs. */
    static hk.calvonor.csis.biosphere.webservices.processor.registry.Processor ownProcessor() throws Exception {
        for (Object o : processors().getAll()) {
            hk.calvonor.csis.biosphere.webservices.processor.registry.Processor p =
                    (hk.calvonor.csis.biosphere.webservices.processor.registry.Processor) o;
            // Port 9587 tells this test's Processor apart from rows that registry tests add.
            if (p.getPort() == 9587) {
                return p;
            }
        }
        throw new AssertionError("the Processor did not register");
    }

    /** Twelve genes over six samples: genes 0-5 high in samples 0-2, genes 6-11 in samples 3-5. */
    static byte[] treeView() {
        StringBuilder sb = new StringBuilder("GID\tNAME\tGWEIGHT\ts0\ts1\ts2\ts3\ts4\ts5\n");
        for (int g = 0; g < 12; g++) {
            sb.append("G").append(g).append("\tgene ").append(g).append("\t1");
            for (int s = 0; s < 6; s++) {
                boolean high = (g < 6) == (s < 3);
                // High cells are 3 plus an offset of 0 to 0.4, low cells -3 plus the same: gene 6,
                // sample 0 gives -3 + (42 % 5)/10 = -2.8.
                sb.append('\t').append((high ? 3 : -3) + ((g * 7 + s * 3) % 5) / 10f);
            }
            sb.append('\n');
        }
        return sb.toString().getBytes();
    }

    static WebServicesRequest request(String algorithm, String[] rowParams, String[] columnParams) {
        WebServicesRequest request = new WebServicesRequest();
        request.setAlgorithmName(algorithm);
        request.setFileContent(treeView());
        request.setOriginalFileSize(request.getFileContent().length);
        // A null parameter array turns that direction off, so passing both null requests no
        // clustering mode.
        request.setClusterRows(rowParams != null);
        request.setRowAlgorithmParameters(rowParams);
        request.setClusterColumns(columnParams != null);
        request.setColumnAlgorithmParameters(columnParams);
        return request;
    }

    static void awaitResponse(long id) throws Exception {
        // Polls up to 300 × 200 ms = 60 s; a task still unfinished then shows up as a failure in
        // the call that follows.
        for (int i = 0; i < 300 && !server.isGeneClusteringResponseAvailable(id); i++) {
            Thread.sleep(200);
        }
    }

    static List<List<Integer>> clusters(SimpleClusteringResult result) {
        List<List<Integer>> clusters = new ArrayList<List<Integer>>();
        for (int[] members : result.getClusterMembers()) {
            List<Integer> c = new ArrayList<Integer>();
            for (int m : members) {
                c.add(m);
            }
            java.util.Collections.sort(c);
            clusters.add(c);
        }
        // Members are sorted within each cluster and clusters by first member, so the comparison
        // ignores the order the service returns; an empty cluster would fail at get(0).
        clusters.sort((a, b) -> a.get(0) - b.get(0));
        return clusters;
    }

    @Test
    public void clustersRowsAndColumnsOfASubmittedFile() throws Exception {
        // CAST with t=0.5 over both rows and columns, with an address so completion mail is sent.
        WebServicesRequest request = request("CAST", new String[] { "t=0.5", "tcr=1" }, new String[] { "t=0.5", "tcr=1" });
        request.setClientEmail("user@example.org");
        long id = server.submitGeneClusteringRequest(request);
        awaitResponse(id);
        WebServicesResponse response = server.getGeneClusteringResponse(id);
        assertNull(response.getException());
        // The six genes high in samples 0-2 form one row cluster, the other six the second.
        assertEquals(Arrays.asList(Arrays.asList(0, 1, 2, 3, 4, 5), Arrays.asList(6, 7, 8, 9, 10, 11)),
                clusters(response.getRowClusterResult()));
        assertEquals(Arrays.asList(Arrays.asList(0, 1, 2), Arrays.asList(3, 4, 5)),
                clusters(response.getColumnClusterResult()));
        assertEquals(TaskStatus.COMPLETED, tasks().get(id).getStatus());

        assertTrue(mail.waitForIncomingEmail(10000, 1));
        MimeMessage message = mail.getReceivedMessages()[0];
        assertEquals("user@example.org", message.getAllRecipients()[0].toString());
        assertEquals("Task " + id + " is completed", message.getSubject());
        // The body must carry the query for fetching this task's response.
        assertTrue(com.icegreen.greenmail.util.GreenMailUtil.getBody(message).contains("getGeneClusteringResponse&in0=" + id));
    }

    @Test
    public void missingAlgorithmParameterComesBackAsError() throws Exception {
        // PROCLUS is given k and l but not A, so the task fails inside the Processor.
        AsyncResponse submitted = server.submitRequest(request("PROCLUS", new String[] { "k=2", "l=2" }, null));
        awaitResponse(submitted.getTaskId());
        WebServicesResponse response = server.getGeneClusteringResponse(submitted.getTaskId(), submitted.getSecurityToken());
        assertNotNull(response.getException());
        assertTrue(Arrays.toString(response.getExceptionMessages()),
                Arrays.toString(response.getExceptionMessages()).contains("The mandatory configuration [A] is missing."));
        assertEquals(TaskStatus.ERROR, tasks().get(submitted.getTaskId()).getStatus());
        // A wrong security token yields no response and reports nothing available.
        assertNull(server.getGeneClusteringResponse(submitted.getTaskId(), "not the token"));
        assertFalse(server.isGeneClusteringResponseAvailable(submitted.getTaskId(), "not the token"));
    }

    @Test
    public void requestWithoutAlgorithmIsRefused() throws Exception {
        try {
            server.submitGeneClusteringRequest(request(null, new String[] { "k=2" }, null));
            fail("no algorithm named");
        } catch (RemoteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("does not contain a valid algorithmName"));
        }
        try {
            server.submitGeneClusteringRequest(request("CAST", null, null));
            fail("neither rows nor columns");
        } catch (RemoteException expected) {
            assertTrue(expected.getMessage(), expected.getMessage().contains("does not specific any clustering mode"));
        }
    }

    @Test
    public void registryRegistersUpdatesAndUnregisters() throws Exception {
        long id = registry.register("127.0.0.1", 1);
        // Registering the same host and port twice returns the same id.
        assertEquals(id, registry.register("127.0.0.1", 1));
        registry.update(id, Status.RUNNING.toInt(), 77);
        hk.calvonor.csis.biosphere.webservices.processor.registry.Processor row = (hk.calvonor.csis.biosphere.webservices.processor.registry.Processor) processors().get(
                "from Processor as proc where proc.id = " + id).get(0);
        assertEquals(Status.RUNNING, row.getStatus());
        assertEquals(77, row.getTaskId());
        // Updating without a task id leaves -999 as the row's task id.
        registry.update(id, Status.SUSPENDED.toInt());
        row = (hk.calvonor.csis.biosphere.webservices.processor.registry.Processor) processors().get(
                "from Processor as proc where proc.id = " + id).get(0);
        assertEquals(Status.SUSPENDED, row.getStatus());
        assertEquals(-999, row.getTaskId());
        registry.unregister(id);
        assertTrue(processors().get("from Processor as proc where proc.id = " + id).isEmpty());
    }

    /** What the program prints while the action runs, the Processor's threads included. */
    static String printed(Runnable action) throws Exception {
        java.io.PrintStream out = System.out;
        java.io.ByteArrayOutputStream buf = new java.io.ByteArrayOutputStream();
        // System.out is global, so prints from any thread while the action runs are captured too;
        // autoflush keeps each line in the buffer.
        System.setOut(new java.io.PrintStream(buf, true));
        try {
            action.run();
            // The 500 ms pause gives the Processor's threads time to print before output is
            // restored.
            Thread.sleep(500);
        } finally {
            System.setOut(out);
        }
        return buf.toString();
    }

    @Test
    public void commanderAsksStatusThenKills() throws Exception {
        String out = printed(() -> {
            try {
                Commander.main(new String[0]);
            } catch (java.io.IOException e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(out, out.contains("status = READY"));
        assertTrue(out, out.contains("Processor.killCurrentTask"));
    }

    @Test
    public void processorManagerSuspendsAndResumes() throws Exception {
        long id = ownProcessor().getId();
        // The Processor reacts to the command on its own, so the status is read after a second's
        // wait.
        processors().update(id, Command.SUSPEND);
        Thread.sleep(1000);
        assertEquals(Status.SUSPENDED, ownProcessor().getStatus());
        processors().update(id, Command.RESUME);
        Thread.sleep(1000);
        assertEquals(Status.READY, ownProcessor().getStatus());
    }

    @Test
    public void adminCallsListChangeAndDelete() throws Exception {
        long done = server.submitGeneClusteringRequest(request("CAST", new String[] { "t=0.5", "tcr=1" }, null));
        awaitResponse(done);
        TaskManager tasks = tasks();
        CompletedTaskManager completed = (CompletedTaskManager) CompletedTaskManager.getInstance();
        hk.calvonor.csis.biosphere.web.admin.CompletedTaskManager webCompleted =
                (hk.calvonor.csis.biosphere.web.admin.CompletedTaskManager) hk.calvonor.csis.biosphere.web.admin.CompletedTaskManager.getInstance();
        assertTrue(tasks.getAll().size() >= 1);
        assertEquals(TaskStatus.COMPLETED, tasks.get(done).getStatus());
        tasks.update(done, TaskStatus.CANCELED);
        assertEquals(TaskStatus.CANCELED, tasks.get(done).getStatus());
        // Cancelling the task leaves its completed-task record in place.
        assertEquals(done, completed.get(done).getTask().getId().longValue());
        assertEquals(2, webCompleted.get(done).getRowClusterResult().getClusterMembers().length);
        int before = completed.getAll().size();
        assertEquals(before, webCompleted.getAll().size());
        // Deleting through the web admin manager shrinks the persistence manager's count too, so
        // both read the same records.
        webCompleted.delete(done);
        assertEquals(before - 1, completed.getAll().size());
        tasks.delete(done);
        for (Object o : tasks.getAll()) {
            assertTrue(((hk.calvonor.csis.biosphere.webservices.buffer.Task) o).getId().longValue() != done);
        }

        // kill reaches the Processors working on the task
        registry.update(ownProcessor().getId(), Status.RUNNING.toInt(), 4242);
        String out = printed(() -> {
            try {
                tasks.kill(4242);
            } catch (Exception e) {
                throw new RuntimeException(e);
            }
        });
        assertTrue(out, out.contains("Processor.killCurrentTask"));
        assertEquals(Status.READY, ownProcessor().getStatus());
    }
}
