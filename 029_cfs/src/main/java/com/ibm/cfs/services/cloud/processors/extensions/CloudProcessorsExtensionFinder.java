/*
 * Scans the Eclipse extension registry once, when the class is loaded, and sorts processor
 * contributions into one store per lifecycle event. The eagerly created singleton's constructor
 * walks eleven extension point IDs. For each contribution it takes the first configuration element
 * as the processor and registers it under the type, version and hypervisor of every cloud child.
 * Getters hand the filled stores to CloudProcessorsByExtension, which queries them. Contributions
 * installed after this scan are not seen, because nothing reads the registry again.
 */
package com.ibm.cfs.services.cloud.processors.extensions;

import com.ibm.cfs.core.extensions.BasicCloudContributionStore;
import com.ibm.cfs.core.extensions.CloudContributionStore;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class CloudProcessorsExtensionFinder {
	/**
	 * Public extension point IDs, one per lifecycle event; the constructor pairs each with its
	 * store.
	 */
	public static final String DEPLOYMENT_PRECONFIGURE_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.events.deployment.preconfigure";
	public static final String DEPLOYMENT_EXECUTE_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.events.deployment.execute";
	public static final String DEPLOYMENT_FAILED_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.events.deployment.failed";
	public static final String DEPLOYMENT_ATTEMPTED_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.events.deployment.attempted";
	public static final String DEPLOYMENT_SUBS_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.events.deployment.subs";
	public static final String DEPLOYMENT_RESIZE_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.events.deployment.resize";
	public static final String VA_PRECONFIGURE_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.events.appliance.preconfigure";
	public static final String DEPLOYMENT_DUPLICATE_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.events.deployment.duplicate";
	public static final String DEPLOYMENT_RESTORE_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.events.deployment.restore";
	public static final String DEPLOYMENT_POST_DEPLOY_POINT_ID = "com.ibm.cfs.services.cloud.events.deployment.post.deploy";
	public static final String DEPLOYMENT_PRE_MIGRATION_POINT_ID = "com.ibm.cfs.services.cloud.events.deployment.migrate.preconfigure";
	
	
	/**
	 * Element and attribute names used to read contributions: a processor element with a label,
	 * holding cloud children that each have a type, version, hypervisor and label.
	 */
	private static final String CLOUD_ELEMENT = "cloud";
	private static final String LABEL_ATTRIBUTE = "label";
	private static final String TYPE_ATTRIBUTE = "type";
	private static final String VERSION_ATTRIBUTE = "version";
	private static final String HYPERVISOR_ATTRIBUTE = "hypervisor";
	
	/**
	 * Built during class initialization, so the registry scan runs on first use of the class,
	 * before getInstance can return.
	 */
	private static CloudProcessorsExtensionFinder instance = new CloudProcessorsExtensionFinder();


	/**
	 * Stores are initialized before the constructor body runs, so they exist when it fills them.
	 * Each holds processor elements keyed by cloud type, version and hypervisor.
	 */
	private CloudContributionStore<IConfigurationElement> deploymentPreconfigProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();
	private CloudContributionStore<IConfigurationElement> deploymentExecuteProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();
	private CloudContributionStore<IConfigurationElement> deploymentFailedProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();
	private CloudContributionStore<IConfigurationElement> deploymentAttemptedProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();
	private CloudContributionStore<IConfigurationElement> subDeploymentExecuteProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();
	private CloudContributionStore<IConfigurationElement> deploymentResizeProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();
	private CloudContributionStore<IConfigurationElement> deploymentDuplicateProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();
	private CloudContributionStore<IConfigurationElement> appliancePreconfigProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();
	private CloudContributionStore<IConfigurationElement> deploymentRestoreProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();
	private CloudContributionStore<IConfigurationElement> deploymentPostDeployProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();
	private CloudContributionStore<IConfigurationElement> deploymentPreMigrationProcessors =
			new BasicCloudContributionStore<IConfigurationElement>();

	private CloudProcessorsExtensionFinder() {

		// Each call fills one store from one extension point. Call order does not change the
		// result, because each call touches only its own store.
		readProcessorsFromExtensionPoints(DEPLOYMENT_PRECONFIGURE_EXTENSION_POINT_ID, deploymentPreconfigProcessors);
		readProcessorsFromExtensionPoints(DEPLOYMENT_EXECUTE_EXTENSION_POINT_ID, deploymentExecuteProcessors);
		readProcessorsFromExtensionPoints(DEPLOYMENT_FAILED_EXTENSION_POINT_ID, deploymentFailedProcessors);
		readProcessorsFromExtensionPoints(DEPLOYMENT_ATTEMPTED_EXTENSION_POINT_ID, deploymentAttemptedProcessors);
		readProcessorsFromExtensionPoints(DEPLOYMENT_RESIZE_EXTENSION_POINT_ID, deploymentResizeProcessors);
		readProcessorsFromExtensionPoints(DEPLOYMENT_SUBS_EXTENSION_POINT_ID, subDeploymentExecuteProcessors);
		readProcessorsFromExtensionPoints(DEPLOYMENT_DUPLICATE_EXTENSION_POINT_ID, deploymentDuplicateProcessors);
		readProcessorsFromExtensionPoints(VA_PRECONFIGURE_EXTENSION_POINT_ID, appliancePreconfigProcessors);
		readProcessorsFromExtensionPoints(DEPLOYMENT_RESTORE_EXTENSION_POINT_ID, deploymentRestoreProcessors);
		readProcessorsFromExtensionPoints(DEPLOYMENT_POST_DEPLOY_POINT_ID, deploymentPostDeployProcessors );
		readProcessorsFromExtensionPoints(DEPLOYMENT_PRE_MIGRATION_POINT_ID, deploymentPreMigrationProcessors);
		
	}

	/**
	 * Reads every contribution to one extension point into the given store. An extension point
	 * with no contributions leaves its store empty, so later lookups for that event return null.
	 */
	private void readProcessorsFromExtensionPoints(String extensionPointID, CloudContributionStore<IConfigurationElement> store) {

		IExtensionRegistry registry = Platform.getExtensionRegistry();
		// getExtensionPoint yields null for an ID that no plug-in declares, and the next line uses
		// the result directly, so every ID above must be declared.
		IExtensionPoint extensionPoint = registry.getExtensionPoint(extensionPointID);
		IExtension[] processorContributions = extensionPoint.getExtensions();

		Log.getInstance().fine("Found " + processorContributions.length + " processor contributions for extension point \"" + extensionPoint.getLabel() + "\"");

		// Zero contributions is only warned about, not rejected.
		if (processorContributions.length == 0) {
			Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.cloudprocessorextensionfinder.no.contribution.found", new Object[] {extensionPoint.getLabel()}));
		}

		for (IExtension processorContribution: processorContributions) {
			processContribution(processorContribution, store);

		}
	}

	/**
	 * Registers one contribution, reading only its first configuration element as the processor,
	 * so further top-level elements in the same contribution are ignored. A contribution must have
	 * at least one element, or the index throws ArrayIndexOutOfBoundsException.
	 */
	private void processContribution(IExtension processorContribution, CloudContributionStore<IConfigurationElement> store) {

		IConfigurationElement[] elements = processorContribution.getConfigurationElements();

		IConfigurationElement processorElement = elements[0];
		// The processor label is used only for the log line, as is the cloud label below.
		String processorLabel = processorElement.getAttribute(LABEL_ATTRIBUTE);
		Log.getInstance().fine("Found contributed processor \"" + processorLabel + "\" for Clouds:");

		// A processor with no cloud children is logged but stored nowhere, so no lookup can ever
		// find it.
		IConfigurationElement[] cloudElements = processorElement.getChildren(CLOUD_ELEMENT);

		for (IConfigurationElement cloudElement: cloudElements) {
			String type = cloudElement.getAttribute(TYPE_ATTRIBUTE);
			String version = cloudElement.getAttribute(VERSION_ATTRIBUTE);
			String hypervisor = cloudElement.getAttribute(HYPERVISOR_ATTRIBUTE);
			String label = cloudElement.getAttribute(LABEL_ATTRIBUTE);
			Log.getInstance().fine("\t- " + label + " Cloud");

			// The same processor element is added once per cloud child. For example, a processor
			// listing clouds (A, 1, X) and (B, 2, Y) is stored under both keys, and a query for
			// either key returns that one element.
			store.add(type, version, hypervisor, processorElement);
		}
	}

	/**
	 * Returns the single instance built at class initialization; all callers share its stores.
	 */
	public static CloudProcessorsExtensionFinder getInstance() {
		return instance;
	}

	/**
	 * Getters return the live store fields, not copies, so adding to one changes what every lookup
	 * sees.
	 */
	public CloudContributionStore<IConfigurationElement> getDeploymentPreconfigProcessors() {
		return deploymentPreconfigProcessors;
	}

	public CloudContributionStore<IConfigurationElement> getDeploymentExecuteProcessors() {
		return deploymentExecuteProcessors;
	}
	
	public CloudContributionStore<IConfigurationElement> getAppliancePreconfigureProcessors() {
		return appliancePreconfigProcessors;
	}

	public CloudContributionStore<IConfigurationElement> getDeploymentFailedProcessors() {
		return deploymentFailedProcessors;
	}
	
	public CloudContributionStore<IConfigurationElement> getDeploymentResizeProcessors() {
		return deploymentResizeProcessors;
	}
	
	public CloudContributionStore<IConfigurationElement> getDeploymentRestoreProcessors() {
		return deploymentRestoreProcessors;
	}


	public CloudContributionStore<IConfigurationElement> getSubDeploymentExecuteProcessors() {
		return subDeploymentExecuteProcessors;
	}

	public CloudContributionStore<IConfigurationElement> getDeploymentAttemptedProcessors() {
		return deploymentAttemptedProcessors;
	}
	
	/**
	 * Returns the store filled from the duplicate extension point, even though the getter's name
	 * is worded differently.
	 */
	public CloudContributionStore<IConfigurationElement> getDeploymentDuplicatedProcessors() {
		return deploymentDuplicateProcessors;
	}

	public CloudContributionStore<IConfigurationElement> getPostDeploymentProcessors() {
		return deploymentPostDeployProcessors;
	}
	
	public CloudContributionStore<IConfigurationElement> getPreMigrationProcessors() {
		return deploymentPreMigrationProcessors;
	}

}
