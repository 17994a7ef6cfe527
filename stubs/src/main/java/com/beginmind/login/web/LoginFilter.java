/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package com.beginmind.login.web;

import com.beginmind.login.model.LoginServicePrincipal;
import com.beginmind.login.model.LoginSession;
import com.beginmind.login.service.LoginService;
import com.beginmind.login.service.LoginServiceException;
import com.beginmind.login.service.LoginServiceFactory;

import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.security.Principal;
import java.util.Base64;

import javax.servlet.Filter;
import javax.servlet.FilterChain;
import javax.servlet.FilterConfig;
import javax.servlet.ServletException;
import javax.servlet.ServletRequest;
import javax.servlet.ServletResponse;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletRequestWrapper;
import javax.servlet.http.HttpSession;

/**
 * The container's part of the login service: a request of an open login session, or one with
 * HTTP Basic credentials in an HTTP session that has had no login yet (signed in as the login
 * page would), goes on with the {@link LoginServicePrincipal} as its user.
 */
public class LoginFilter implements Filter {

	public void init(FilterConfig config) { }

	public void destroy() { }

	public void doFilter(ServletRequest request, ServletResponse response, FilterChain chain)
			throws IOException, ServletException {
		HttpServletRequest req = (HttpServletRequest) request;
		LoginSession loginSession = null;
		try {
			loginSession = findLogin(req, LoginServiceFactory.getInstance().getLoginService());
		} catch (LoginServiceException e) {
			throw new ServletException(e);
		}
		if (loginSession == null) {
			chain.doFilter(request, response);
			return;
		}
		final LoginServicePrincipal principal = new LoginServicePrincipal(loginSession);
		chain.doFilter(new HttpServletRequestWrapper(req) {
			public Principal getUserPrincipal() { return principal; }
			public String getRemoteUser() { return principal.getName(); }
		}, response);
	}

	private LoginSession findLogin(HttpServletRequest req, LoginService service) {
		HttpSession session = req.getSession(false);
		if (session != null && session.getAttribute(LoginService.SESSION_ATTRIBUTE) != null)
			return service.getSession((String) session.getAttribute(LoginService.SESSION_ATTRIBUTE));
		String header = req.getHeader("Authorization");
		if (header == null || !header.startsWith("Basic "))
			return null;
		String credentials = new String(Base64.getDecoder().decode(header.substring(6).trim()),
				StandardCharsets.UTF_8);
		int colon = credentials.indexOf(':');
		if (colon < 1 || colon == credentials.length() - 1)
			return null;
		LoginSession loginSession = service.login(credentials.substring(0, colon));
		req.getSession(true).setAttribute(LoginService.SESSION_ATTRIBUTE, loginSession.getId());
		return loginSession;
	}
}
