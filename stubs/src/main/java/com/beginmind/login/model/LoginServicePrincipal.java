/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package com.beginmind.login.model;

import java.security.Principal;

/** The user of a request that belongs to an open {@link LoginSession}. */
public class LoginServicePrincipal implements Principal {

	private final LoginSession loginSession;

	public LoginServicePrincipal(LoginSession loginSession) {
		this.loginSession = loginSession;
	}

	public String getName() { return loginSession.getUserName(); }

	public String getSessionId() { return loginSession.getId(); }

	public String getSessionToken() { return loginSession.getToken(); }

	public LoginSession getLoginSession() { return loginSession; }
}
