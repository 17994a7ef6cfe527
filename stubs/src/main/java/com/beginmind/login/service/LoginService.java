/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package com.beginmind.login.service;

import com.beginmind.login.model.LoginSession;

import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

/** Keeps the open login sessions in memory. */
public class LoginService {

	/** HTTP session attribute holding the id of the session's login. */
	public static final String SESSION_ATTRIBUTE = "com.beginmind.login.sessionId";

	private final Map<String, LoginSession> sessions = new ConcurrentHashMap<>();
	private final Set<String> users = ConcurrentHashMap.newKeySet();

	LoginService() { }

	/** Open a login session for the user. */
	public LoginSession login(String userName) {
		LoginSession session = new LoginSession(userName);
		sessions.put(session.getId(), session);
		users.add(userName);
		return session;
	}

	/** @return the open login session of this id, its access recorded, or null */
	public LoginSession getSession(String id) {
		LoginSession session = sessions.get(id);
		if (session != null)
			session.touch();
		return session;
	}

	/** End the login session. */
	public void logout(LoginSession session) throws LoginServiceException {
		if (sessions.remove(session.getId()) == null)
			throw new LoginServiceException("no open login session " + session.getId());
	}

	/** @return true if the user has signed in through this service */
	public boolean isKnownUser(String userName) {
		return users.contains(userName);
	}
}
