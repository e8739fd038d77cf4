package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.AuthenticationException;

/**
 * Generic factory for obtaining a reference to default authentication services
 */
public interface PrincipalPasswordAuthenticatorFactory extends  AuthenticationServicesFactory {

	/**
	 * Creates a new instance of a Authenticator
	 * 
	 * @return The default authenticator
	 * @throws AuthenticationException If the authentication services could not be created
	 */
	public PrincipalPasswordAuthenticator newAuthenticator() throws AuthenticationException;
	
}
