/*
 * Builds expiration policy services over an injected store factory and makes sure a default policy
 * exists before returning them. The store factory must be set through the setter before
 * newExpirationPolicyServices is called, because the service constructor asks it for a store. Each
 * call checks the store for any policy and, if none is found, saves one filled from the constant
 * defaults, so a later call that finds a stored policy saves nothing.
 */
package com.ibm.cfs.services.cloud.factories.impl.internal;

import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.app.services.ExpirationPolicyServicesFactory;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.persistence.factories.ExpirationPolicyStoreFactory;
import com.ibm.cfs.services.cloud.impl.internal.ExpirationPolicyServicesImpl;
import com.ibm.cfs.services.cloud.internal.ExpirationPolicyContants;

public class ExpirationPolicyServicesFactoryImpl implements ExpirationPolicyServicesFactory {

	/**
	 * Null until the setter runs, and passed as is to every new service, whose constructor calls
	 * it at once.
	 */
	private ExpirationPolicyStoreFactory policyFactory;

	public void setExpirationPolicyStoreFactory(ExpirationPolicyStoreFactory policyFactory) {
		this.policyFactory = policyFactory;
	}

	@Override
	public ExpirationPolicyServices newExpirationPolicyServices() {
		ExpirationPolicyServices policyService = new ExpirationPolicyServicesImpl(policyFactory); 

		constructDefaultExpirationPolicy(policyService);

		return policyService;
	}

	private void constructDefaultExpirationPolicy(ExpirationPolicyServices policyService) {
		// Any stored policy counts as the default, since getDefaultExpirationPolicy returns the
		// first of all stored policies.
		if (policyService.getDefaultExpirationPolicy() == null){  // default ep hasn't been created yet
			ExpirationPolicy policy = initDefaultExpirationPolicy();
			policyService.createExpirationPolicy(policy);
		}

	}

	/**
	 * All eight settings come from ExpirationPolicyContants, for example grace period 0, maximum
	 * expiration period 30 and extension enabled.
	 */
	private ExpirationPolicy initDefaultExpirationPolicy() {
		ExpirationPolicy policy = new ExpirationPolicy();

		policy.setDeleteAfterGrace(ExpirationPolicyContants.DEFAULT_DELETE_AFTER_GRACE);
		policy.setEnableExtension(ExpirationPolicyContants.DEFAULT_ENABLE_EXTENSION);
		policy.setGracePeriod(ExpirationPolicyContants.DEFAULT_GRACE_PERIOD);
		policy.setMaxExpirationPeriod(ExpirationPolicyContants.DEFAULT_MAX_EXPIRATION_PERIOD);
		policy.setMaxExtensionPeriod(ExpirationPolicyContants.DEFAULT_MAX_EXTENSION_PERIOD);
		policy.setNotificationFrequency(ExpirationPolicyContants.DEFAULT_NOTIFICATION_FREQUENCY);
		policy.setNotificationStart(ExpirationPolicyContants.DEFAULT_NOTIFICATION_START);
		policy.setWorkloadExpirationSettingAppliable(ExpirationPolicyContants.DEFAULT_WORKLOAD_EXPIRATION_SETTING_APPLIABLE);

		return policy;
	}

}
