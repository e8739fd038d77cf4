/*
 * Caches volume Snapshot resources and builds its copies by hand instead of through a copy
 * constructor. copyResources reuses copyResource for each element, so a single snapshot and a list
 * of snapshots are copied the same way.
 */
package com.ibm.cfs.openstack.client.cache.internal;

import com.ibm.cfs.openstack.client.resources.Snapshot;

import java.util.ArrayList;
import java.util.List;

public class VolumeSnapshotCache extends OpenStackSimpleCache<Snapshot> {

	private static final int CACHE_INITIAL_CAPACITY = 512;

	public VolumeSnapshotCache() {
		super(CACHE_INITIAL_CAPACITY);
	}

	@Override
	protected Snapshot copyResource(Snapshot resource) {
		// The copy gets these eleven properties from the source, and any Snapshot property not set
		// here keeps its default value.
		Snapshot volumeSnapshot = new Snapshot();
		
		volumeSnapshot.setCreated(resource.getCreated());
		volumeSnapshot.setDescription(resource.getDescription());
		volumeSnapshot.setEndOfCollection(resource.isEndOfCollection());
		volumeSnapshot.setId(resource.getId());
		volumeSnapshot.setMetadata(resource.getMetadata());
		volumeSnapshot.setName(resource.getName());
		volumeSnapshot.setProjectId(resource.getProjectId());
		volumeSnapshot.setResponse(resource.getResponse());
		volumeSnapshot.setSizeGB(resource.getSizeGB());
		volumeSnapshot.setStatus(resource.getStatus());
		volumeSnapshot.setVolumeId(resource.getVolumeId());
		return volumeSnapshot;
	}
	
	@Override
	protected List<Snapshot> copyResources(List<Snapshot> resources) {
		// The list is sized to the input up front and keeps the input order. A null input list or
		// a null element fails, the element case inside copyResource.
		ArrayList<Snapshot> volumeSnapshotList = new ArrayList<Snapshot>(resources.size());
		for( Snapshot snapshot : resources ) {
			volumeSnapshotList.add(copyResource(snapshot));
		}
		return volumeSnapshotList;
	}

	@Override
	@SuppressWarnings("unused")
	protected String getResourceId(Snapshot resource) {
		return resource.getId();
	}


}
