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
            hostname = "203.0.113.10";
            port = 9587;

            socket = new Socket(hostname, port);

            final InetAddress localAddress = socket.getLocalAddress();
            System.out.println(localAddress.getHostAddress());
            System.out.println(socket.getLocalPort());

            final OutputStream os = socket.getOutputStream();
            final InputStream is = socket.getInputStream();

            // report status
            os.write(5);
            int status = is.read();

            System.out.println("status = " + Status.fromInt(status));

            os.write(4);
            os.flush();

            os.close();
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

    public static void main(String[] argv) {
        Commander c = new Commander();
        c.execute();
    }
}
