/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package com.beginmind.login.service;

/** Hands out the one {@link LoginService}. */
public class LoginServiceFactory {

	private static final LoginServiceFactory INSTANCE = new LoginServiceFactory();
	private final LoginService loginService = new LoginService();

	private LoginServiceFactory() { }

	public static LoginServiceFactory getInstance() { return INSTANCE; }

	public LoginService getLoginService() throws LoginServiceException {
		return loginService;
	}
}
