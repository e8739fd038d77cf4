/*
 * Creates token authenticators from user services opened in the system context plus the shared
 * token services held by TokenServicesFactoryImpl. The user services factory is injected by
 * setter, so setUserServices must run before newAuthenticator, and
 * TokenServicesFactoryImpl.startup must have run too, or the token services lookup fails its
 * started assertion.
 */
package com.ibm.cfs.services.auth.factories.impl.internal;

import com.ibm.cfs.app.services.AuthenticationServicesFactory;
import com.ibm.cfs.app.services.Authenticator;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.services.auth.impl.internal.TokenAuthenticatorImpl;
import com.ibm.cfs.util.Assertions;

public class TokenAuthenticationFactoryImpl implements AuthenticationServicesFactory {
	private UserServicesFactory userServicesFactory;
	
	public void setUserServices(UserServicesFactory factory) {
		Assertions.assertNotNull(TokenAuthenticationFactoryImpl.class, "user services factory", factory); //$NON-NLS-1$
		this.userServicesFactory = factory;
	}
	
	@Override
	public Authenticator newAuthenticator() throws AuthenticationException {
		Assertions.Stateful.assertNotNull(TokenAuthenticationFactoryImpl.class, "user services factory", userServicesFactory); //$NON-NLS-1$
		return new TokenAuthenticatorImpl(userServicesFactory.newUserServices(CFSContext.SYSTEM_CONTEXT), TokenServicesFactoryImpl.getTokenServices());
	}
}
