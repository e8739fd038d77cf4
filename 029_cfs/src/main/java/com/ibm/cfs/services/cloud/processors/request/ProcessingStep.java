package com.ibm.cfs.services.cloud.processors.request;

import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.exceptions.ProcessorException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.util.api.OpenStackAPIRequest;

/**
 * It is the interface which should be implemented by each step that pre-processes a request
 *
 */
public interface ProcessingStep {

	/**
	 * Returns the request to hand to the next step, which may be the same instance. Throwing stops
	 * the chain. The setters are called before this on every run, context first.
	 */
	OpenStackAPIRequest process(OpenStackAPIRequest request) throws ProcessorException;
	
	/**
	 * Sets the initialized {@link CFSContext} to the processingstep
	 */
	void setContext(CFSContext context);

	/**
	 * Sets the initialized {@link BillingServicesFactory} to the processingstep to get the accounts
	 * @param billingServicesFactory
	 */
	void SetBillingServicesFactory(BillingServicesFactory billingServicesFactory);

	/**
	 * Sets the initialized {@link RequestLifecycleServicesFactory} to the processingstep to get policies and request approval
	 * @param requestServicesFactory
	 */
	void setRequestLifecycleServiceFactory(RequestLifecycleServicesFactory requestServicesFactory);
}
