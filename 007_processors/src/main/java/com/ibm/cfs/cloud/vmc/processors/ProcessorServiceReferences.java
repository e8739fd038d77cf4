package com.ibm.cfs.cloud.vmc.processors;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ImageLibraryServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.services.network.NetworkPatternsProvider;
import com.ibm.cfs.util.nls.LocalizedMessages;

/**
 * Convenience class to help manage service references. Consumers can call the static retrieval methods from anywhere in
 * their code. The setter methods are a place for OSGI to inject the services.
 * 
 * Service references injected by OSGI should have a method here for asserting that the reference is not null and
 * another for returning the reference. Any OSGi service can get replaced or restarted can be handled with this pattern.
 **/
public class ProcessorServiceReferences {

	/** a reference to the product */
	private static final ProductInfo PRODUCT = ProductInfo.getInstance();
	/** a reference to message strings */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	/**
	 * Static so the static getters see what OSGi injects through the instance setters; each stays
	 * null until its setter runs.
	 */
	private static DeploymentServicesFactory deploymentServiceFactory;
	private static ImageLibraryServicesFactory imageLibraryServiceFactory;
	private static CloudManager cloudManager;
	private static NetworkPatternsProvider networkPatternProvider;

	/**
	 * Injection point for the cloud manager. This is the injection point to call into if a service is replaced or
	 * reactivated.
	 * 
	 * @param cloudManager
	 */
	public void setCloudManager(CloudManager cloudManager) {
		// Overwrites any earlier reference, so a replaced or restarted manager is used from the
		// next getCloud call on.
		ProcessorServiceReferences.cloudManager = cloudManager;
	}

	/**
	 * Asserts the cloud manager has been injected
	 */
	public static void assertCloud() {
		// Fails fast with a localized message naming the product, rather than a
		// NullPointerException at the first use.
		if (cloudManager == null) {
			throw new IllegalStateException(MESSAGES.getString("illegal.state.no.cloud.manager", PRODUCT.getShortname())); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the cloud
	 * 
	 * @return the cloud
	 */
	public static Cloud getCloud() {
		assertCloud();
		// Asks the manager on every call, so the deployment cloud is never cached here.
		return cloudManager.getDeploymentCloud();
	}

	/**
	 * Injection point for the deployment service factory
	 * 
	 * @param deploymentServiceFactory
	 */
	public void setDeploymentServiceFactory(DeploymentServicesFactory deploymentServiceFactory) {
		ProcessorServiceReferences.deploymentServiceFactory = deploymentServiceFactory;
	}

	/**
	 * Asserts the deployment service factory been injected
	 */
	public static void assertDeploymentServices() {
		if (deploymentServiceFactory == null) {
			throw new IllegalStateException(MESSAGES.getString("illegal.state.no.deployment.services", PRODUCT.getShortname())); //$NON-NLS-1$
		}
	}

	/**
	 * Gets a new instance of the deployment services from the injected factory
	 * 
	 * @return a new instance of the deployment services bean
	 * @throws DeploymentException
	 *             if the service cannot be returned
	 */
	public static DeploymentServices getDeploymentServices() throws DeploymentException {
		assertDeploymentServices();
		// Each call builds a fresh services object bound to the system context, not to any
		// caller's context.
		return deploymentServiceFactory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT);
	}

	/**
	 * Injection point for the image library service
	 * 
	 * @param imageServiceFactory
	 *            the service factory that has been created by OSGI
	 */
	public void setImageLibraryServices(ImageLibraryServicesFactory imageServiceFactory) {
		ProcessorServiceReferences.imageLibraryServiceFactory = imageServiceFactory;
	}

	/**
	 * Asserts the image service has been injected
	 */
	public static void assertImageLibraryServices() {
		if (imageLibraryServiceFactory == null) {
			throw new IllegalStateException(MESSAGES.getString("illegal.state.no.image.library.services", PRODUCT.getShortname())); //$NON-NLS-1$
		}
	}

	/**
	 * Gets a new instance of the ImageLibraryServices
	 * 
	 * @return the image services bean
	 * @throws ImageLibraryException
	 *             if the service cannot be returned
	 */
	public static ImageLibraryServices getImageServices() throws ImageLibraryException {
		assertImageLibraryServices();
		// Like getDeploymentServices, this returns a new instance per call using the system
		// context.
		return imageLibraryServiceFactory.newImageLibraryServices(CFSContext.SYSTEM_CONTEXT);
	}

	/**
	 * Injection point for the network patterns provider; a later call replaces the one used by
	 * getNetworkPatterns.
	 */
	public void setNetworkPatternsProvider(NetworkPatternsProvider networkPatterns) {
		ProcessorServiceReferences.networkPatternProvider = networkPatterns;
	}

	public static void assertNetworkPatternProvider() {
		if (networkPatternProvider == null) {
			throw new IllegalStateException(MESSAGES.getString("illegal.state.no.network.pattern.provider", PRODUCT.getShortname())); //$NON-NLS-1$
		}
	}

	/**
	 * Returns the NetworkPatterns from the injected provider
	 * 
	 * @return the network patterns
	 */
	public static NetworkPatterns getNetworkPatterns() {
		assertNetworkPatternProvider();
		// Fetched from the provider on each call, so a replaced provider takes effect immediately.
		return networkPatternProvider.getNetworkPatterns();
	}

}
