/*
 * Caches hypervisors by ID in the simple cache, supplying the hooks the base class uses to key
 * entries and to build what getResource and getResources return.
 */
package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.Hypervisor;
import com.ibm.cfs.openstack.client.resources.Hypervisors;

import java.util.List;

public class HypervisorCache extends OpenStackSimpleCache<Hypervisor> {

	private static final int INITIAL_CAPACITY = 50;

	public HypervisorCache() {
		super(INITIAL_CAPACITY);
	}

	@Override
	protected Hypervisor copyResource(Hypervisor resource) {
		return new Hypervisor(resource);
	}

	@Override
	protected List<Hypervisor> copyResources(List<Hypervisor> resources) {
		Hypervisors hypervisors = new Hypervisors();
		hypervisors.setHypervisors(resources);
		return new Hypervisors(hypervisors).getHypervisors();
	}

	@Override
	protected String getResourceId(Hypervisor resource) {
		// Used as the map key by initialize and updateResouce, so a later hypervisor with the same
		// ID replaces the earlier entry.
		return resource.getId();
	}
}
