/*
 * Processes CINDER volume requests in two steps, with the account check before the approval check,
 * so a delinquent user is rejected before any approval request is filed.
 */
package com.ibm.cfs.services.cloud.processors.request;

import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;

/**
 * sets the processSteps
 * DS billingServicesFactory, requestServicesFactory
 *
 */
public class VolumeRequestProcessor extends AbstractRequestProcessor {
	
	public VolumeRequestProcessor() {
		addProcessStep(new CheckAccountProcessStep());
		addProcessStep(new ApprovalProcessStep());
	}

	@Override
	protected OpenStackServiceCategory getServiceCategory() {
		return AbstractRequestProcessor.OpenStackServiceCategory.CINDER;
	}

	@Override
	public void setRequestLifecycleServicesFactory(RequestLifecycleServicesFactory rlsFactory) {
		// Writes the static field in AbstractRequestProcessor, so every processor passes this
		// factory to its steps.
		requestServicesFactory = rlsFactory;
	}

	@Override
	public void setBillingServicesFactory(BillingServicesFactory billingSvcFactory) {
		billingServicesFactory = billingSvcFactory;
	}

}
