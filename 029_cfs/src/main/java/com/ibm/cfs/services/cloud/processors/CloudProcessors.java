/*
 * Declares one lookup per deployment lifecycle event. Each returns the AbstractProcessor that
 * handles that event for a cloud identified by cloud type, cloud version and hypervisor type.
 * Every method takes the same three keys, so one cloud description selects a whole matching set of
 * processors.
 */
package com.ibm.cfs.services.cloud.processors;

import com.ibm.cfs.cloud.processors.AbstractProcessor;

public interface CloudProcessors {
	/**
	 * As implemented by CloudProcessorsByExtension, a null return means either no processor
	 * matched the three keys or the matching one could not be created.
	 */
	public AbstractProcessor getPreDeploymentProcessor(String cloudType, String cloudVersion, String hypervisorType);
	public AbstractProcessor getDeploymentAttemptProcessor(String cloudType, String cloudVersion, String hypervisorType);
	public AbstractProcessor getDeploymentExecutionProcessor(String cloudType, String cloudVersion, String hypervisorType);
	public AbstractProcessor getDeploymentFailureProcessor(String cloudType, String cloudVersion, String hypervisorType);
	public AbstractProcessor	getSubDeploymentExecutionProcessor(String cloudType, String cloudVersion, String hypervisorType);
	public AbstractProcessor getAppliancePreconfigurationProcessor(String cloudType, String cloudVersion, String hypervisorType);
	public AbstractProcessor getDeploymentResizeProcessor(String cloudType, String cloudVersion, String hypervisorType);
	public AbstractProcessor getDeploymentDuplicationProcessor(String cloudType, String cloudVersion, String hypervisorType);
	public AbstractProcessor getDeploymentRestoreProcessor(String cloudType, String cloudVersion, String hypervisorType);
	public AbstractProcessor getPostDeploymentProcessor(String cloudType, String cloudVersion, String hypervisorType);
	public AbstractProcessor getPreMigrationProcessor(String cloudType, String cloudVersion, String hypervisorType);

}
