package com.ibm.cfs.services.auth.impl.internal;

import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.LoginServices;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticatorFactory;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.services.auth.ApplicationAuthentication;
import com.ibm.cfs.util.Assertions;

/**
 * Implementation of LoginService which provides the configured login
 * authentication scheme and a PrincipalPasswordAuthenticator created
 * by the given factory.
 */
public class LoginServiceImpl implements LoginServices {
	
	/**
	 * The factory given to this instance at construction.
	 */
	private final PrincipalPasswordAuthenticatorFactory FACTORY;
	
	public LoginServiceImpl( final PrincipalPasswordAuthenticatorFactory factory ) {
		Assertions.assertNotNull( LoginServiceImpl.class, "authenticator service factory", factory );
		FACTORY = factory;
	}
	
	@Override
	public Authenticator.AuthenticationScheme getScheme() {
		// The scheme comes from the global configuration, not from the factory.
		return ApplicationAuthentication.getLoginScheme();
	}

	@Override
	public PrincipalPasswordAuthenticator getAuthenticator()
			throws AuthenticationException {
		// A new authenticator is made on every call.
		return FACTORY.newAuthenticator();
	}

}
