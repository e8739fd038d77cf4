/*
 * Creates ExpirationPolicyServicesImpl objects over one ExpirationPolicyStoreFactory. Unlike the
 * static fields in the sibling factories, that factory is held per instance.
 */
package com.ibm.cfs.services.base.factories.impl.internal;

import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ExpirationPolicyServicesFactory;
import com.ibm.cfs.persistence.factories.ExpirationPolicyStoreFactory;
import com.ibm.cfs.services.base.impl.internal.ExpirationPolicyServicesImpl;

/**
 * ExpirationPolicyServicesFactory implementation. 
 *
 *
 */
public class ExpirationPolicyServicesFactoryImpl implements ExpirationPolicyServicesFactory {

	private ExpirationPolicyStoreFactory policyFactory;

	/**
	 * Sets the ExpirationPolicyStoreFactory to use.
	 * 
	 * @param policyFactory
	 */
	public void setExpirationPolicyStoreFactory(ExpirationPolicyStoreFactory policyFactory){
		this.policyFactory = policyFactory;
	}
	
	/**
	 * Construct the ExpirationPolicyServices from the given ExpirationPolicyStoreFactory.
	 * @return
	 */
	@Override
	public ExpirationPolicyServices newExpirationPolicyServices() {
		// Each call makes a new service over the stored factory, which is null until the setter
		// has run.
		return new ExpirationPolicyServicesImpl(this.policyFactory);
	}
	
}
