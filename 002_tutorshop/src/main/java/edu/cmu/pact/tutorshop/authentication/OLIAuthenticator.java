package edu.cmu.pact.tutorshop.authentication;

import com.beginmind.login.model.LoginServicePrincipal;
import com.beginmind.login.model.LoginSession;
import com.beginmind.login.service.LoginService;
import com.beginmind.login.service.LoginServiceException;
import com.beginmind.login.service.LoginServiceFactory;

import edu.cmu.jcourse.user.model.User;
import edu.cmu.jcourse.user.service.NoSuchUserException;
import edu.cmu.jcourse.user.service.UserService;
import edu.cmu.jcourse.user.service.UserServiceException;
import edu.cmu.jcourse.user.service.UserServiceFactory;
import edu.cmu.pact.tutorshop.util.LogException;

import java.util.Date;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

/**
 * 
 * Class that provides OLI authentication, if the user is already logged in.
 * 
 * 
 *
 */
public class OLIAuthenticator implements Authenticator {

	private static Logger logger = Logger.getLogger(OLIAuthenticator.class.getName());

	private volatile UserService userService = null;

	private volatile LoginService loginService = null;
	
	OLIAuthenticator(){
		userService = getOLIUserService();
	}

	/*
	 * OLI registration URL
	 */
	public String getRegistrationURL( boolean[] isLocal ) {
		if (isLocal != null && isLocal.length > 0)
			isLocal[0] = false;
		return "/jcourse/webui/register.do";
	}
	
	/**
	 * Retrieves the authentication via the request object
	 * 
	 * @param req
	 * @return Auth class if the user is logged in, null
	 *         if not
	 */
	public Auth getAuth(HttpServletRequest req) {

		String userId = req.getRemoteUser();
		
		Auth auth = new Auth(userId);
		logger.info("OLI getAuth: " + auth.getUserId());

		LoginServicePrincipal lsp  = (LoginServicePrincipal) req.getUserPrincipal();
		if ( lsp == null ){
			logger.info("OLI getAuth: lsp null");
			return null;
		}
		String sessionId = lsp.getSessionId();
		auth.setSessionId(sessionId);
		String authToken = lsp.getSessionToken();
		auth.setAuthenticationToken(authToken);
		
		Date lastAccess = lsp.getLoginSession().getLastAccess();
		auth.setLastAccess( lastAccess );
		
		Date sessionStart= lsp.getLoginSession().getCreated();
		auth.setSessionStart(sessionStart);
		
		if ( userService != null ){
			try {
				User user=userService.getUser(req.getRemoteUser());
				logger.info("getAuth(): getUser(" + req.getRemoteUser() + ") returns " + user);
				auth.setFirstName(user.getFirstName());
				auth.setLastName(user.getLastName());
				auth.setEmailAddress(user.getEmail());
			} catch (NoSuchUserException e) {
				new LogException("Unexpected error getting user data after authentication", e, logger);
			}		
		}
		
		return auth;
	}

	/* (non-Javadoc)
	 * @see edu.cmu.pact.tutorshop.authentication.Authenticator#getAuth(javax.servlet.http.HttpServletRequest, javax.servlet.http.HttpServletResponse)
	 */
	@Override
	public Auth getAuth(HttpServletRequest req, HttpServletResponse resp) {
		return getAuth(req);
	}
	
	/**
	 * Get user service is already instantiated.  If not, instantiate a new one
	 * @return - oli user service
	 */
	private UserService getOLIUserService()
	{
		if ( userService != null )
		{
			return userService;
		}
		synchronized( this )
		{
			if ( userService == null )
			{
				try {
					userService = UserServiceFactory.getInstance().getUserService();
				} catch (UserServiceException e) {
					new LogException("Error retrieving user service", e, logger);
					return null;
				}
			}
			return userService;
		}
	}

	/**
	 * Get login service is already instantiated.  If not, instantiate a new one
	 * @return - oli login service
	 */
	private LoginService getOLILoginService()
	{
		if ( loginService != null )
		{
			return loginService;
		}
		synchronized( this )
		{
			if ( loginService == null )
			{
				try {
					loginService = LoginServiceFactory.getInstance().getLoginService();
				} catch (LoginServiceException e) {
					new LogException("Error retrieving login service", e, logger);
					return null;
				}
			}
			return loginService;
		}
	}	
	
	/**
	 * Log the user off from the OLI/jcourse session
	 * @param req -
	 * @return true if a logout was attempted, false if there is no session
	 *         or no login service
	 */
	public boolean logout(HttpServletRequest req)
	{
		LoginServicePrincipal lsp  = (LoginServicePrincipal) req.getUserPrincipal();
		if ( lsp == null )
		{
			return false;
		}
		LoginSession loginSession = lsp.getLoginSession();
		if ( loginSession == null ){
			return false;
		}
		
		
		try {
			LoginService loginService=getOLILoginService();
			if ( loginService == null ){
				return false;
			}
			loginService.logout( loginSession );
		} catch (LoginServiceException e) {
			new LogException("Error on loginService.logout(" + lsp.getName() + ")", e, logger);
			return true;
		}


		return true;

		
	}

}
