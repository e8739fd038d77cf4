package com.ibm.cfs.app.services;

/**
 * Specific Autenticator that can perform user and password authentication
 *
 */
public interface PrincipalPasswordAuthenticator extends Authenticator {
	/**
	 * Authenticates principals provider by user and password
	 * 
	 * @param username The username to authenticate
	 * @param password The password to authorize
	 * @return True if authentication and authorization is successful
	 */
	public boolean authenticate(final String username, final String password);
}
