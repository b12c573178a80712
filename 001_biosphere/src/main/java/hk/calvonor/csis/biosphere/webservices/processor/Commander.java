/*
 * Command-line client for a processor's admin socket: it asks for the current status, prints it,
 * then sends the kill-task command. Each request opens a TCP connection to hostname and port and
 * writes one command byte; for status it also reads one byte back and decodes it with
 * Status.fromInt. I/O errors are printed rather than thrown, and the finally block closes
 * whichever socket is open last.
 */
package hk.calvonor.csis.biosphere.webservices.processor;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;

public class Commander {
    protected String hostname;
    protected int port;
    protected String command;

    public void execute() {
        Socket socket = null;
        try {
            socket = new Socket(hostname, port);

            // The local address and port are printed only as diagnostics; Listener keeps the
            // connection only if this address belongs to its own machine or to the registry host.
            final InetAddress localAddress = socket.getLocalAddress();
            System.out.println(localAddress.getHostAddress());
            System.out.println(socket.getLocalPort());

            final OutputStream os = socket.getOutputStream();
            final InputStream is = socket.getInputStream();

            // report status
            os.write(5);
            // read returns -1 if the Listener closes without answering, and Status.fromInt then
            // throws a RuntimeException that the IOException handler does not catch.
            int status = is.read();

            System.out.println("status = " + Status.fromInt(status));

            // The Listener takes one command per connection, so the kill goes on a new one.
            socket.close();
            socket = new Socket(hostname, port);
            final OutputStream killStream = socket.getOutputStream();
            killStream.write(4);
            killStream.flush();

            killStream.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (socket != null) {
                try {
                    socket.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setHostname(String hostname) {
        this.hostname = hostname;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public static void main(String[] argv) throws IOException {
        Commander c = new Commander();
        // Defaults: this machine and the admin port of Processor.properties.
        c.setHostname(argv.length > 0 ? argv[0] : "localhost");
        c.setPort(Integer.parseInt(argv.length > 1 ? argv[1] : Config.getInstance().getProperty("admin.port")));
        c.execute();
    }
}
