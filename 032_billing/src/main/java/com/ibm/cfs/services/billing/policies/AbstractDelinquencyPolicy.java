/*
 * Base for delinquency policies: it keeps the policy id and name, returns them from getId, getName
 * and toString, and gives subclasses deployment and cloud-manager proxies to act on an account's
 * resources, leaving delinquent(Account) to them.
 */
package com.ibm.cfs.services.billing.policies;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.core.resources.ResourceType;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.DelinquencyPolicy;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.services.billing.osgi.DSCloudManagerProxy;
import com.ibm.cfs.services.billing.osgi.DSDeploymentServiceProxy;

import java.math.BigDecimal;

public abstract class AbstractDelinquencyPolicy implements DelinquencyPolicy {

	protected ServiceProxy<DeploymentServices> deployments;
	protected DSCloudManagerProxy cloudManagerProxy;

	private String policyId;
	private String name;

	
	public AbstractDelinquencyPolicy(String policyId, String name) {
		// Both proxies hold their service in static fields, so these new instances see the service
		// last set on any instance.
		deployments = new DSDeploymentServiceProxy();
		cloudManagerProxy = new DSCloudManagerProxy();
		this.policyId = policyId;
		this.name = name;
	}
	
	/**
	 * {@inheritDoc}
	 * 
	 * Default implementation returns false
	 */
	@Override
	public boolean allowChargesOnDelinquent() {
		return false;
		
	}

	@Override
	public String getId() {
		return policyId;
	}

	@Override
	public String getName() {
		return name;
	}
	
	
	@Override
	public boolean isDelinquent(Account account) {
		if (account == null) throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.account.null"));
		
		// A zero or negative balance is delinquent: 0.00 gives true, 5.00 gives false.
		if (account.balance().compareTo(BigDecimal.ZERO) <= 0) 
			return true;
		
		return false;
	}
	
	@Override
	public String toString() {
		return getName();
	}
	
	public String getResourceType() {
		return ResourceType.DELINQUENCY_POLICY.toString();
	}
}
