package edu.cmu.pact.tutorshop.authentication;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * Class that provides plain text based authentication
 * 
 * 
 * 
 */
public class LocalAuthenticator implements Authenticator {
	
	private static final String REGISTRATION_JSP = "/newregistration.jsp";
	private static final String LOGIN_JSP = "/login.jsp";

	LocalAuthenticator(){
		
	}

	public String getRegistrationURL( boolean[] isLocal ) {
		if (isLocal != null && isLocal.length > 0)
			isLocal[0] = true;
		return REGISTRATION_JSP;
	}

	public Auth getAuth( HttpServletRequest req, HttpServletResponse resp) {

		Auth auth=null;
		
		String userId=req.getParameter("user_guid");
		
		if (userId!=null && userId.length() > 0) {
			auth = new Auth(userId);
			return auth;
		}
		
		HttpSession session = req.getSession(true);
		
		// Retrieve any authentication information
		auth = (Auth) session.getAttribute("auth");
		
		if (auth !=null) {
			return auth;
		}
		
		return null;
		
	}
	
	/**
	 * 
	 * Delete the authentication session attribute
	 * 
	 * @return true if the session attribute has been deleted, false,
	 * 			if the attribute wasn't in the session or we couldn't
	 * 			obtain the session
	 * 
	 */
	public boolean logout(HttpServletRequest req) {
		
        HttpSession session = req.getSession(false);

        if ( session == null ){
        	return false;
        }
        
        Object obj=session.getAttribute("auth");
        
        if(null == obj){
        	// not authenticated, no logoff
        	return false;
        }
        session.removeAttribute("auth");
        return true; 
         
	}

}
