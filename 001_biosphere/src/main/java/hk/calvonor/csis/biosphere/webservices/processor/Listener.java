/*
 * Admin-socket server thread for a Processor: it accepts connections one at a time, reads one
 * command byte from each and acts on the Processor it was built with. Connections are handled
 * inline on this thread, so a slow client delays the next. Kill, exit, suspend and resume go to
 * Processor methods; status is answered with one byte.
 */
package hk.calvonor.csis.biosphere.webservices.processor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URL;
import java.util.Arrays;
import java.util.List;

final class Listener extends Thread {
    private Processor ProcessorNode;
    ServerSocket serverSocket;
    // Commands are taken only from this machine and from the host of the ProcessorRegistry, whose
    // server sends them; a connection from anywhere else is closed unread.
    private final List<InetAddress> registryHosts;

    /**
     * The allowed registry addresses are resolved once here from the host part of the
     * processor.registry.endpoint URL, so a later DNS change is not seen until restart. The
     * ServerSocket binds the port on every local address; a port already in use makes the
     * constructor throw.
     */
    public Listener(final Processor ProcessorNode, final int port) throws IOException {
        super();
        this.ProcessorNode = ProcessorNode;
        registryHosts = Arrays.asList(InetAddress.getAllByName(
                new URL(ProcessorNode.config.getProperty("processor.registry.endpoint")).getHost()));
        serverSocket = new ServerSocket(port);
    }

    public final void run() {
        for (; ;) {
            // infinite loop so serverSocket.accept() either blocks or executes
            try {
                final Socket socket = serverSocket.accept();
                handleCommands(socket);
            } catch (final IOException ioEx) {
                ioEx.printStackTrace();
            }
        }
    }

    void handleCommands(final Socket s) throws IOException {
        try {
        // getByInetAddress returns non-null only when the peer address belongs to one of this
        // machine's interfaces, which is what admits local callers.
        if (NetworkInterface.getByInetAddress(s.getInetAddress()) == null && !registryHosts.contains(s.getInetAddress())) {
            return;
        }
        InputStream is = s.getInputStream();
        OutputStream os = s.getOutputStream();
        // Only the first byte counts; -1 at end of stream or an unknown code matches no case, and
        // the socket is just closed.
        int command = is.read();
        switch (command) {
            case Command.KILL_CURRENT_TASK:
                System.out.println("killing myself");
                ProcessorNode.killCurrentTask();
                break;
            case Command.EXIT:
                ProcessorNode.exit();
                break;
            case Command.REPORT_STATUS:
                reportStatus(os);
                break;
            case Command.SUSPEND:
                ProcessorNode.changeStatus(Command.SUSPEND);
                break;
            case Command.RESUME:
                ProcessorNode.changeStatus(Command.RESUME);
                break;
        }
        } finally {
            s.close();
        }
    }

    void reportStatus(OutputStream os) throws IOException {
        // A status code of 0 to 3 fits in the single byte write sends; closing the stream also
        // closes the socket.
        os.write(ProcessorNode.status.toInt());
        os.close();
    }

    void releaseSocket() throws IOException {
        serverSocket.close();
    }
}
