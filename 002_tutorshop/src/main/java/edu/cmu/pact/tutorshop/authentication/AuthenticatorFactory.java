package edu.cmu.pact.tutorshop.authentication;

/**
 * 
 * A factory for returning an instance of an authenticator
 * based on a string.  
 * 
 * The default is the local authenticator.
 * 
 *
 */
public class AuthenticatorFactory {

	private AuthenticatorFactory(){
		
	}
	
	/**
	 * Get an Authenticator instance associated with the 
	 * string.  The default is the local authenticator
	 * 	
	 * @param str authentication method name
	 * @return Authenticator class
	 */
	public static  Authenticator getAuthenticator(String str) {
		
		Authenticator authenticator=null;
		if (str!=null) {
			 if (str.equalsIgnoreCase(Authenticator.OLI_AUTH_METHOD)) {
				authenticator=new OLIAuthenticator();
			} else if (str.equalsIgnoreCase(Authenticator.DATASHOP_AUTH_METHOD)){
				authenticator=new DatashopAuthenticator();
			}
		} 
		if (authenticator == null) {
			authenticator=new LocalAuthenticator();
		}
		
		
		return (authenticator);
		
	}

}
