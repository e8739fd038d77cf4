/*
 * Re-checks one tracked deployment: if its id is still in the list and the cloud now reports the
 * deployment as OK, the id is removed and a successful-execution event goes to the event source's
 * listeners. Connection failures are logged, not rethrown.
 */
package com.ibm.cfs.cloud.vmc.events.internal;

import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.cloud.vmc.internal.VMControlCloud;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.events.DeploymentEvent;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.List;

public class VMControlDeploymentDoubleCheckTask implements Runnable {

	private String oid;
	/**
	 * The caller keeps a reference to this list, so once the id is removed here, a later run for
	 * the same id sends no second event.
	 */
	private List<String> workloadsBeingCreated;
	private VMControlCloud cloud;
	private VMControlDeploymentEventSource eventSource;

	private static final LocalizedMessages MESSAGES = Messages.getInstance();

	public VMControlDeploymentDoubleCheckTask(String oid,
			List<String> workloadsBeingCreated, VMControlCloud cloud,
			VMControlDeploymentEventSource eventSource) {
		super();
		this.oid = oid;
		this.workloadsBeingCreated = workloadsBeingCreated;
		this.cloud = cloud;
		this.eventSource = eventSource;
	}

	public void run() {
		try {
			if (workloadsBeingCreated.contains(oid)) {
				Deployment dep = cloud.getDeployment(oid);
				if (dep != null) {
					// Any state other than OK leaves the id in the list, so a later run can still
					// report it.
					if (dep.getState().equals(Deployment.State.OK)) {
						workloadsBeingCreated.remove(oid);
						DeploymentEvent event = new DeploymentEvent(dep,
								DeploymentEvent.Action.DEPLOYMENT_EXECUTION_SUCCESSFUL, null,
								cloud.getId());
						eventSource.notifyListeners(event);
					}

				}
			}
		} catch (ConnectionFailureException e) {
			// The failure is only logged, and the id stays in the list.
			Log.getInstance().severe(MESSAGES.getString("error.connecting.vmc.realted.resources"));
		}
	}
}
