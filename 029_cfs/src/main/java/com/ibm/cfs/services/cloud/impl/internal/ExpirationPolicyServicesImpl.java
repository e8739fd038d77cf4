/*
 * Holds one ExpirationPolicyStore taken from the factory at construction and forwards create and
 * update to it, treating the first listed policy as the default.
 */
package com.ibm.cfs.services.cloud.impl.internal;

import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.persistence.factories.ExpirationPolicyStoreFactory;
import com.ibm.cfs.persistence.stores.ExpirationPolicyStore;

import java.util.List;

public class ExpirationPolicyServicesImpl implements ExpirationPolicyServices {

	private ExpirationPolicyStore policyStore;

	public ExpirationPolicyServicesImpl(ExpirationPolicyStoreFactory factory) {
		policyStore = factory.newExpirationPolicyStore();
	}

	@Override
	public ExpirationPolicy createExpirationPolicy(ExpirationPolicy policy) {
		return policyStore.saveExpirationPolicy(policy);
	}

	public void updateExpirationPolicy(ExpirationPolicy policy) {
		policyStore.updateExpirationPolicy(policy);
	}

	@Override
	public ExpirationPolicy getDefaultExpirationPolicy() {
		List<ExpirationPolicy> policies = policyStore.getAllExpirationPolicies();
		// A null or empty list means nothing has been saved, so null is returned and the factory
		// then creates the default.
		if (policies != null && !policies.isEmpty()){
			return policies.get(0); // there should only be one element
		}
		return null;
	}

}
