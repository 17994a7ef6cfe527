/*
 * STAND-IN: not the real sign-in service. A plain in-memory replacement written from the
 * tutoring web app's calls, so that its OLI and DataShop sign-in can run here (see README.md).
 */
package edu.cmu.pslc.datashop.auth;

import com.beginmind.login.model.LoginSession;
import com.beginmind.login.service.LoginService;
import com.beginmind.login.service.LoginServiceException;
import com.beginmind.login.service.LoginServiceFactory;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/** DataShop's door to the OLI login service. */
public class OliUserServices {

	/** System property that turns OLI on; off when not set. */
	public static final String OLI_ENABLED_PROPERTY = "oli.enabled";

	private OliUserServices() { }

	/**
	 * Open a login session for the user and keep it in the HTTP session. The stand-in takes any
	 * password that is not empty.
	 * @return the login's user and session; no user id when the name or password is empty
	 */
	public static AuthInfo login(HttpServletRequest req, HttpServletResponse resp,
			String userName, String password, boolean remember) {
		if (userName == null || userName.length() < 1 || password == null || password.length() < 1)
			return new AuthInfo(null);
		try {
			LoginSession session = LoginServiceFactory.getInstance().getLoginService().login(userName);
			req.getSession(true).setAttribute(LoginService.SESSION_ATTRIBUTE, session.getId());
			return new AuthInfo(session);
		} catch (LoginServiceException e) {
			return new AuthInfo(null);
		}
	}

	/** @return true if the system property {@value #OLI_ENABLED_PROPERTY} is "true" */
	public static boolean isOliEnabled() {
		return Boolean.getBoolean(OLI_ENABLED_PROPERTY);
	}
}
