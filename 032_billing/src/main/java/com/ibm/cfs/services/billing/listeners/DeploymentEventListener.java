/*
 * Checks a deployment's billing account when billing is enabled, for three deployment actions:
 * pre-execution, delinquency-check requests and storage-attach requests. Each check uses billing
 * services built from the event's context. A BillingException cancels the deployment, logs a
 * warning and appends the failure details to the deployment's logs.
 */
package com.ibm.cfs.services.billing.listeners;

import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.app.services.exceptions.BillingException;
import com.ibm.cfs.core.events.EventListener;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.services.billing.BillingServicesFactoryImpl;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class DeploymentEventListener implements EventListener<DeploymentEvent> {

	private final static LocalizedMessages MESSAGES = Messages.getInstance();
	/**
	 * One static factory is shared by every listener instance and event.
	 */
	private final static BillingServicesFactory BILLING_FACTORY = new BillingServicesFactoryImpl();
	
	public DeploymentEventListener() {
		super();
	}
	
	@Override
	public void notify(DeploymentEvent depEvent) {
		
		if (!BillingServicesFactoryImpl.isBillingEnabled())
			return;
		
		switch (depEvent.getAction()) {
		case DEPLOYMENT_PRE_EXECUTION: 
		case DEPLOYMENT_CHECK_DELINQUENCE_REQUEST: 
		case STORAGE_ATTACH_REQUEST:
			checkAccount(depEvent);
			break;
			
		// Every other action passes without any billing check.
		default: // ignore
			break;
		}
	}

	private void checkAccount(DeploymentEvent depEvent) {
		
		final Deployment deploy = depEvent.getEventSource();
		// Deployments with no buyer, or owned by the system user, skip the check and keep their
		// state.
		if (deploy.getBuyer() == null || deploy.getBuyer().equals(CFSContext.SYSTEM_USER)) {
			return;
		}
		
		try {
			BILLING_FACTORY.newBillingServices(depEvent.getContext()).checkAccount(deploy);
		} catch (BillingException e) {
			final String reason = e.getLocalizedMessage(depEvent.getContext().getLocale());
			final String msg = MESSAGES.getDetailedMessage("check.bill.fail", deploy.getName(), reason);
			Log.getInstance().warning(msg);
			// The failure is absorbed here, so notify returns normally and the caller sees only
			// the cancelled state.
			deploy.setState(Deployment.State.CANCELED);
			deploy.appendToDeploymentLogs(msg);
			// Each appended detail is localized to the event context's locale.
			deploy.appendToDeploymentLogs(e.getDetailedMessage(depEvent.getContext().getLocale()));
			deploy.appendToDeploymentLogs(e.getExplanation(depEvent.getContext().getLocale()));
			deploy.appendToDeploymentLogs(e.getResponse(depEvent.getContext().getLocale()));
		}
	}
	
	@Override
	public Class<DeploymentEvent> getEventClass() {
		return DeploymentEvent.class;
	}

	@Override
	public String toString() {
		return MESSAGES.getString("deployment.listener");
	}

}
