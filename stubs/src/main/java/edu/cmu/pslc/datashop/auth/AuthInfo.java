/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package edu.cmu.pslc.datashop.auth;

import com.beginmind.login.model.LoginSession;

import java.util.Date;

/** The result of a DataShop login: its user and session, or no user id when it failed. */
public class AuthInfo {

	private final LoginSession session;

	/** @param session the login session opened, or null when the login failed */
	AuthInfo(LoginSession session) {
		this.session = session;
	}

	public String getUserId() { return session == null ? null : session.getUserName(); }

	public String getSessionId() { return session == null ? null : session.getId(); }

	public String getAuthenticationToken() { return session == null ? null : session.getToken(); }

	public Date getLastAccess() { return session == null ? null : session.getLastAccess(); }

	public Date getSessionStart() { return session == null ? null : session.getCreated(); }

	public String getFirstName() { return null; }

	public String getLastName() { return null; }

	public String getEmailAddress() { return null; }
}
