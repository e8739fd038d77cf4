/*
 * Validates encrypted tokens for request authentication and can renew them through the token
 * service. authenticate and renew both go through authenticateAndRenew, which decrypts the token
 * and rejects it when it is expired or its user is missing or locked. It then returns the token as
 * is or renewed. Any failure yields null, which authenticate turns into false.
 */
package com.ibm.cfs.services.auth.impl.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.TokenAuthenticator;
import com.ibm.cfs.app.services.TokenServices;
import com.ibm.cfs.app.services.UserServices;
import com.ibm.cfs.app.services.exceptions.TokenException;
import com.ibm.cfs.cloud.CloudAccessService;
import com.ibm.cfs.core.resources.SimpleToken;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.services.auth.internal.Log;
import com.ibm.cfs.services.auth.internal.Messages;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.UserLoginUtils;

public class TokenAuthenticatorImpl implements TokenAuthenticator {
	
	private final UserServices userService;
	private final TokenServices tokenService;
	
	public TokenAuthenticatorImpl(UserServices userService, TokenServices tokenService) {
		Assertions.assertNotNull(TokenAuthenticatorImpl.class, "user services", userService);
		Assertions.assertNotNull(TokenAuthenticatorImpl.class, "token service", tokenService);
		this.tokenService = tokenService;
		this.userService = userService;
	}
	
	@Override
	public Authenticator.AuthenticationScheme getAuthenticationScheme() {
		return Authenticator.AuthenticationScheme.TOKEN;
		}
	
	@Override
	public boolean isUserNameCaseSensitive() {
			return true;
			}
	
	/**
	 * Decryption and renewal failures are logged as warnings and give null; expiry and user checks
	 * fail without logging.
	 */
	private SimpleToken authenticateAndRenew(String encryptedToken, boolean renew) {
		Assertions.assertNotNull(TokenAuthenticatorImpl.class, "encrypted token", encryptedToken);
		SimpleToken token = null;
		
		// decrypt token
		try {
			token = tokenService.decryptToken(encryptedToken);			
		} catch (TokenException e) {
			Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.auth.decryption.error", new Object[] {encryptedToken, e.getLocalizedMessage() } ));
			return null;
		}
		
		// check token expiration
		if (token.isExpired()) {
			return null;
		}
		
		// check user
		User existingUser = userService.getUser(token.getUserId());
		// The user's lock state is checked on every use, so locking a user makes tokens already
		// issued to them fail.
		if (existingUser == null || isUserLocked(existingUser)) {
			return null;
		}
		
		// renew if necessary
		try {
			return renew ? tokenService.renewToken(token) : token;
		} catch (TokenException e) {
			Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.auth.decryption.error", new Object[] { token, e.getLocalizedMessage() } ));
			return null;
		}
	}
	
	@Override
	public boolean authenticate(String encryptedToken) {
		return authenticateAndRenew(encryptedToken, false) != null;
	}

	@Override
	public String getTokenHeaderFieldName() {
		return tokenService.getTokenHeaderFieldName();	
	}
	
	@Override
	public SimpleToken renew(String encryptedToken) {
		return authenticateAndRenew(encryptedToken, true);
	}

	
	/**
	 * The default admin's lock state comes from UserLoginUtils by username, not from the stored
	 * flag; every other user is judged by the flag on its record.
	 */
	private boolean isUserLocked(User user) {
		if ( user.isDefaultAdmin() ) {
			return UserLoginUtils.isLocked( user.getUsername() );
		} else {
			return user.isLocked();
		}
	}

	@Override
	public void setCloudAccessService(CloudAccessService cloudAccessService, String cloudId) {		
	}

}
