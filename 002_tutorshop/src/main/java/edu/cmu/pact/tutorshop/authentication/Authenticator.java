package edu.cmu.pact.tutorshop.authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * 
 * Defines the interface for authentication 
 * 
 *
 */
public interface Authenticator {

	/** The "method" parameter to determine which authentication service to use */
	public static final String METHOD_PARAM = "auth_method";
	/** Authenticate the user via the OLI and TutorShop services */
	public static final String OLI_AUTH_METHOD = "OLI";
	/** Authenticate the user via the local TutorShop service */
	public static final String LOCAL_AUTH_METHOD = "local";
	/** Authenticate the user via the DataShop service */
	public static final String DATASHOP_AUTH_METHOD = "datashop";
	/** Logout command */
	public static final String LOGOUT = "logout";
	
	/**
	 * Retrieve the authentication and  return
	 * an Auth object.
	 * 
	 * @param req - request
	 * @return Auth if user is logged in.  No Auth, if not
	 * in or the userid is not valid
	 */
	public abstract Auth getAuth(HttpServletRequest req, HttpServletResponse resp);


	/**
	 * Log this user off, if they are authenticated.
	 * @param req
	 * @return true if the user has logged off.  False,
	 * if the user is not authenticated or the userid is not valid
	 */
	public abstract boolean logout(HttpServletRequest req);

	/**
	 * Get the user registration url
	 * @param isLocal - OUTPUT    true if this authenticator logs the user onto
	 * 							  the local instance,
	 * 							  false if this belongs to an independent service.
	 * @return the url, e.g. /jcourse/webui/register.do or /login.jsp
	 */
	public abstract String getRegistrationURL(boolean[] isLocal);

}
