/*
 * Wraps each ExpirationPolicy of the given list in an ExpirationPolicyResource, whose id is the
 * policy's own id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.ExpirationPolicy;

import java.util.List;

public class ExpirationPoliciesResource extends ResourceList<ExpirationPolicyResource> {

	public ExpirationPoliciesResource() {
	}
	
	public ExpirationPoliciesResource(List<ExpirationPolicy> baseList) {
		for (ExpirationPolicy config: baseList)
			add(new ExpirationPolicyResource(config));
		
	}
}
