/*
 * Builds a hostname-to-hypervisor-type map from a hypervisor list and uses it to set a type on
 * each server. A caller passes a list to refreshHypervisors and then tags servers. A server whose
 * host is not in the map gets UNKNOWN, the host is recorded, and the refresh flag is raised;
 * callers read that flag through isHypervisorsRefreshRequired.
 */
package com.ibm.cfs.openstack.client.impl.internal;

import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Hypervisor.HypervisorType;
import com.ibm.cfs.openstack.client.resources.Hypervisors;
import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Servers;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ServerHypervisorManager {
	/**
	 * Static, so this one lock is shared by every instance.
	 */
	private final static Object LOCK = new Object();
	private volatile boolean isHypevisorsRefreshRequired = true;
	private Hypervisors hypervisors = null;
	/**
	 * Entries are only added or overwritten, never removed, so a host missing from a later refresh
	 * keeps its old type.
	 */
	private Map<String, HypervisorType> hypervisorHostnameToTypeMap = new ConcurrentHashMap<String, HypervisorType>();
	
	public void refreshHypervisors(Hypervisors hypervisors) {
		synchronized (LOCK) {
			this.hypervisors = hypervisors;
			
			if (this.hypervisors != null && this.hypervisors.getHypervisors() != null) {
				for (Hypervisor hypervisor : this.hypervisors.getHypervisors()) {
					if (hypervisor != null && hypervisor.getHypervisorHostname() != null && hypervisor.getHypervisorType() != null) {
						hypervisorHostnameToTypeMap.put(hypervisor.getHypervisorHostname(), hypervisor.getHypervisorType());
					}
				}
			}
			
			// Cleared even when the list or its contents were null.
			isHypevisorsRefreshRequired = false;
		}
	}
	
	public void setServerHypervisorType(Server server) {
		if (server != null) {
			// A server with a null hostname gets UNKNOWN without touching the map or the flag.
			HypervisorType hypervisorType = HypervisorType.UNKNOWN;
			if (server.getHypervisorHostname() != null) {
				synchronized (LOCK) {
				hypervisorType = hypervisorHostnameToTypeMap.get(server.getHypervisorHostname());
				if (hypervisorType == null) {
					// unknown host: remember it as UNKNOWN and ask for a hypervisor refresh
					hypervisorType = HypervisorType.UNKNOWN;
					// Later lookups of this host find UNKNOWN rather than null, so the flag is
					// raised only once per new host until a refresh replaces the entry.
					hypervisorHostnameToTypeMap.put(server.getHypervisorHostname(), hypervisorType);
					isHypevisorsRefreshRequired = true;
				}
				}
			}
			server.setHypervisorType(hypervisorType);
		}
	}
	
	public void setServersHypervisorType(Servers servers) {
		if (servers != null && servers.getServers() != null) {
			for (Server server : servers.getServers()) {
				setServerHypervisorType(server);
			}
		}
	}
	
	public boolean isHypervisorsRefreshRequired() {
		return isHypevisorsRefreshRequired;
	}
}
