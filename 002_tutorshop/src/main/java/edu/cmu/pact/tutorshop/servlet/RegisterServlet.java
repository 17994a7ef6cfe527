/*
 * Handles registration requests by handing the browser a forwarding page that points at the
 * registration location. init reads the servlet config once: the authenticator supplies the
 * registration URL and whether it is local, and the LMS name and response URL come from init
 * parameters. doPost (GET delegates to it) saves the school name in a cookie, asks
 * CourseAssignerServlet for a balanced course assigner, and puts the URL, locality flag, response
 * URL and an admit code into request attributes. It then either redirects a non-secure request to
 * HTTPS, when OLI services are enabled, or forwards to the JSP.
 */
package edu.cmu.pact.tutorshop.servlet;

import edu.cmu.pact.tutorshop.authentication.Authenticator;
import edu.cmu.pact.tutorshop.authentication.AuthenticatorFactory;
import edu.cmu.pact.tutorshop.datalayer.CourseAssigner;
import edu.cmu.pact.tutorshop.util.Util;
import edu.cmu.pact.tutorshop.util.UtilConstants;
import edu.cmu.pslc.datashop.auth.OliUserServices;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.net.URLEncoder;
import java.util.Iterator;
import java.util.Map;

import javax.servlet.RequestDispatcher;
import javax.servlet.ServletConfig;
import javax.servlet.http.Cookie;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class RegisterServlet extends HttpServlet
{
	private Logger logger = Logger.getLogger(this.getClass().getName());
	private String registrationURL;
	/**
	 * Stays null unless the url_for_response init parameter is non-empty.
	 */
	private String urlForResponse;
	private static final String HTTP = "http";
	/**
	 * Equals 4, the position just after "http" where 's' is inserted to make "https".
	 */
	private static final int HTTPS_IDX = HTTP.length();
    private boolean registrationURLisLocal = true;

	private static final String FORWARD_TO_REGISTRATION_JSP = "/forwardToRegistration.jsp";

	private String lmsName;

	public void init() 
	{
		ServletConfig cfg = getServletConfig();
        String authMethod = cfg.getInitParameter("auth_method");
    	Authenticator authenticator = AuthenticatorFactory.getAuthenticator(authMethod);
        // One-element array used as an out-parameter, so getRegistrationURL can report locality
        // alongside the URL it returns.
        boolean[] isLocal = new boolean[1];
		registrationURL = authenticator.getRegistrationURL(isLocal);
        registrationURLisLocal = isLocal[0]; 
        lmsName = cfg.getInitParameter("lms_name");
		// This local shadows the field, so an empty or missing parameter leaves the field
		// unchanged.
		String urlForResponse = cfg.getInitParameter("url_for_response");
		if (urlForResponse != null && urlForResponse.length() > 0)
			this.urlForResponse = urlForResponse;
		
		logger.info("RegisterServlet.init(): "+authMethod+", "+lmsName+", "+registrationURL+
					(registrationURLisLocal ? " is Local" : " not Local")+
					", "+this.urlForResponse);
	}

	public void doGet(HttpServletRequest req, HttpServletResponse resp)
    {
		doPost(req, resp);
	}
	
	protected boolean redirectToSecureUrl(HttpServletRequest req, HttpServletResponse resp) throws IOException {
		if (OliUserServices.isOliEnabled()) {
			logger.info("request is secure? " + req.isSecure());
			if (!req.isSecure()) {
				StringBuffer newUrl = req.getRequestURL();
				// turn "http" into "https"
				newUrl.insert(HTTPS_IDX, 's');
				Map paramMap = req.getParameterMap();
				Iterator it = paramMap.keySet().iterator();
				// The parameters are rebuilt from the map rather than copied, so each name/value
				// pair is encoded afresh; with no parameters the URL ends in a bare '?'.
				newUrl.append('?');
				while (it.hasNext()) {
					String param = (String) it.next();
					String[] val = (String []) paramMap.get(param);
					// each value as a parameter of its own, encoded for the query string
					for (int i = 0; i < val.length; i++) {
						if (i > 0)
							newUrl.append('&');
						newUrl.append(URLEncoder.encode(param, "UTF-8") + "=" + URLEncoder.encode(val[i], "UTF-8"));
					}
					if (it.hasNext()) {
						newUrl.append('&');
					}
				}
				if (logger.isDebugEnabled()) {
					logger.debug("Need to redirect to HTTPS, new URL is " + newUrl);
				}
				resp.sendRedirect(newUrl.toString());
				return true;
			}
		}
		return false;
	}
	
	public void doPost(HttpServletRequest req, HttpServletResponse resp)
	{
		logger.info("RegisterServlet.doPost begin"+
				", parameters="+Util.dumpParameters(req));

		PrintWriter out = null;
		Util.setResponseHeader(resp);
		try
		{
			out = resp.getWriter();
			String schoolName = req.getParameter("school_name");
			if (schoolName != null && schoolName.length() >= 1)
			{
				Cookie schoolCookie = new Cookie(UtilConstants.SCHOOL_COOKIE, schoolName);
				// A negative max age makes this a browser-session cookie that is not stored once
				// the browser closes.
				schoolCookie.setMaxAge(-1);
				resp.addCookie(schoolCookie);
			}
			else {
				logger.warn("Registration request is lacking a school name.");
				// The assigner still receives an empty string rather than null.
				schoolName = "";
			}
			CourseAssigner courseAssigner = CourseAssignerServlet.getCourseAssigner(
					req, "balanced", lmsName, schoolName);

			RequestDispatcher disp = getServletContext().
			getRequestDispatcher(FORWARD_TO_REGISTRATION_JSP);
			
			req.setAttribute("url_for_redirect", registrationURL);
            req.setAttribute("url_is_local", registrationURLisLocal ? Boolean.TRUE : Boolean.FALSE);	
			req.setAttribute("url_for_response", urlForResponse);
			req.setAttribute("admit_code", courseAssigner.anyCourse());

			// Runs after the attributes are set; if it redirects, the response is already
			// committed and the forward is skipped.
			if (!redirectToSecureUrl(req, resp))  // true if redirected
				disp.forward(req, resp);	
		}
		catch (Exception ex)
		{
			String message = this.getClass().getName() + " : "+ "doPost : " + ex.getMessage();
			logger.warn(message, ex);
			StringWriter sw = new StringWriter();
			ex.printStackTrace(new PrintWriter(sw));
			// The writer is null only if getWriter itself failed, and then nothing is written
			// back.
			if (out != null) {
			out.write("<P>" + this.getClass().getName());
			out.write("<FONT size+=1 COLOR='#FF3399'><STRONG>");
			out.write("<P>Exception");
			out.write("</FONT></STRONG>");
			// The stack trace is escaped so that its text shows literally instead of being parsed
			// as markup.
			out.write("<P><CODE>" + escapeHtml(sw.toString()) + "</CODE>");
			out.flush();
			}
		}
		logger.debug("RegisterServlet.doPost end");
	}

	/**
	 * Maps the five HTML-special characters to entities, e.g. "a<b" becomes "a&lt;b".
	 */
	private static String escapeHtml(String s) {
		// Sized to the input; the buffer grows whenever an entity is longer than the character it
		// replaces.
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '&': sb.append("&amp;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&#39;"); break;
			default: sb.append(c);
			}
		}
		return sb.toString();
	}
}
