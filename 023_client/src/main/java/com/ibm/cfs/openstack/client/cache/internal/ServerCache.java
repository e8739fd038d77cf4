/*
 * Caches OpenStack Server resources on top of the abstract cache base, with an initial capacity of
 * 512. It supplies the hooks the base calls: copying one server or a list of servers, reading the
 * id used as the entry key, and deciding whether a server counts as deleted.
 */
package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.Server;
import com.ibm.cfs.openstack.client.resources.Servers;

import java.util.List;

public class ServerCache extends OpenStackAbstractCache<Server> {

	private static final int SERVER_CACHE_INITIAL_CAPACITY = 512;
		
	public ServerCache() {
		super(SERVER_CACHE_INITIAL_CAPACITY);
	}

	@Override
	protected Server copyResource(Server resource) {
		return new Server(resource);
	}
	
	@Override
	protected List<Server> copyResources(List<Server> resources) {
		Servers servers = new Servers();
		servers.setServers(resources);		
		return new Servers(servers).getServers();
	}

	@Override
	protected boolean isResourceDeleted(Server resource) {
		// Only the DELETED status counts as deleted, so any other status, including null, returns
		// false.
		if(Server.ServerStatus.DELETED == resource.getStatus()) {
			 return true;
		}
		return false;
	}

	@Override
	@SuppressWarnings("unused")
	protected String getResourceId(Server resource) {
		return resource.getId();
	}


  	
}
