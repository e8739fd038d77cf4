/*
 * Destroys each destroyable deployment on the account's active bills through the deployment
 * service and returns true if any was deleted; bills for other resource types and deployments that
 * are not destroyable are left alone.
 */
package com.ibm.cfs.services.billing.policies;

import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.billing.Account;
import com.ibm.cfs.core.resources.billing.Bill;
import com.ibm.cfs.core.resources.billing.Billable;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

public class DestroyDeploymentsPolicy extends AbstractDelinquencyPolicy {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	public static final String POLICY_ID = "com.ibm.cfs.services.billing.policies.destroy";

	public DestroyDeploymentsPolicy() {
		super(POLICY_ID,"Destroy deployments");
	}

	@Override
	public boolean delinquent(Account account) {
		boolean processedDelinquent = false;
		List<Bill> bills = account.getActiveBills();
		for (Bill bill: bills) {
			Billable consumer = bill.getConsumer();
			if (!(new Deployment().getType()).equals(consumer.getType())) {
				// only deployments are handled by this policy
				continue;
			}
			
			try{
				// getService throws when no factory is set and returns null when the factory
				// fails; either way the error is caught below, logged, and the next bill is
				// processed.
				Deployment deployment = deployments.getService().getDeployment(consumer.getId());
				if (deployment.isDestroyable()) {
					deployments.getService().deleteDeployment(consumer.getId(), true);
					processedDelinquent = true;
				}
			} catch (Exception e) {
				Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.destroydeploymentspolicy.lack.credit.in.account", new Object[]{e.getMessage()}));
			}
		}
		return processedDelinquent;
	}

}
