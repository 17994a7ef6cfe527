package edu.cmu.pact.tutorshop.authentication;

import edu.cmu.pact.tutorshop.datalayer.StudentDB;
import edu.cmu.pact.tutorshop.util.LogException;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.PBEKeySpec;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * 
 * Class that provides authentication by user name and password, the password
 * kept salted and hashed in the student database
 * 
 * 
 * 
 */
public class LocalAuthenticator implements Authenticator {
	
	private static final String REGISTRATION_JSP = "/newregistration.jsp";
	private static final String LOGIN_JSP = "/login.jsp";
	private static final int HASH_ITERATIONS = 600000;
	private final StudentDB studentDB = new StudentDB();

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
			if (!checkPassword(req, userId))
				return null;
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
	 * A CreateUser request gives a user name that has no password the one in password1,
	 * which password2 repeats; any other request must give that password in password1.
	 * @return true if the request's password is right for userId
	 */
	private boolean checkPassword(HttpServletRequest req, String userId) {
		String password = req.getParameter("password1");
		if (password == null || password.length() < 1)
			return false;
		if ("CreateUser".equalsIgnoreCase(req.getParameter("cmd"))) {
			byte[] salt = new byte[16];
			new SecureRandom().nextBytes(salt);
			return password.equals(req.getParameter("password2")) && studentDB.addLogin(userId, hash(password, salt));
		}
		String stored = studentDB.getPasswordHash(userId);
		if (stored == null)
			return false;
		byte[] salt = Base64.getDecoder().decode(stored.substring(0, stored.indexOf(':')));
		return MessageDigest.isEqual(stored.getBytes(StandardCharsets.US_ASCII),
				hash(password, salt).getBytes(StandardCharsets.US_ASCII));
	}

	/**
	 * @return the salt and the PBKDF2 hash of the password, each in Base64, as "salt:hash"
	 */
	private static String hash(String password, byte[] salt) {
		try {
			byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA256").generateSecret(
					new PBEKeySpec(password.toCharArray(), salt, HASH_ITERATIONS, 256)).getEncoded();
			return Base64.getEncoder().encodeToString(salt) + ":" + Base64.getEncoder().encodeToString(key);
		} catch (GeneralSecurityException e) {
			throw new LogException(e);
		}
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
