package com.ibm.cfs.services.cloud.processors.request;

import com.ibm.cfs.app.services.BillingServicesFactory;
import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;
import com.ibm.cfs.app.services.exceptions.ProcessorException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.util.api.OpenStackAPIRequest;

import java.util.ArrayList;
import java.util.List;

/**
 * An abstract class, all Processors extend this class.
 * 
 */
public abstract class AbstractRequestProcessor {

	public static enum OpenStackServiceCategory {CINDER};
	private List<ProcessingStep> processSteps = new ArrayList<ProcessingStep>();
	/**
	 * Both factories are static, so every processor shares them. Setting one through any subclass
	 * replaces it for all processors.
	 */
	protected static RequestLifecycleServicesFactory requestServicesFactory;
	protected static BillingServicesFactory billingServicesFactory;

	/**
	 * Appends a processing step to the chain of steps
	 */
	protected void addProcessStep(ProcessingStep analyzer) {
		processSteps.add(analyzer);
	}
	
	/**
	 * Returns the {@link OpenStackServiceCategory} supported by this processor
	 * @return
	 */
	protected abstract OpenStackServiceCategory getServiceCategory();
	
	/**
	 * Sets the configured requestServicesFactory in {@link AbstractRequestProcessor}
	 * @param requestServicesFactory
	 */
	protected abstract void setRequestLifecycleServicesFactory(RequestLifecycleServicesFactory requestServicesFactory);
	
	/**
	 * Sets the billingServicesFactory in {@link AbstractRequestProcessor}
	 * @param billingServicesFactory
	 */
	protected abstract void setBillingServicesFactory(BillingServicesFactory billingServicesFactory);
	
	/**
	 * The process method goes through all the processor steps to pre-process the request before it is forwarded
	 * to the actual cloud service provider
	 * @param context
	 * @param request
	 * @throws ProcessorException
	 */
	public void process(CFSContext context, OpenStackAPIRequest request) throws ProcessorException  {
			Log.getInstance().fine("Applying processor: " + this.getClass().getSimpleName() + "...");

			// Steps run in the order they were added, and each step's returned request becomes the
			// input of the next. An exception from any step stops the chain and propagates to the
			// caller.
			for (ProcessingStep analyzer : processSteps) {
				Log.getInstance().finer("Applying processing step: " + analyzer.getClass().getSimpleName() + "...");
				// Context and factories are pushed into each step on every call because steps keep
				// them in fields. setContext must come before setRequestLifecycleServiceFactory,
				// since ApprovalProcessStep builds its services from the context it already holds.
				analyzer.setContext(context); 
				analyzer.SetBillingServicesFactory(billingServicesFactory);
				analyzer.setRequestLifecycleServiceFactory(requestServicesFactory);
				request = analyzer.process(request);
				Log.getInstance().finer("" + analyzer.getClass().getSimpleName() + " processing step done.");
			}

			Log.getInstance().finer("" + this.getClass().getSimpleName() + " processing done.");
	}
}
