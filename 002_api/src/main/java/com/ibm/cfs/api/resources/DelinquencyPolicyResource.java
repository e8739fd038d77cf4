/*
 * Wraps a billing DelinquencyPolicy and reports the policy's own id as the resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.DelinquencyPolicy;

public class DelinquencyPolicyResource extends Resource<DelinquencyPolicy> {

	public DelinquencyPolicyResource(DelinquencyPolicy policy) {
		super(policy);
	}
	
	@Override
	public String getId() {
		return baseObject.getId();
	}
}
