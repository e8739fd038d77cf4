/*
 * Removes every virtual server from a Deployment. process rejects any other Deployable with an
 * IllegalArgumentException before calling super.process. It then deletes each server from the
 * deployment and logs the deployment name. When there are no servers, it returns without logging.
 */
package com.ibm.cfs.services.cloud.steps.common;

import com.ibm.cfs.cloud.exceptions.DeploymentPreparationException;
import com.ibm.cfs.cloud.processors.AbstractProcessingStep;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.services.cloud.internal.Log;
import com.ibm.cfs.services.cloud.internal.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Removes virtual servers from a deployment.
 */
public class VirtualServerRemover extends AbstractProcessingStep {

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IllegalArgumentException
	 *             the specified {@code Deployable} is not a {@code Deployment}
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {

		if (!(deployable instanceof Deployment)) {
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.analyzer", getClass().getSimpleName(), deployable.getClass().getSimpleName()));
		}
		super.process(deployable);

		// A copy is iterated because deleteVirtualServer changes the deployment's own list, and
		// looping over that list while deleting from it could fail.
		List<VirtualServer> virtualServers = new ArrayList<>(((Deployment) this.deployment).getVirtualServers());
		if (virtualServers.isEmpty())
			return;

		for (VirtualServer vs : virtualServers) {
			((Deployment) deployable).deleteVirtualServer(vs);
		}

		Log.getInstance().fine(
				new StringBuilder().append("Removed virtal servers from deployment ").append(((Deployment) deployable).getName()).toString()
		);

	}

}
