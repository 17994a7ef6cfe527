/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package edu.cmu.jcourse.user.service;

/** Hands out the one {@link UserService}. */
public class UserServiceFactory {

	private static final UserServiceFactory INSTANCE = new UserServiceFactory();
	private final UserService userService = new UserService();

	private UserServiceFactory() { }

	public static UserServiceFactory getInstance() { return INSTANCE; }

	public UserService getUserService() throws UserServiceException {
		return userService;
	}
}
