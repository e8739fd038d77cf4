/*
 * Wraps each DelinquencyPolicy of the given list in a DelinquencyPolicyResource, whose id is the
 * policy's own id.
 */
package com.ibm.cfs.api.resources;

import com.ibm.cfs.core.resources.billing.DelinquencyPolicy;

import java.util.List;

public class DelinquencyPoliciesResource extends ResourceList<DelinquencyPolicyResource> {

	public DelinquencyPoliciesResource() {
	}
	
	public DelinquencyPoliciesResource(List<DelinquencyPolicy> baseList) {
		for (DelinquencyPolicy policy: baseList)
			add(new DelinquencyPolicyResource(policy));
	}
}
