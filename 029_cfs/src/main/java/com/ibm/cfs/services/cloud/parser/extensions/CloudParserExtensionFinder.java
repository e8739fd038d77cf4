/*
 * Reads every contribution to the deployment parser extension point, once, into a store keyed by
 * cloud type, version and hypervisor. The constructor runs from the static instance field, so the
 * reading happens when the class initializes and needs the platform extension registry at that
 * moment. readParserFromExtensionPoints walks the extensions and parserContribution stores the
 * parser element under each cloud child. getDeploymentParser hands out that same store.
 */
package com.ibm.cfs.services.cloud.parser.extensions;

import com.ibm.cfs.core.extensions.BasicCloudContributionStore;
import com.ibm.cfs.core.extensions.CloudContributionStore;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.IExtension;
import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;

public class CloudParserExtensionFinder {

	public static final String DEPLOYMENT_PARSER_EXTENSION_POINT_ID = "com.ibm.cfs.services.cloud.deployment.properties.parser";

	private static final String CLOUD_ELEMENT = "cloud";
	private static final String LABEL_ATTRIBUTE = "label";
	private static final String TYPE_ATTRIBUTE = "type";
	private static final String VERSION_ATTRIBUTE = "version";
	private static final String HYPERVISOR_ATTRIBUTE = "hypervisor";
	
	/**
	 * Eagerly built, so an exception while reading contributions surfaces as
	 * ExceptionInInitializerError on first use of the class.
	 */
	private static CloudParserExtensionFinder instance = new CloudParserExtensionFinder();

	/**
	 * Map holding all the deployment parser for the supported Cloud infrastructures.
	 */
	private CloudContributionStore<IConfigurationElement> deploymentParser = new BasicCloudContributionStore();
	

	private CloudParserExtensionFinder() {
		readParserFromExtensionPoints(DEPLOYMENT_PARSER_EXTENSION_POINT_ID, deploymentParser);
	}

	public static CloudParserExtensionFinder getInstance() {
		return instance;
	}

	/**
	 * Read the CloudParser extension point contributions and populate the map.
	 * 
	 * @param extensionPointID
	 * @param ccs
	 */
	private void readParserFromExtensionPoints(String extensionPointID, CloudContributionStore<IConfigurationElement> ccs) {
		IExtensionRegistry registry = Platform.getExtensionRegistry();
		IExtensionPoint extensionPoint = registry.getExtensionPoint(extensionPointID);

		IExtension[] parserContributions = extensionPoint.getExtensions();
		
		Log.getInstance().fine(new StringBuilder("Found ").append(parserContributions.length).append(" parser contributions for extension point \"").append(extensionPoint.getLabel()).append("\"").toString());
		
		// An empty extension point only logs a warning and leaves the store empty; reading still
		// completes.
		if (parserContributions.length == 0) {
			Log.getInstance().warning(Messages.getInstance().getDetailedMessage("log.warning.cloudparserextensionfinder.no.contribution.found", new Object[] {extensionPoint.getLabel()}));
		}
		
		for (IExtension parserContribution: parserContributions) {
			parserContribution(parserContribution, ccs);
		}
	}

	private void parserContribution(IExtension parserContribution, CloudContributionStore<IConfigurationElement> ccs) {
		IConfigurationElement[] elements = parserContribution.getConfigurationElements();
		// Only the first configuration element of each extension is read; any further top-level
		// elements are ignored.
		IConfigurationElement parserElement = elements[0];
		String parserLabel = parserElement.getAttribute(LABEL_ATTRIBUTE);
		Log.getInstance().fine(new StringBuilder("Found contributed parser \"").append(parserLabel).append("\" for Clouds:").toString());
				
		// The same parser element is added once per cloud child, so one parser can serve several
		// clouds, e.g. two cloud children with versions 1 and 2 give two keys for one parser.
		IConfigurationElement[] cloudElements = parserElement.getChildren(CLOUD_ELEMENT);
		for (IConfigurationElement cloudElement: cloudElements) {
			String type = cloudElement.getAttribute(TYPE_ATTRIBUTE);
			String version = cloudElement.getAttribute(VERSION_ATTRIBUTE);
			String hypervisor = cloudElement.getAttribute(HYPERVISOR_ATTRIBUTE);
			// The label is used only in the log line below.
			String label = cloudElement.getAttribute(LABEL_ATTRIBUTE);
			Log.getInstance().fine(new StringBuilder("\t- ").append(label).append(" Cloud").toString());
			ccs.add(type, version, hypervisor, parserElement);
		}
	}

	/**
	 * @return the deploymentParser
	 */
	public CloudContributionStore<IConfigurationElement> getDeploymentParser() {
		// Returns the field itself, not a copy, so all callers share the one store.
		return deploymentParser;
	}

	

}
