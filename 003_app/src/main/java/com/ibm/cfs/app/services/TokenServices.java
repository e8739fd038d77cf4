package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.TokenException;
import com.ibm.cfs.core.resources.SimpleToken;
import com.ibm.cfs.core.resources.User;

/**
 * The property key constants below are compile-time constants. Callers inline them, so changing a
 * value requires recompiling those callers.
 */
public interface TokenServices {

	/**
	 * Property file key used to query for token generation secret key
	 */
	public static final String TOKEN_KEY_PROPERTY = "com.ibm.cfs.token.key"; //$NON-NLS-1$
	/**
	 * Property file key used to query for token expiration duration
	 */
	public static final String TOKEN_DURATION_PROPERTY = "com.ibm.cfs.token.duration"; //$NON-NLS-1$
	/**
	 * Property file key used to query for the token header field name
	 */
	public static final String TOKEN_HEADER_PROPERTY = "com.ibm.cfs.token.header.field.name"; //$NON-NLS-1$
	

	/**
	 * Returns the HTTP header field name that carries the token. TOKEN_HEADER_PROPERTY is the
	 * configuration key for it.
	 */
	public String getTokenHeaderFieldName();	
	
	/**Generates an authentication token for the provided user
	 * @param user The user who will use the token
	 * @param durationInSeconds Number of seconds the token will be active
	 * @return The Token representation object
	 * @throws TokenException Any error is detected
	 */
	public SimpleToken getToken(final User user, final Long durationInSeconds) throws TokenException;;
	
	
	/**Generates an authentication token for the provided user name
	 * @param user Name of the user who will use the token
	 * @param userDomain Domain of the user who will use the token
	 * @param durationInSeconds Number of seconds the token will be active
	 * @return The Token representation object
	 * @throws TokenException Any error is detected
	 */ 
	public SimpleToken getToken(final String user, final String userDomain, final Long durationInSeconds) throws TokenException;;

	/**Retrieves the user name and domain for the token provided
	 * @param tokenID The token id to decrypt
	 * @return The token bean representation of the tokenID provided
	 * @throws TokenException Any error is detected
	 */
	public SimpleToken decryptToken(final String tokenID) throws TokenException;
	
	/**Renews the token name provided using the default duration time
	 * @param tokenID The token id to renew
	 * @return If successful the token id with a latter expiration date
	 * @throws TokenException Any error is detected
	 */
	public SimpleToken renewToken(final String tokenID) throws TokenException;

	/**Renews the token provided using the default duration time
	 * @param token2Renew The token to renew
	 * @return If successful the token with a latter expiration date
	 * @throws TokenException Any error is detected
	 */
	public SimpleToken renewToken(final SimpleToken token2Renew) throws TokenException;
	
}
