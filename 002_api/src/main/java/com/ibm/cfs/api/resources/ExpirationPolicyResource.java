/*
 * Wraps an ExpirationPolicy and reports the policy's own id as the resource id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.ExpirationPolicy;

public class ExpirationPolicyResource extends Resource<ExpirationPolicy> {

	public ExpirationPolicyResource(ExpirationPolicy expirationPolicy) {
		super(expirationPolicy);
	}
	
	@Override
	public String getId() {
		return baseObject.getId();
	}
}
