/*
 * Decides per server whether a server action or a backup restore is allowed, based on the server's
 * hypervisor type; only PowerVM servers are restricted, and every other hypervisor type is allowed
 * everything. One eagerly created instance is shared through getInstance.
 */
package com.ibm.cfs.cloud.openstack.utilities.internal;

import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.ServerAction;

public class HypervisorCapabilityManager {
	
	private static HypervisorCapabilityManager instance = new HypervisorCapabilityManager();
	
	private HypervisorCapabilityManager() {
	}
	
	public static HypervisorCapabilityManager getInstance() {
		return instance;
	}

	public boolean validateServerActionSupported(ServerAction action, Server server) {
		// equals is called on the constant, so a null hypervisor type skips all checks and the
		// action is allowed.
		if (Hypervisor.HypervisorType.POWERVM.equals(server.getHypervisorType())) {
			//For powerVM, don't support Suspend, Resume, Backup, 
			//Snapshot only support when the instance stopped.
			if (ServerAction.SUSPEND.equals(action) || ServerAction.RESUME.equals(action)) {
				return false;
			}
			if (ServerAction.BACKUP.equals(action)) {
				return false;
			}
			if (ServerAction.SNAPSHOT.equals(action)) {
				// A PowerVM snapshot passes only when the status is SHUTOFF or STOPPED; any other
				// status, or null, returns false.
				if (Server.ServerStatus.SHUTOFF.equals(server.getStatus()) || Server.ServerStatus.STOPPED.equals(server.getStatus())) {
					return true;
				} else {
					return false;
				}
			}
		}
		// Reached for non-PowerVM servers and for PowerVM actions other than suspend, resume,
		// backup and snapshot.
		return true;
	}
	
	public boolean validateRestoreBackupSupported(Server server) {
		if (Hypervisor.HypervisorType.POWERVM.equals(server.getHypervisorType())) {
			return false;
		}
		return true;
	}
}
