package edu.cmu.pact.tutorshop.util;

import java.util.Enumeration;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * Request and response helpers for the servlets.
 */
public class Util {

	/** Static methods only, so no instances. */
	private Util() { }

	/**
	 * List the request's parameters for the log, e.g. {cmd=[done], student_problem_id=[3]}.
	 * @param req servlet request
	 * @return the parameters as text
	 */
	public static String dumpParameters(HttpServletRequest req) {
		StringBuffer sb = new StringBuffer("{");
		Enumeration names = req.getParameterNames();
		while (names.hasMoreElements()) {
			String name = (String) names.nextElement();
			sb.append(name).append("=[");
			sb.append(String.join(",", req.getParameterValues(name)));
			sb.append("]");
			if (names.hasMoreElements())
				sb.append(", ");
		}
		return sb.append("}").toString();
	}

	/**
	 * Set the headers of a page that must not be cached.
	 * @param resp servlet response
	 */
	public static void setResponseHeader(HttpServletResponse resp) {
		resp.setContentType("text/html; charset=UTF-8");
		resp.setHeader("Cache-Control", "no-cache, no-store");
		resp.setHeader("Pragma", "no-cache");
		resp.setDateHeader("Expires", 0);
	}

	/**
	 * @param req servlet request
	 * @return the URL of the servlet that took the request, without its query, for pages to post
	 *         back to
	 */
	public static String getServletURL(HttpServletRequest req) {
		return req.getRequestURL().toString();
	}
}
