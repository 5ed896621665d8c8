/*
 * Hands each request to a new instance from newInstance and turns any exception from process into
 * a logged line and, when nothing has been sent yet, a 500 error.
 */
package ss.servlet;

import java.io.IOException;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** Each request runs on a fresh servlet, as request and response are per request. */
public abstract class ServletBase extends HttpServlet {
	private static final long serialVersionUID = 1L;
	protected HttpServletRequest request;
	protected HttpServletResponse response;

	public abstract ServletBase newInstance();

	protected abstract String process() throws Exception;

	protected void println(String s) {
		System.out.println(s);
	}

	@Override
	protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		ServletBase s = newInstance();
		s.request = req;
		s.response = resp;
		try {
			s.process();
		}
		catch (Exception e) {
			println("Request failed: " + req.getRequestURI() + ": " + e);
			// Once the response is committed the headers are out and sendError can no longer be
			// used.
			if (!resp.isCommitted()) {
				resp.sendError(HttpServletResponse.SC_INTERNAL_SERVER_ERROR, e.getMessage());
			}
		}
	}
}
