/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package edu.cmu.jcourse.user.service;

import com.beginmind.login.service.LoginServiceException;
import com.beginmind.login.service.LoginServiceFactory;

import edu.cmu.jcourse.user.model.User;

/** Knows the users who signed in through the login service. */
public class UserService {

	UserService() { }

	public User getUser(String userName) throws NoSuchUserException {
		try {
			if (LoginServiceFactory.getInstance().getLoginService().isKnownUser(userName))
				return new User(userName);
		} catch (LoginServiceException e) {
			// no login service: nobody is known
		}
		throw new NoSuchUserException(userName);
	}
}
