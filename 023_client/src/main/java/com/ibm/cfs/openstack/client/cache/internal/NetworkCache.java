/*
 * Caches networks by ID in the simple cache, supplying the hooks the base class uses to key
 * entries and to build what getResource and getResources return.
 */
package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.Network;
import com.ibm.cfs.openstack.client.resources.Networks;

import java.util.List;

public class NetworkCache extends OpenStackSimpleCache<Network> {

	// Start with 32 slots; this can be extended as needed
	private static final int CACHE_INITIAL_CAPACITY = 32;
	
	public NetworkCache() {
		super(CACHE_INITIAL_CAPACITY);
	}

	@Override
	protected Network copyResource(Network resource) {
		return new Network(resource);
	}

	@Override
	protected List<Network> copyResources(List<Network> resources) {
		Networks networks = new Networks();
		networks.setNetworks(resources);
		return new Networks(networks).getNetworks();
	}

	@Override
	protected String getResourceId(Network resource) {
		// This ID is the map key, so removeResouce must be given the same value to drop the
		// network.
		return resource.getId();
	}
}
