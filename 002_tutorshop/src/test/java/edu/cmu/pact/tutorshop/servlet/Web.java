/*
 * Runs one servlet in-process as a small browser. The constructor reads that servlet's init-params
 * from web.xml, lets the caller's pairs override them, and starts the servlet with a Mockito
 * config whose dispatcher only records forwards. Each send builds a mocked POST request and
 * response and passes them through the filter when there is one. It collects the forward target,
 * redirect, request attributes and written text in a new Page. Cookies, session attributes and
 * Basic credentials live on the Web object and carry over to later sends.
 */
package edu.cmu.pact.tutorshop.servlet;

import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyString;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.mock;
import static org.mockito.Mockito.when;

import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.Filter;
import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.ServletContext;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

/**
 * A browser of the tests, talking to one servlet set up as web.xml sets it up (through a filter
 * where given). It keeps its HTTP session and cookies across requests.
 */
public class Web {

	/** What one request gave back. */
	public static class Page {
		/**
		 * The path given to getRequestDispatcher when forward was called; null if the servlet
		 * never forwarded.
		 */
		public String forward;
		/**
		 * The location passed to sendRedirect, or null.
		 */
		public String redirect;
		/**
		 * Request attributes set while handling; the request's getAttribute reads them back.
		 */
		public final Map<String, Object> attributes = new HashMap<String, Object>();
		/**
		 * Everything the servlet printed through getWriter, which send flushes before returning.
		 */
		final StringWriter out = new StringWriter();

		public String text() { return out.toString(); }
	}

	private final HttpServlet servlet;
	private final Filter filter;
	private final String url;
	/**
	 * Cookies the servlet added plus any the test added; every later request sends them all.
	 */
	private final List<Cookie> cookies = new ArrayList<Cookie>();
	/**
	 * Backs the session's attributes, so they outlive single requests.
	 */
	private final Map<String, Object> sessionAttributes = new HashMap<String, Object>();
	/**
	 * null until session() is called, which models "no session yet"; getSession(false) returns
	 * this field as it is.
	 */
	private HttpSession session;
	private String authorization;
	/**
	 * The page of the request in progress. The dispatcher answer writes forward here because that
	 * answer is set up in the constructor, outside any send.
	 */
	private Page current;

	/**
	 * @param initParameters names and values that replace web.xml's, as a run configuration does
	 */
	public Web(HttpServlet servlet, String servletName, Filter filter, String... initParameters) throws Exception {
		this.servlet = servlet;
		this.filter = filter;
		this.url = "http://localhost:8080/" + servletName;
		Map<String, String> params = new HashMap<String, String>();
		// The path is relative, so the tests must run with the module directory as the working
		// directory.
		NodeList servlets = DocumentBuilderFactory.newInstance().newDocumentBuilder()
				.parse(new File("src/main/webapp/WEB-INF/web.xml")).getElementsByTagName("servlet");
		for (int i = 0; i < servlets.getLength(); i++) {
			Element element = (Element) servlets.item(i);
			// Only the servlet element whose servlet-name matches contributes parameters.
			if (!servletName.equals(text(element, "servlet-name", 0)))
				continue;
			// param-name and param-value are taken at the same index j, so names and values pair
			// up by position within the element.
			for (int j = 0; j < element.getElementsByTagName("init-param").getLength(); j++)
				params.put(text(element, "param-name", j), text(element, "param-value", j));
		}
		// Pairs are read two at a time and override web.xml, e.g. "auth_method", "OLI"; an odd
		// count throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < initParameters.length; i += 2)
			params.put(initParameters[i], initParameters[i + 1]);

		ServletContext context = mock(ServletContext.class);
		// forward records the requested path on the current page instead of running the JSP, so
		// nothing is rendered.
		when(context.getRequestDispatcher(anyString())).thenAnswer(call -> {
			RequestDispatcher dispatcher = mock(RequestDispatcher.class);
			doAnswer(forward -> current.forward = call.getArgument(0)).when(dispatcher).forward(any(), any());
			return dispatcher;
		});
		ServletConfig config = mock(ServletConfig.class);
		when(config.getServletContext()).thenReturn(context);
		when(config.getInitParameter(anyString())).thenAnswer(call -> params.get(call.getArgument(0)));
		servlet.init(config);
	}

