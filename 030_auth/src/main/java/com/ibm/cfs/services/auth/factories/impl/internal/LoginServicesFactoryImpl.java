/*
 * Creates login services that authenticate through one authenticator factory fixed at
 * construction; every newLoginServices call returns a new LoginServiceImpl that shares that same
 * factory.
 */
package com.ibm.cfs.services.auth.factories.impl.internal;

import com.ibm.cfs.app.services.LoginServices;
import com.ibm.cfs.app.services.LoginServicesFactory;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticatorFactory;
import com.ibm.cfs.services.auth.impl.internal.LoginServiceImpl;
import com.ibm.cfs.util.Assertions;

public class LoginServicesFactoryImpl implements LoginServicesFactory {

	/**
	 * The factory given to this instance at construction.
	 */
	private final PrincipalPasswordAuthenticatorFactory factory;

	public LoginServicesFactoryImpl(PrincipalPasswordAuthenticatorFactory authFactory) {
		Assertions.assertNotNull(LoginServicesFactoryImpl.class, "authenticator factory", authFactory); //$NON-NLS-1$
		factory = authFactory;
	}

	@Override
	public LoginServices newLoginServices() {
		// Repeats the constructor's check through Assertions.Stateful, guarding the rule that the
		// factory is set before any login service is built.
		Assertions.Stateful.assertNotNull(LoginServicesFactoryImpl.class, "authenticator factory", factory); //$NON-NLS-1$
		return new LoginServiceImpl(factory);
	}
}
