package com.ibm.cfs.core.resources;

import com.ibm.cfs.core.internal.Messages;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups several deployments under one. Each child is hidden and tied to this deployment's project
 * and account, and the reported state and servers are derived from the children.
 */
public class MultiDeployment extends Deployment {
	private List<Deployment> deployments;

	/*****************************************
	 * Constructors
	 *****************************************/
	public MultiDeployment() {
		deployments = new ArrayList<Deployment>();
	}

	/*****************************************
	 * Implemented methods
	 *****************************************/
	/**
	 * Get the list of deployments defined in this multi deployment object
	 * 
	 * @return list of deployments
	 */
	public List<Deployment> getDeployments() {
		return deployments;
	}

	/**
	 * Add a new deployment to this multi deployment and update project
	 * 
	 * @param newDeployment
	 */
	public void addDeployment(Deployment newDeployment) {
		// Children are hidden, so only the parent deployment is shown on its own.
		newDeployment.setVisible(false);
		deployments.add(newDeployment);
		// A child is registered with the project and account only if they are already set when it
		// is added. Children added earlier are not registered again later.
		if (project != null) {
			project.addDeployment(newDeployment);
			newDeployment.setProject(project);
		}
		if (account != null) {
			account.addDeployment(newDeployment);
			newDeployment.setAccount(account);
		}
	}

	/**
	 * calculate the state of the deployment
	 * 
	 * @return deployment state
	 */
	@Override
	public State getState() {
		// The parent's own ATTEMPTED or DELETING state overrides anything the children report.
		if (super.getState() == State.ATTEMPTED || super.getState() == State.DELETING)
			return super.getState();

		// The first child in list order whose state matches one of these checks decides the
		// result. For example, [FAILED, EXECUTING] gives FAILED. Children in other states are
		// skipped, and an empty list gives OK.
		for (Deployment d : deployments) {
			if (d.getState() == State.EXECUTING || d.getState() == State.NEW)
				return State.EXECUTING;

			if (d.getState() == State.FAILED)
				return State.FAILED;

			if (d.getState() == State.UNKNOWN)
				return State.UNKNOWN;

			if (d.getState() == State.ATTEMPTED)
				return State.ATTEMPTED;

			if (d.getState() == State.RESIZING)
				return State.RESIZING;
			
			if (d.getState() == State.STOPPED)
				return State.STOPPED;

			if (d.getState() == State.EXPIRED)
				return State.EXPIRED;
		}
		return State.OK;
	}

	/**
	 * With root true, the children's logs are appended. With false, only this deployment's own log
	 * is returned.
	 */
	public String getDeploymentLogs(boolean root) {

		if (root)
			return getDeploymentLogs();

		return super.getDeploymentLogs();
	}

	/**
	 * Before each child's log, a header naming that child is appended to this deployment's log.
	 * The combined log is then returned, and this deployment's own log is set back as it was.
	 */
	@Override
	public String getDeploymentLogs() {
		String ownLogs = super.getDeploymentLogs();
		for (Deployment subDeployment : deployments) {

			// append some information to the log before each sub deployment
			appendToDeploymentLogs("-----------------------------------------------");
			appendToDeploymentLogs(Messages.getInstance().getString("log.subdeploy", new Object[] { subDeployment.getName() }));
			appendToDeploymentLogs("-----------------------------------------------");

			appendToDeploymentLogs(subDeployment.getDeploymentLogs());
		}

		String logs = super.getDeploymentLogs();
		setDeploymentLogs(ownLogs);
		return logs;
	}

	/*****************************************
	 * Overridden methods
	 * 
	 * Overridden methods return virtual
	 * servers based on all deployments in the multi deployment object
	 *****************************************/

	@Override
	public List<VirtualServer> getVirtualServers() {
		// Builds a new list from the children only, skipping null entries. Servers held directly
		// by the parent are not included.
		List<VirtualServer> virtualServers = new ArrayList<VirtualServer>();
		for (Deployment deployment : deployments) {
			if (deployment == null)
				continue;

			virtualServers.addAll(deployment.getVirtualServers());
		}
		return virtualServers;
	}

	@Override
	public String toString() {
		StringBuilder buffer = new StringBuilder(super.toString());
		buffer.append("- Deployments: " + getDeployments());
		return buffer.toString();
	}
}
