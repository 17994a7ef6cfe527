/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package com.beginmind.login.model;

import java.util.Date;
import java.util.UUID;

/** One open login of a user. */
public class LoginSession {

	private final String id = UUID.randomUUID().toString();
	private final String token = UUID.randomUUID().toString();
	private final String userName;
	private final Date created = new Date();
	private Date lastAccess = created;

	public LoginSession(String userName) {
		this.userName = userName;
	}

	public String getId() { return id; }

	public String getToken() { return token; }

	public String getUserName() { return userName; }

	public Date getCreated() { return created; }

	public synchronized Date getLastAccess() { return lastAccess; }

	/** Record an access now. */
	public synchronized void touch() { lastAccess = new Date(); }
}
