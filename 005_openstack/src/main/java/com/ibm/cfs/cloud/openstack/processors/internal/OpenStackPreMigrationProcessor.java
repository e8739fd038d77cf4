/*
 * Builds a processor that registers a migrate-throttling step and hands it the deployment services
 * client.
 */
package com.ibm.cfs.cloud.openstack.processors.internal;

import com.ibm.cfs.app.services.exceptions.DeploymentException;
import com.ibm.cfs.cloud.openstack.OpenStackServiceDependencies;
import com.ibm.cfs.cloud.openstack.processors.steps.internal.OpenStackDeploymentVirtualServerMigrateThrottlePocessingStep;
import com.ibm.cfs.cloud.processors.AbstractProcessor;

public class OpenStackPreMigrationProcessor extends AbstractProcessor {

    /**
     * Default constructor.
     * 
     * @throws DeploymentException
     */
    public OpenStackPreMigrationProcessor() throws DeploymentException {

	// Any DeploymentException from getting the services or building the step propagates out of the
	// constructor, so creating this processor can fail.
	this.addProcessingStep(
		new OpenStackDeploymentVirtualServerMigrateThrottlePocessingStep(OpenStackServiceDependencies.getDeploymentServices()));
    }
}
