/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package edu.cmu.jcourse.user.service;

/** A failure of the user service. */
public class UserServiceException extends Exception {

	public UserServiceException(String message) {
		super(message);
	}
}
