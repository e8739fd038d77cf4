/*
 * Holds four shared service references in static fields that are filled through instance setters
 * and read through static accessors. Each accessor first runs its matching assert method, which
 * throws an IllegalStateException with a localized message carrying the product short name when
 * the reference is still null. A setter must therefore run before the matching getter is used.
 * Because the fields are static, calling a setter on any instance replaces the reference for every
 * caller.
 */
package com.ibm.cfs.cloud.vmware;

import com.ibm.cfs.app.services.DeploymentServices;
import com.ibm.cfs.app.services.DeploymentServicesFactory;
import com.ibm.cfs.app.services.ImageLibraryServices;
import com.ibm.cfs.app.services.ImageLibraryServicesFactory;
import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.app.services.exceptions.ImageLibraryException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudManager;
import com.ibm.cfs.cloud.vmware.internal.Messages;
import com.ibm.cfs.core.resources.CFSContext;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.ProductInfo;
import com.ibm.cfs.services.network.NetworkPatterns;
import com.ibm.cfs.services.network.NetworkPatternsProvider;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

/**
 * This class helps resolve dependencies between this OSGi bundle and others.
 */
public class VMWareServiceDependencies {
	
	/**
	 * Used only to put the product short name into the illegal-state messages below.
	 */
	private static final ProductInfo PRODUCT = ProductInfo.getInstance();

	/**
	 * Message source for the keys of the illegal-state errors thrown by the assert methods.
	 */
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * Each of these stays null until its setter runs, and every getter checks its field through
	 * the matching assert method first.
	 */
	private static DeploymentServicesFactory deploymentServiceFactory;
	private static CloudManager cloudManager;
	private static ImageLibraryServicesFactory imageLibraryServiceFactory;
	private static NetworkPatternsProvider networkPatternProvider;

	// ----------------------------------------------------------
	// CloudManager dependencies
	//
	
	public void setCloudManager(CloudManager cloudManager) {
		// Qualified with the class name because the parameter has the same name as the static
		// field.
		VMWareServiceDependencies.cloudManager = cloudManager;
	}
	
	/**
	 * Shared guard for the three cloud accessors below, so a missing manager fails the same way in
	 * each.
	 */
	public static void assertCloud() { 
		if (cloudManager == null) { 
			throw new IllegalStateException(MESSAGES.getString("illegal.state.no.cloud.manager", new Object[] { PRODUCT.getShortname() }));
		}
	}
	
	public static Cloud getCloud() {
		assertCloud();
		return cloudManager.getDeploymentCloud();
	}
	
	/**
	 * The manager check comes before the null test, so a null id still throws when no manager is
	 * set; otherwise a null id returns null without asking the manager.
	 */
	public static Cloud getCloud(String cloudId) {
		assertCloud();
		if (cloudId != null) {
			return cloudManager.getDeploymentCloud(cloudId);
		}
		return null;
	}
	
	public static List<CloudGroup> getCloudGroups() {
		assertCloud();
		return cloudManager.getCloudGroups();
	}

	// ----------------------------------------------------------
	// deployment service dependencies
	//

	public void setDeploymentServiceFactory(DeploymentServicesFactory deploymentServiceFactory) {
		VMWareServiceDependencies.deploymentServiceFactory = deploymentServiceFactory;
	}
	
	public static void assertDeploymentServices() { 
		if (deploymentServiceFactory == null) { 
			throw new IllegalStateException(MESSAGES.getString("illegal.state.no.deployment.services", new Object[] { PRODUCT.getShortname() }));
		}
	}
	
	public static DeploymentServices getDeploymentServices() { 
		assertDeploymentServices();
		try {
			// A new DeploymentServices object is requested from the factory on every call, always
			// with the system context.
			return deploymentServiceFactory.newDeploymentServices(CFSContext.SYSTEM_CONTEXT);
		} catch (DeploymentException e) {
			// A DeploymentException from the factory becomes the same unchecked error and message
			// as a missing factory, and the caught exception is not attached as the cause.
			throw new IllegalStateException(MESSAGES.getString("illegal.state.no.deployment.services", new Object[] { PRODUCT.getShortname() }));
		}
	}

	// ----------------------------------------------------------
	// image library dependencies
	//

	public void setImageLibraryServices(ImageLibraryServicesFactory imageServiceFactory) {
		VMWareServiceDependencies.imageLibraryServiceFactory = imageServiceFactory;
	}
	
	public static void assertImageLibraryServices() { 
		if (imageLibraryServiceFactory == null) { 
			throw new IllegalStateException(MESSAGES.getString("illegal.state.no.image.library.services", new Object[] { PRODUCT.getShortname() }));
		}
	}
	
	public static ImageLibraryServices getImageServices() throws ImageLibraryException {
		assertImageLibraryServices();
		// Unlike getDeploymentServices, an ImageLibraryException from the factory reaches the
		// caller as a checked exception.
		return imageLibraryServiceFactory.newImageLibraryServices(CFSContext.SYSTEM_CONTEXT);
	}
	
	// ----------------------------------------------------------
	// network pattern dependencies
	//

	public void setNetworkPatternsProvider(NetworkPatternsProvider networkPatterns) {
		// No class qualifier is needed here because the parameter name differs from the field
		// name.
		networkPatternProvider = networkPatterns;
	}

	public static void assertNetworkPatternProvider() {
		if (networkPatternProvider == null) {
			throw new IllegalStateException(MESSAGES.getString("illegal.state.no.network.pattern.provider", new Object[] { PRODUCT.getShortname() }));
		}
	}
	
	public static NetworkPatterns getNetworkPatterns() {
		assertNetworkPatternProvider();
		// The provider is asked on each call, so nothing is cached in this class.
		return networkPatternProvider.getNetworkPatterns();
	}
}
