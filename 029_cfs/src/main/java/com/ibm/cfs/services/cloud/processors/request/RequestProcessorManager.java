package com.ibm.cfs.services.cloud.processors.request;

/**
 * A registry of request processors keyed by OpenStackServiceCategory. register and unRegister both
 * take the category from the processor itself.
 */
public interface RequestProcessorManager {

	/**
	 * registers a Request processor, 
	 * throws an illegal argument exception for null
	 * 
	 * @param processor
	 */
	void register(AbstractRequestProcessor processor);

	/**
	 * Returns the RequestProcessor for a service category.
	 * Returns null if the service category is not found or not registered
	 * 
	 * @param serviceCategory
	 * @return an instance of RequestProcessor. null if the processor is not found or processor registered for 
	 * 			the requested service category
	 */
	AbstractRequestProcessor getReqestProcessor(AbstractRequestProcessor.OpenStackServiceCategory serviceCategory);
	
	/**
	 * unregisters the Request processor, 
	 * throws an illegal argument exception for null
	 * 
	 * @param requestProcessor
	 */
	public void unRegister(AbstractRequestProcessor requestProcessor);
}
