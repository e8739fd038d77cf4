/*
 * Builds Keystone authenticators: the constructor keeps three factories, and each newAuthenticator
 * call asks them for domain services, a project store and a user store, then hands all three to a
 * new KeystoneAuthenticatorImpl.
 */
package com.ibm.cfs.services.auth.factories.impl.internal;

import com.ibm.cfs.app.services.DomainServicesFactory;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticator;
import com.ibm.cfs.app.services.PrincipalPasswordAuthenticatorFactory;
import com.ibm.cfs.app.services.exceptions.AuthenticationException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.persistence.factories.ProjectStoreFactory;
import com.ibm.cfs.persistence.factories.UserStoreFactory;
import com.ibm.cfs.services.auth.impl.internal.KeystoneAuthenticatorImpl;

public class KeystoneAuthenticationFactoryImpl implements PrincipalPasswordAuthenticatorFactory {

	private final UserStoreFactory userStores;
	private final DomainServicesFactory domainServicesFactory;
	private final ProjectStoreFactory projectStores;
	
	public KeystoneAuthenticationFactoryImpl (DomainServicesFactory domainServicesFactory, ProjectStoreFactory projectStores, UserStoreFactory userStores) {
		this.domainServicesFactory = domainServicesFactory;
		this.projectStores = projectStores;
		this.userStores = userStores;
	}

	@Override
	public PrincipalPasswordAuthenticator newAuthenticator() throws AuthenticationException {
		// Domain services are requested with CFSContext.SYSTEM_CONTEXT, not a caller's context, so
		// every authenticator from this factory gets services for that same context.
		return new KeystoneAuthenticatorImpl(domainServicesFactory.newDomainServices(CFSContext.SYSTEM_CONTEXT), projectStores.newProjectStore(), userStores.newUserStore());
	}
	
}
