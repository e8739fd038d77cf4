/*
 * Contract for one stage that examines or prepares a deployment, reporting failure through
 * DeploymentPreparationException.
 */
package com.ibm.cfs.cloud.processors;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.core.resources.Deployable;

public interface ProcessingStep {
	public void process(Deployable deployment) throws DeploymentPreparationException;
}
