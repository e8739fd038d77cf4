package com.ibm.cfs.app.services;

import com.ibm.cfs.core.resources.SimpleToken;

/**
 * Specific Autenticator that can perform token authentication
 *
 */
public interface TokenAuthenticator extends Authenticator {
	/**
	 * Authenticates user using the provided token 
	 * 
	 * @param tokenString The string representation of the token to authenticate
	 * @return True if the token is found to be valid, formated correctly and not expired
	 */
	public boolean authenticate(final String tokenString);

	/**
	 * Renews the authentication token provided
	 * 
	 * @param tokenID The string representation of the token to renew
	 * @return The new token to load
	 */
	public SimpleToken renew(String tokenID);

	/**
	 * @return The name of the http header field where the token id will be if provided
	 */
	public String getTokenHeaderFieldName();
}
