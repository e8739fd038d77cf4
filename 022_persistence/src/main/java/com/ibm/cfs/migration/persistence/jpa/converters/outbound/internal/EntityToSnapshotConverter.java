/*
 * Turns a snapshot entity into a Snapshot resource. It copies the scalar fields, caches the
 * result, and then attaches the snapshot's virtual server. That server is taken from the cache if
 * it was already converted; otherwise it is converted by a virtual-server converter that shares
 * the cache.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.SnapshotEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToSnapshotConverter extends AbstractEntityConverter<SnapshotEntity, Snapshot> {

	public EntityToSnapshotConverter() {
		super();
	}
	
	public EntityToSnapshotConverter(InstanceMap conversionCache)  {
		super(conversionCache);
	}
	
	@Override
	public Snapshot convert(SnapshotEntity sourceObject) throws EntityConversionException {
		Snapshot pojo = new Snapshot();
		convert(sourceObject, pojo);
		return pojo;
	}

	private void convertRelations(SnapshotEntity sourceObject, Snapshot pojo) {
		// Virtual Server
		VirtualServerEntity virtualServerEntity = sourceObject.getVirtualServer();
		if (virtualServerEntity!=null) {
			VirtualServer virtualServer = getCached(VirtualServer.class, virtualServerEntity);
			if (virtualServer==null) {
				virtualServer = new VirtualServer();
				new EntityToVirtualServerConverter(cache).convert(virtualServerEntity, virtualServer);
			}
			pojo.setVirtualServer(virtualServer);
		}

	}

	@Override
	public void convert(SnapshotEntity sourceObject, Snapshot destObject) throws EntityConversionException {
		assertNotNull(sourceObject,destObject);

		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setCreationTimestamp(sourceObject.getCreationTime());
		destObject.setExpirationTimestamp(sourceObject.getExpirationTime());
		// The stored status string must be exactly the name of a Snapshot.Status constant, or
		// valueOf throws IllegalArgumentException and the conversion fails.
		destObject.setStatus(Snapshot.Status.valueOf(sourceObject.getStatus()));
		destObject.setCurrentSnapshot(sourceObject.isCurrentSnapshot());
		
		// This must be cached before convertRelations runs. Converting the virtual server walks
		// its snapshots and checks getCached first, so it finds this snapshot instead of
		// converting it again.
		cache(Snapshot.class, sourceObject, destObject);
		
		convertRelations(sourceObject, destObject);
	}

	/**
	 * Removes only this snapshot's Snapshot entry. Its virtual server is not invalidated here.
	 */
	public void invalidate(SnapshotEntity snapshot) {
		invalidate(Snapshot.class, snapshot);
	}
}