	private static String text(Element element, String tag, int index) {
		// Takes the index-th descendant with that tag, trimmed; a missing one throws
		// NullPointerException.
		return element.getElementsByTagName(tag).item(index).getTextContent().trim();
	}

	/** Open an HTTP session, as a page of the app does. */
	public HttpSession session() {
		// Made once and then reused. setAttribute, getAttribute and removeAttribute go to
		// sessionAttributes, and other HttpSession methods give Mockito defaults.
		if (session == null) {
			session = mock(HttpSession.class);
			doAnswer(call -> sessionAttributes.put(call.getArgument(0), call.getArgument(1)))
					.when(session).setAttribute(anyString(), any());
			when(session.getAttribute(anyString())).thenAnswer(call -> sessionAttributes.get(call.getArgument(0)));
			doAnswer(call -> sessionAttributes.remove(call.getArgument(0))).when(session).removeAttribute(anyString());
		}
		return session;
	}

	/** Send HTTP Basic credentials from now on; null for none. */
	public void basic(String user, String password) {
		// e.g. "olga" and "secret" become "Basic " plus the Base64 of "olga:secret".
		authorization = user == null ? null
				: "Basic " + Base64.getEncoder().encodeToString((user + ":" + password).getBytes(StandardCharsets.UTF_8));
	}

	public List<Cookie> cookies() { return cookies; }

	/** POST the parameters, given as name and value pairs; a name may come again. */
	public Page send(String... nameValues) throws Exception {
		// current is set first so forwards during this request land on this page.
		Page page = current = new Page();
		Map<String, String[]> params = new LinkedHashMap<String, String[]>();
		// Repeated names append: ("a","1","a","2") gives a → ["1","2"]. LinkedHashMap keeps
		// first-seen order for getParameterNames and the map.
		for (int i = 0; i < nameValues.length; i += 2) {
			String[] old = params.getOrDefault(nameValues[i], new String[0]);
			String[] values = Arrays.copyOf(old, old.length + 1);
			values[old.length] = nameValues[i + 1];
			params.put(nameValues[i], values);
		}
		HttpServletRequest req = mock(HttpServletRequest.class);
		when(req.getMethod()).thenReturn("POST");
		when(req.getParameter(anyString())).thenAnswer(call -> {
			String[] values = params.get(call.getArgument(0));
			// getParameter gives the first value of a repeated name.
			return values == null ? null : values[0];
		});
		when(req.getParameterValues(anyString())).thenAnswer(call -> params.get(call.getArgument(0)));
		when(req.getParameterNames()).thenAnswer(call -> Collections.enumeration(params.keySet()));
		when(req.getParameterMap()).thenReturn(params);
		when(req.getRequestURL()).thenAnswer(call -> new StringBuffer(url));
		// With no cookies the request gives null, not an empty array, so servlet code must handle
		// null.
		when(req.getCookies()).thenAnswer(call -> cookies.isEmpty() ? null : cookies.toArray(new Cookie[0]));
		when(req.getHeader("Authorization")).thenReturn(authorization);
		// getSession(false) gives null before session() was called, while getSession() and
		// getSession(true) open one.
		when(req.getSession(false)).thenAnswer(call -> session);
		when(req.getSession(true)).thenAnswer(call -> session());
		when(req.getSession()).thenAnswer(call -> session());
		// Attributes go to this page only, so they never carry into the next request.
		doAnswer(call -> page.attributes.put(call.getArgument(0), call.getArgument(1))).when(req).setAttribute(anyString(), any());
		when(req.getAttribute(anyString())).thenAnswer(call -> page.attributes.get(call.getArgument(0)));

		HttpServletResponse resp = mock(HttpServletResponse.class);
		PrintWriter writer = new PrintWriter(page.out);
		when(resp.getWriter()).thenReturn(writer);
		doAnswer(call -> page.redirect = call.getArgument(0)).when(resp).sendRedirect(anyString());
		// Cookies the servlet adds join the shared list and come back on later requests.
		doAnswer(call -> cookies.add(call.getArgument(0))).when(resp).addCookie(any());

		// With a filter, the chain calls service with whatever request and response the filter
		// passes on, so a wrapped request reaches the servlet.
		if (filter == null)
			servlet.service(req, resp);
		else
			filter.doFilter(req, resp, (request, response) -> servlet.service(request, response));
		// Flushing makes the written text visible through text().
		writer.flush();
		return page;
	}
}
