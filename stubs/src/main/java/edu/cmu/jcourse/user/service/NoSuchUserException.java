/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package edu.cmu.jcourse.user.service;

/** The user is not known. */
public class NoSuchUserException extends Exception {

	public NoSuchUserException(String userName) {
		super("no such user: " + userName);
	}
}
