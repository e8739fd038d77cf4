package com.ibm.cfs.services.base.ds.internal;

import com.ibm.cfs.app.services.ProjectServicesFactory;
import com.ibm.cfs.app.services.UserServicesFactory;

/**
 * Both factories are static, so one value is shared by every caller in the class loader. Each
 * getter returns null until its setter has run.
 */
public class DSProxy {
	private static ProjectServicesFactory projectServicesFactory;
	private static UserServicesFactory userServicesFactory;

	/**
	 * @return the projectServicesFactory
	 */
	public static ProjectServicesFactory getProjectServicesFactory() {
		return projectServicesFactory;
	}
	
	/**
	 * @param factory the projectServicesFactory to set
	 */
	public void setProjectServicesFactory(ProjectServicesFactory factory) {
		DSProxy.projectServicesFactory = factory;
	}

	/**
	 * @return the userServicesFactory
	 */
	public static UserServicesFactory getUserServicesFactory() {
		return userServicesFactory;
	}
	/**
	 * @param userServicesFactory the userServicesFactory to set
	 */
	public void setUserServicesFactory(UserServicesFactory userServicesFactory) {
		DSProxy.userServicesFactory = userServicesFactory;
	}
}
