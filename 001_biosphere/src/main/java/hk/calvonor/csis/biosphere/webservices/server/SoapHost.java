package hk.calvonor.csis.biosphere.webservices.server;

import org.apache.axis.transport.http.AxisServlet;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.ServletContextHandler;

/**
 * Hosts the BiosphereServer and ProcessorRegistry SOAP services in Jetty, at
 * http://localhost:PORT/BiosphereServer/services/&lt;Service&gt;, as deployed by the classpath's
 * BiosphereServer/WEB-INF/server-config.wsdd. The port is the first argument (default 8280).
 */
public class SoapHost {

  public static Server start(int port) throws Exception {
    Server server = new Server(port);
    ServletContextHandler context = new ServletContextHandler(server, "/BiosphereServer");
    context.setResourceBase(SoapHost.class.getResource("/BiosphereServer").toExternalForm());
    context.addServlet(AxisServlet.class, "/services/*");
    server.start();
    return server;
  }

  public static void main(String[] args) throws Exception {
    start(args.length > 0 ? Integer.parseInt(args[0]) : 8280).join();
  }
}
