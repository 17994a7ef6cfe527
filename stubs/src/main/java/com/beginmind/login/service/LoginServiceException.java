/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package com.beginmind.login.service;

/** A failure of the login service. */
public class LoginServiceException extends Exception {

	public LoginServiceException(String message) {
		super(message);
	}
}
