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
 * Sets the state of all virtual servers in a deployment to the specified state.
 */
public class VirtualServerStateSetter extends AbstractProcessingStep {

	/**
	 * Applied unchanged to every server. It is not checked for null.
	 */
	private VirtualServer.State vsState;

	/**
	 * Constructor
	 * 
	 * @param virtualServerState
	 *            the state to set on all {@code VirtualServer}s in a deployment
	 */
	public VirtualServerStateSetter(VirtualServer.State virtualServerState) {
		// Stored as given; a null is passed on to each server as is.
		this.vsState = virtualServerState;
	}

	/**
	 * {@inheritDoc}
	 * 
	 * @throws IllegalArgumentException
	 *             the specified {@code Deployable} is not a {@code Deployment}
	 */
	@Override
	public void process(Deployable deployable) throws DeploymentPreparationException {

		// The type check comes before the base step, so a non-Deployment is rejected before any
		// base processing is done.
		if (!(deployable instanceof Deployment)) {
			throw new IllegalArgumentException(Messages.getInstance().getString("illegal.argument.analyzer", getClass().getSimpleName(), deployable.getClass().getSimpleName()));
		}
		super.process(deployable);

		// iterate over a copy of the virtual server list
		List<VirtualServer> virtualServers = new ArrayList<>(((Deployment) this.deployment).getVirtualServers());
		// With no servers the step returns without logging.
		if (virtualServers.isEmpty())
			return;

		// Every server gets the same state, whatever state it had before.
		for (VirtualServer vs : virtualServers) {
			vs.setState(vsState);
		}

		Log.getInstance().fine(
				new StringBuilder().append("Updated virtual server state to ").append(vsState).toString()
		);
	}

}
