/*
 * Caches CinderVolume resources with an initial capacity of 512, giving the simple cache base its
 * copy hooks and the volume id used as each entry's key.
 */
package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.CinderVolume;
import com.ibm.cfs.openstack.client.resources.CinderVolumes;

import java.util.List;

public class VolumeCache extends OpenStackSimpleCache<CinderVolume> {

	private static final int CACHE_INITIAL_CAPACITY = 512;

	public VolumeCache() {
		super(CACHE_INITIAL_CAPACITY);
	}

	@Override
	protected CinderVolume copyResource(CinderVolume resource) {
		return new CinderVolume(resource);
	}
	
	@Override
	protected List<CinderVolume> copyResources(List<CinderVolume> resources) {
		// Wraps the list in a CinderVolumes holder and returns the list taken from a second holder
		// built by the CinderVolumes copy constructor.
		CinderVolumes Volumes = new CinderVolumes();
		Volumes.setVolumes(resources);		
		return new CinderVolumes(Volumes).getVolumes();
	}

	@Override
	@SuppressWarnings("unused")
	protected String getResourceId(CinderVolume resource) {
		return resource.getId();
	}


}
