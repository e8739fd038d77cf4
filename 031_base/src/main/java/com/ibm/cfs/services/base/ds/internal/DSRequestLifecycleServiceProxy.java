package com.ibm.cfs.services.base.ds.internal;

import com.ibm.cfs.app.services.RequestLifecycleServicesFactory;

/**
 * The factory is static but the getter is an instance method, so every instance reads the one
 * value set through the setter.
 */
public class DSRequestLifecycleServiceProxy{
	private static RequestLifecycleServicesFactory requestLifecycleServicesFactory;
	
	/**
	 * @return the requestLifecycleServicesFactory
	 */
	public RequestLifecycleServicesFactory getRequestLifecycleServicesFactory() {
		return requestLifecycleServicesFactory;
	}
	
	/**
	 * @param factory the requestLifecycleServicesFactory to set
	 */
	public void setRequestLifecycleServicesFactory(RequestLifecycleServicesFactory factory) {
		DSRequestLifecycleServiceProxy.requestLifecycleServicesFactory = factory;
	}
}
