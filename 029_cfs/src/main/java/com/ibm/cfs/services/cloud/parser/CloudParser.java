package com.ibm.cfs.services.cloud.parser;

import com.ibm.cfs.cloud.CloudDeploymentPropertiesParser;

/**
 * This interface defines the methods exposed by the Cloud parser. The Cloud
 * specific information is provided in order to look up for the proper
 * CloudDeploymentPropertiesParser.
 */
public interface CloudParser {

	/**
	 * Returns null when no parser is registered for this cloud or it cannot be created.
	 */
	public CloudDeploymentPropertiesParser getCloudDeploymentPropertiesParser(String cloudId, String cloudVersion, String cloudHypervisor);

}
