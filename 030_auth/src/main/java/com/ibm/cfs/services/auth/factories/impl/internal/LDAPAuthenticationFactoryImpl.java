/*
 * Creates LDAP-backed password authenticators: each newAuthenticator call pairs user services
 * opened in the system context with a user store from the stored factory, and wraps them in a new
 * LDAPAuthenticatorImpl. An LDAPException raised while doing so is turned into an
 * AuthenticationException, so callers only have to handle the exception type the interface
 * declares.
 */
package com.ibm.cfs.services.auth.factories.impl.internal;

import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticatorFactory;
import com.ibm.cfs.app.services.UserServicesFactory;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.ldap.LDAPException;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.services.auth.impl.internal.LDAPAuthenticatorImpl;
import com.ibm.cfs.services.auth.internal.Messages;
import com.ibm.cfs.util.Assertions;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class LDAPAuthenticationFactoryImpl implements PrincipalPasswordAuthenticatorFactory {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	private final UserServicesFactory services;
	private final UserStoreFactory userStores;

	public LDAPAuthenticationFactoryImpl(UserServicesFactory userServicesFactory, UserStoreFactory userStoreFactory) {
		Assertions.assertNotNull(LDAPAuthenticationFactoryImpl.class, "userServicesFactory", userServicesFactory); //$NON-NLS-1$
		services = userServicesFactory;
		userStores = userStoreFactory;
	}

	@Override
	public PrincipalPasswordAuthenticator newAuthenticator() throws AuthenticationException {
		try {
			return new LDAPAuthenticatorImpl(services.newUserServices(CFSContext.SYSTEM_CONTEXT), userStores.newUserStore());
		} catch (LDAPException e) {
			// The message key gets two arguments, the cause's localized message and this factory's
			// class name, so the message names both what went wrong and which factory was building
			// the authenticator.
			throw new AuthenticationException(MESSAGES, "exception.error.creating.auth.service", new Object[] { e.getLocalizedMessage(), getClass().getName() });
		}
	}
}
