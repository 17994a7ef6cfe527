/*
 * Holds one signed-in user: an id fixed at construction, plus session and profile details set
 * afterwards. The session id, token and both dates have setters but no getters.
 */
package edu.cmu.pact.tutorshop.authentication;

import java.io.Serializable;
import java.util.Date;

/**
 * A signed-in user as an {@link Authenticator} found it. Kept in the HTTP session.
 */
public class Auth implements Serializable {

	/**
	 * Set only by the constructor. There is no setter, so the id never changes for this object.
	 */
	private String userId;
	private String sessionId;
	private String authenticationToken;
	/**
	 * Both Date fields are stored as passed, not copied, and stay null until their setters are
	 * called.
	 */
	private Date lastAccess;
	private Date sessionStart;
	private String firstName;
	private String lastName;
	private String emailAddress;

	/**
	 * Every field except userId starts as null.
	 */
	public Auth(String userId) {
		this.userId = userId;
	}

	public String getUserId() { return userId; }

	public void setSessionId(String sessionId) { this.sessionId = sessionId; }

	public void setAuthenticationToken(String authenticationToken) {
		this.authenticationToken = authenticationToken;
	}

	public void setLastAccess(Date lastAccess) { this.lastAccess = lastAccess; }

	public void setSessionStart(Date sessionStart) { this.sessionStart = sessionStart; }

	public String getFirstName() { return firstName; }

	public void setFirstName(String firstName) { this.firstName = firstName; }

	public String getLastName() { return lastName; }

	public void setLastName(String lastName) { this.lastName = lastName; }

	public String getEmailAddress() { return emailAddress; }

	public void setEmailAddress(String emailAddress) { this.emailAddress = emailAddress; }
}
