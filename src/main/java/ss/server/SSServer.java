/*
 * Starts Jetty with one connector and WebAccess handling every path, prints the bound port and
 * returns the running server.
 */
package ss.server;

import java.util.UUID;

import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.servlet.ServletContextHandler;

import ss.servlet.WebAccess;

/** The program's HTTP server: WebAccess on the ss.port setting (0: any free port), ss.host (all). */
public class SSServer {
	/**
	 * A fresh random id each run, which the info page reports.
	 */
	public static final String uid = UUID.randomUUID().toString();

	public static Server start() throws Exception {
		Server server = new Server();
		ServerConnector c = new ServerConnector(server);
		c.setHost(System.getProperty("ss.host"));
		c.setPort(Integer.getInteger("ss.port", 8990));
		server.addConnector(c);
		ServletContextHandler h = new ServletContextHandler();
		h.addServlet(WebAccess.class, "/");
		server.setHandler(h);
		server.start();
		// getLocalPort gives the port actually bound, which differs from the setting when that is
		// 0.
		System.out.println("Serving on port " + c.getLocalPort());
		return server;
	}
}
