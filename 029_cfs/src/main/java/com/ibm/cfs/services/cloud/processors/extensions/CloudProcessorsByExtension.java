/*
 * Resolves lifecycle processors from Eclipse extension contributions. Each public method takes the
 * store for its event from the shared CloudProcessorsExtensionFinder singleton and hands it to
 * findProcessor. findProcessor queries that store with the cloud type, version and hypervisor type
 * and instantiates the matching element's class. A missing match and a failed instantiation both
 * return null, so callers get the same result in either case and must check for it.
 */
package com.ibm.cfs.services.cloud.processors.extensions;

import com.ibm.cfs.cloud.processors.AbstractProcessor;
import com.ibm.cfs.core.extensions.CloudContributionStore;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;
import com.ibm.cfs.services.cloud.processors.CloudProcessors;
import com.ibm.cfs.util.nls.LocalizedMessages;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IConfigurationElement;

public class CloudProcessorsByExtension implements CloudProcessors {

	/**
	 * Every instance reads the same singleton, whose stores are filled once when the finder class
	 * is initialized; creating this class does not scan the registry again.
	 */
	private CloudProcessorsExtensionFinder extensionFinder = CloudProcessorsExtensionFinder.getInstance();
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * The lookups below differ only in which store they take from the finder. Mapping a new event
	 * needs a new store there and a matching method here.
	 */
	@Override
	public AbstractProcessor getDeploymentAttemptProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getDeploymentAttemptedProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}
	
	@Override
	public AbstractProcessor getPreDeploymentProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getDeploymentPreconfigProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}
	
	@Override
	public AbstractProcessor getAppliancePreconfigurationProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getAppliancePreconfigureProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}

	@Override
	public AbstractProcessor getDeploymentExecutionProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getDeploymentExecuteProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}

	@Override
	public AbstractProcessor getDeploymentFailureProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getDeploymentFailedProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}

	@Override
	public AbstractProcessor getDeploymentResizeProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getDeploymentResizeProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}

	@Override
	public AbstractProcessor getSubDeploymentExecutionProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getSubDeploymentExecuteProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}


	@Override
	public AbstractProcessor getDeploymentDuplicationProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getDeploymentDuplicatedProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}

	@Override
	public AbstractProcessor getDeploymentRestoreProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getDeploymentRestoreProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}

	@Override
	public AbstractProcessor getPostDeploymentProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getPostDeploymentProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}
	
	/**
	 * Each successful call returns a new processor object, because createExecutableExtension
	 * builds a fresh instance; nothing is cached here.
	 */
	private AbstractProcessor findProcessor(String cloudType, String cloudVersion, String hypervisorType, CloudContributionStore<IConfigurationElement> store) {
		IConfigurationElement processorElement = store.query(cloudType, cloudVersion, hypervisorType);
		// If we couldn't find anything...
		if (processorElement == null) {
			Log.getInstance().fine(String.format("Processor for Cloud [%s, %s, %s] was not found.%n", cloudType, cloudVersion, hypervisorType));
			return null;
		}
		try {
			// Instantiates the class named in the element's "class" attribute. The result is cast
			// to AbstractProcessor, so the contributed class must extend it.
			return (AbstractProcessor) processorElement.createExecutableExtension("class");
		}
		catch (CoreException e) {
			Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cloudprocessorsbyextension.problem.instantiating.processor", new Object[] {
					cloudType,
					cloudVersion,
					hypervisorType,
					e.getMessage()
			}));
			
			// The cause of the CoreException is logged separately, because the first log line
			// holds only the outer message.
			Throwable cause = e.getCause();
			if (cause != null) {
				if (cause instanceof NullPointerException) {
					// For a NullPointerException, the cause and its first stack frame are logged
					// to show where it was thrown.
					Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cloudprocessorsbyextension.null.pointer", new Object[] {
							cause,
							cause.getStackTrace()[0]
					}));					
				} else {
					// Other causes log their message, or the cause object itself when the message
					// is null.
					Log.getInstance().severe(MESSAGES.getDetailedMessage("log.severe.cloudprocessorsbyextension.null.pointer.cause", 
							new Object[] { cause.getMessage() == null ? cause : cause.getMessage() }));
				}
			}
			// Returns null after logging, the same result as the not-found path.
			return null;
		}
	}

	/**
	 * Works like the lookups above, but is declared after findProcessor; it takes the
	 * pre-migration store.
	 */
	@Override
	public AbstractProcessor getPreMigrationProcessor(String cloudType, String cloudVersion, String hypervisorType) {
		CloudContributionStore<IConfigurationElement> store = extensionFinder.getPreMigrationProcessors();
		return findProcessor(cloudType, cloudVersion, hypervisorType, store);
	}

}
