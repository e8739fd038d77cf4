/*
 * Caches flavors by ID in the simple cache; the base class calls these hooks to key each entry and
 * to build what getResource and getResources return.
 */
package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.Flavor;
import com.ibm.cfs.openstack.client.resources.Flavors;

import java.util.List;

public class FlavorCache extends OpenStackSimpleCache<Flavor> {
	
	private static final int INITIAL_CAPACITY = 50;

	public FlavorCache() {
		super(INITIAL_CAPACITY);
	}

	@Override
	protected Flavor copyResource(Flavor resource) {
		return new Flavor(resource);
	}

	@Override
	protected List<Flavor> copyResources(List<Flavor> resources) {
		Flavors flavors = new Flavors();
		// Wrapping the list lets the Flavors copy constructor build the returned list.
		flavors.setFlavors(resources);
		return new Flavors(flavors).getFlavors();
	}

	@Override
	protected String getResourceId(Flavor resource) {
		return resource.getId();
	}
}
