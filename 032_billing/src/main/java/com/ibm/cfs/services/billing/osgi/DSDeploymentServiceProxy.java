package com.ibm.cfs.services.billing.osgi;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.ServiceProxy;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.billing.Log;
import com.ibm.cfs.services.billing.Messages;
import com.ibm.cfs.util.nls.LocalizedMessages;

public class DSDeploymentServiceProxy implements ServiceProxy<DeploymentServices> {
	
	/**
	 * Static, so every instance, including the one each policy creates, uses the factory set
	 * through the wired instance.
	 */
	private static DeploymentServicesFactory deploymentServicesFactory;
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
    
	/**
	 * Sets a deployment service factory (per-tenant, and account), such that static retrievals
	 * of the object return this factory object.
	 */
	public void setDeploymentServicesFactory(DeploymentServicesFactory deploymentServicesFactory) {
		DSDeploymentServiceProxy.deploymentServicesFactory = deploymentServicesFactory;
	}
	
	/**
	 * Asserts that the deployment services factory has already been set using #setDeploymentServicesFactory
	 * @throws IllegalStateException if the #setDeploymentServicesFactory has not been called prior to this method being called
	 */
    public static void assertDeploymentServices() {
    	if (deploymentServicesFactory == null) {
    		throw new IllegalStateException(
    				MESSAGES.getString("illegal.state.exception.dsdeploymentserviceproxy.no.deployment.service", 
    						new Object[] {ProductInfo.getInstance().getShortname()}));
    	}
    	
    }
    
    /**
	 * @return A DeploymentServices object using the system context, or null if it could not be obtained
	 */
    public DeploymentServices getService() {
    	// This throws IllegalStateException when no factory has been set yet.
    	assertDeploymentServices();
    	try {
			// This always uses the system context, not the context of any caller.
			return deploymentServicesFactory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT);
		} catch (DeploymentException e) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.dsdeploymentserviceproxy.couldnot.obtain.deployment.services",  
					new Object[]{e.getMessage()}));
		}
		return null;
    }
        
}
