/*
 * Keeps at most one request processor per service category in a static synchronized map, so every
 * manager instance shares the same registry. Registering another processor for a category replaces
 * the earlier one. Lookups return null for an unregistered category, and null processors or
 * categories are rejected with IllegalArgumentException.
 */
package com.ibm.cfs.services.cloud.processors.request;

import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

/**
 * 
 * An instance for RequestProcessorManager to register, look and un registration of request processors
 *
 */

public class DSRequestProcessorManager implements RequestProcessorManager {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	/**
	 * Static, so registrations outlive any one manager and are visible to all of them; the
	 * synchronized wrapper serializes each single put, get and remove.
	 */
	private static Map<AbstractRequestProcessor.OpenStackServiceCategory, AbstractRequestProcessor> processors = Collections.synchronizedMap(new HashMap<AbstractRequestProcessor.OpenStackServiceCategory, AbstractRequestProcessor>());
	
	/** 
	 * registers a Request processor, 
	 * throws an illegal argument exception for null values 
	 * 
	 * @param requestProcessor
	 */
	@Override
	public void register(AbstractRequestProcessor requestProcessor) {
		if (requestProcessor == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.request.processor.null"));
		}
		
		AbstractRequestProcessor.OpenStackServiceCategory serviceCategory = requestProcessor.getServiceCategory();
		if (serviceCategory == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.service.category.null"));
		}
		// A later processor for the same category, such as a second CINDER processor, overwrites
		// the first.
		processors.put(requestProcessor.getServiceCategory(), requestProcessor);
	}

	/**
	 * Gets the Request processor for a specific cloud service
	 */
	@Override
	public AbstractRequestProcessor getReqestProcessor(AbstractRequestProcessor.OpenStackServiceCategory serviceCategory) {
		if (serviceCategory == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.service.category.null"));
		}
		return processors.get(serviceCategory);
	}

	@Override
	public void unRegister(AbstractRequestProcessor requestProcessor) {
		if (requestProcessor == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.request.processor.null"));
		}
		
		AbstractRequestProcessor.OpenStackServiceCategory serviceCategory = requestProcessor.getServiceCategory();
		if (serviceCategory == null) {
			throw new IllegalArgumentException(MESSAGES.getString("illegal.argument.exception.service.category.null"));
		}
		
		// Removes by category alone, so this drops whichever processor is registered for that
		// category, even if it is not the instance passed in.
		processors.remove(requestProcessor.getServiceCategory());
	}
}
