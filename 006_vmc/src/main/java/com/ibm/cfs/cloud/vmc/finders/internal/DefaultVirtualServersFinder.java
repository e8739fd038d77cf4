/*
 * Lists the ids of the virtual servers in a workload by asking VMControl through the given client,
 * and keeps non-empty answers in a static map shared by every instance. getVirtualServers fills
 * that map on demand, and removeVirtualServers drops an entry so the next lookup goes back to
 * VMControl.
 */
package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CouldNotConnectToCloudException;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.cloud.vmc.internal.VirtualServersFinder;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class DefaultVirtualServersFinder implements VirtualServersFinder {

	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * Keyed by workload id. Only non-empty lists are stored, and an entry stays until
	 * removeVirtualServers is called for that id.
	 */
	private static final Map<String /* workload id */, List<String> /* of virtual server ids */> CACHE = new HashMap<String, List<String>>();
	
	private VMControlClient vmcontrol;
	
	public DefaultVirtualServersFinder(VMControlClient vmcontrol) {
		this.vmcontrol = vmcontrol;
	}

	@Override
	public List<String> getVirtualServers(String workloadID) {
		List<String> virtualServers = CACHE.get(workloadID);
		if (virtualServers != null) {
			// The cached list itself is returned, so every caller for one workload shares the same
			// list instance.
			return virtualServers;
		}
		virtualServers = new ArrayList<String>();
		
		RESTResourceList<VirtualServer> workloadVSs;
		try {
			workloadVSs = vmcontrol.getVirtualServersInWorkload(workloadID);
		} catch (ConnectionFailureException e) {
			throw new CouldNotConnectToCloudException(e);
		} catch (ParserException e) {
			throw new CloudException(e, MESSAGES, "exception.parsing.workload.vs.list");
		}
		// An unsuccessful response and an empty result both return a fresh empty list without
		// caching it, so that workload is queried again on the next call.
		if (! workloadVSs.getResponse().isSuccessful()) {
			return virtualServers;
		}
		if (workloadVSs.isEmpty()) {
			return virtualServers;
		}

		for (VirtualServer virtualServer : workloadVSs) {
			virtualServers.add(virtualServer.getId());
		}
		
		CACHE.put(workloadID, virtualServers);

		return virtualServers;
	}

	@Override
	public List<String> removeVirtualServers(String workloadID) {
		// Returns the list that was cached, or null when nothing was stored for that id.
		return CACHE.remove(workloadID);
	}
}
