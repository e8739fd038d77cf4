/*
 * Creates user/password authenticators backed by the user store: the constructor asserts and keeps
 * the user store factory, and each newAuthenticator call asks it for a user store and wraps that
 * in a new UserPasswordAuthenticatorImpl.
 */
package com.ibm.cfs.services.auth.factories.impl.internal;

import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticatorFactory;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.services.auth.impl.internal.UserPasswordAuthenticatorImpl;
import com.ibm.cfs.util.Assertions;

public class UserPasswordAuthenticationFactoryImpl implements PrincipalPasswordAuthenticatorFactory {
	private final UserStoreFactory userStores;

	public UserPasswordAuthenticationFactoryImpl(UserStoreFactory userStoreFactory) {
		Assertions.assertNotNull(UserPasswordAuthenticationFactoryImpl.class, "user store factory", userStoreFactory); //$NON-NLS-1$
		this.userStores = userStoreFactory;
	}

	@Override
	public PrincipalPasswordAuthenticator newAuthenticator() throws AuthenticationException {
		// Re-checks the factory as object state before use; since the field is final and asserted
		// in the constructor, this holds for any instance that was constructed.
		Assertions.Stateful.assertNotNull(UserPasswordAuthenticationFactoryImpl.class, "user store factory", userStores); //$NON-NLS-1$
		return new UserPasswordAuthenticatorImpl(userStores.newUserStore());
	}
}
