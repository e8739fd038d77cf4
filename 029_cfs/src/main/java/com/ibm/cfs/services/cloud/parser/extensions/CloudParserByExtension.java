/*
 * Looks up and instantiates the deployment properties parser contributed for a cloud type, version
 * and hypervisor. The finder singleton supplies the store filled from extension contributions, and
 * findProcessor queries it and creates an instance of the matching element's class. A missing
 * contribution or a failed creation is logged and gives null, so callers must handle null.
 */
package com.ibm.cfs.services.cloud.parser.extensions;

import com.ibm.cfs.cloud.CloudDeploymentPropertiesParser;
import com.ibm.cfs.core.extensions.CloudContributionStore;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.parser.CloudParser;
import com.ibm.cfs.util.nls.LocalizedMessages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class CloudParserByExtension implements CloudParser {

	/**
	 * Shared singleton; its store is read once, when the finder class initializes.
	 */
	private CloudParserExtensionFinder extensionFinder = CloudParserExtensionFinder.getInstance();

	private final static LocalizedMessages MESSAGES = Messages.getInstance();

	@Override
	public CloudDeploymentPropertiesParser getCloudDeploymentPropertiesParser(String cloudId, String cloudVersion, String cloudHypervisor) {
		CloudContributionStore<IConfigurationElement> deploymentParMap = extensionFinder.getDeploymentParser();
		return findProcessor(cloudId, cloudVersion, cloudHypervisor, deploymentParMap);
	}

	private <T> T findProcessor(String cloudId, String cloudVersion, String cloudHypervisor, CloudContributionStore<IConfigurationElement> ccs) {
		IConfigurationElement contribution = ccs.query(cloudId, cloudVersion, cloudHypervisor);
		if (contribution == null) {
			Log.getInstance().fine(String.format("Parser for Cloud [%s, %s, %s] was not found.%n", cloudId, cloudVersion, cloudHypervisor));
			return null;
		}
		try {
			// T is inferred from the caller and the cast is unchecked, so a contributed class of
			// the wrong type fails with ClassCastException in getCloudDeploymentPropertiesParser,
			// outside this catch.
			@SuppressWarnings("unchecked")
			T cp = (T) contribution.createExecutableExtension("class");
			return cp;
		} catch (CoreException e) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cloudparserbyextension.problem.instantiating.parser", new Object[] { cloudId, cloudVersion, cloudHypervisor, e.getMessage() }));
			Throwable cause = e.getCause();
			if (cause != null) {
				if (cause instanceof NullPointerException) {
					Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cloudparserbyextension.null.pointer", new Object[] {cause, cause.getStackTrace()[0]}));
				} else {
					// Falls back to the throwable itself when it has no message.
					Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cloudparserbyextension.null.pointer.cause", new Object[] {cause.getMessage() == null? cause: cause.getMessage()}));
				}
			}
			return null;
		}
	}

}
