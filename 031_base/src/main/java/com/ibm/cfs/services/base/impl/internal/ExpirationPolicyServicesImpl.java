/*
 * Wraps one expiration policy store, obtained from the factory in the constructor, and forwards
 * create, update and lookup calls to it, adding only a few small rules of its own. A default
 * policy is filled from the constants class and saved through the same store call as an ordinary
 * create. The two owner lookups share one store method and differ only in the fixed owner type
 * string they pass.
 */
package com.ibm.cfs.services.base.impl.internal;

import com.ibm.cfs.app.services.ExpirationPolicyServices;
import com.ibm.cfs.core.resources.ExpirationPolicy;
import com.ibm.cfs.persistence.factories.ExpirationPolicyStoreFactory;
import com.ibm.cfs.persistence.stores.ExpirationPolicyStore;
import com.ibm.cfs.services.base.internal.ExpirationPolicyContants;

import java.util.List;

public class ExpirationPolicyServicesImpl implements ExpirationPolicyServices {

	private ExpirationPolicyStore policyStore;
	

	
	public ExpirationPolicyServicesImpl(ExpirationPolicyStoreFactory factory) {
		this.policyStore = factory.newExpirationPolicyStore();
	}

	@Override
	public ExpirationPolicy createExpirationPolicy(ExpirationPolicy policy) {
		
		return policyStore.saveExpirationPolicy(policy);
		
	}
	
	@Override
	public void	updateExpirationPolicy(ExpirationPolicy resource, String expirationPolicyId) {
		// The id passed in replaces any id already on the resource, so the store updates the
		// record the caller named; the passed object is changed in place.
		resource.setId(expirationPolicyId);
		policyStore.updateExpirationPolicy(resource);

		
	}
	
	@Override	
	public List<ExpirationPolicy> getAllExpirationPolicies() {
		List<ExpirationPolicy> resources = policyStore.getAllExpirationPolicies();
		
		// Callers get null, not an empty list, both when the store returns null and when it
		// returns no policies.
		if (resources == null || resources.isEmpty()) {
			return null;
			
		}
		
		return resources;
		
	}
			

	@Override
	public  ExpirationPolicy createDefaultExpirationPolicy(String ownerId,String type) {
		ExpirationPolicy resource= new ExpirationPolicy();
		resource.setOwnerId(ownerId);
		resource.setOwnerType(type);
		resource.setDeleteAfterGrace(ExpirationPolicyContants.DEFAULT_DELETE_AFTER_GRACE);
		resource.setEnableExtension(ExpirationPolicyContants.DEFAULT_ENABLE_EXTENSION);
		resource.setGracePeriod(ExpirationPolicyContants.DEFAULT_GRACE_PERIOD);
		resource.setMaxExpirationPeriod(ExpirationPolicyContants.DEFAULT_MAX_EXPIRATION_PERIOD);
		resource.setMaxExtensionPeriod(ExpirationPolicyContants.DEFAULT_MAX_EXTENSION_PERIOD);
		resource.setNotificationFrequency(ExpirationPolicyContants.DEFAULT_NOTIFICATION_FREQUENCY);
		resource.setNotificationStart(ExpirationPolicyContants.DEFAULT_NOTIFICATION_START);
		resource.setWorkloadExpirationSettingAppliable(ExpirationPolicyContants.DEFAULT_WORKLOAD_EXPIRATION_SETTING_APPLIABLE);
		
		return policyStore.saveExpirationPolicy(resource);

}
	

	@Override		
	public  ExpirationPolicy getExpirationPolicyByCloudId(String ID) {
		
		// Owner type "cloudGroup" selects policies owned by a cloud group; the project lookup
		// below passes "project" to the same store method.
		return policyStore.getExpirationPoliciesByOwner(ID,"cloudGroup");			
	}

	@Override	
	public  ExpirationPolicy getExpirationPolicyByProjectId(String ID) {
		return policyStore.getExpirationPoliciesByOwner(ID,"project");			
	}	
}
