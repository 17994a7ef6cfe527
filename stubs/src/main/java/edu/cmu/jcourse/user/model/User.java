/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package edu.cmu.jcourse.user.model;

/** A user known by name only: the stand-in keeps no names or email. */
public class User {

	private final String userName;

	public User(String userName) {
		this.userName = userName;
	}

	public String getFirstName() { return null; }

	public String getLastName() { return null; }

	public String getEmail() { return null; }

	public String toString() { return userName; }
}
