/*
 * Copies a Snapshot's plain fields into a SnapshotEntity, then links that entity to an entity for
 * its virtual server. The destination is registered in the conversion cache before the relation is
 * followed. The virtual-server converter created here shares that same cache, so the two
 * converters can hand each other entities already built.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.SnapshotEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * Converter from a Snapshot to a SnapshotEntity
 */
public class SnapshotToEntityConverter extends AbstractEntityConverter<Snapshot, SnapshotEntity> {

	/**
	 * Constructor
	 */
	public SnapshotToEntityConverter() {
		super();
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param conversionCache
	 *            the conversion cache to use
	 */
	public SnapshotToEntityConverter(InstanceMap conversionCache) {
		// Passing one InstanceMap through every converter lets a whole graph of related objects be
		// converted against a single shared cache.
		super(conversionCache);
	}
	
    private void convertRelations(Snapshot sourceObject, SnapshotEntity entity) {
        VirtualServer vs = sourceObject.getVirtualServer();
		if (vs != null) {
			// A server already converted through this cache is reused. Otherwise a new entity is
			// filled by a converter sharing the cache, and that converter goes on to convert the
			// server's snapshots.
			VirtualServerEntity vsEntity = getCached(VirtualServerEntity.class, vs);
			if (vsEntity == null) {
				vsEntity = new VirtualServerEntity();
				new VirtualServerToEntityConverter(cache).convert(vs, vsEntity);
			}
			entity.setVirtualServer(vsEntity);
		}		
    }

	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.jpa.converters.internal.EntityConverter#convert(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void convert(Snapshot sourceObject, SnapshotEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setCreationTime(sourceObject.getCreationTimestamp());
		destObject.setExpirationTime(sourceObject.getExpirationTimestamp());
		Snapshot.Status status = sourceObject.getStatus();
        // A null status is stored as the name of Snapshot.Status.OK, so this method never writes a
        // null status.
        if (status != null){
            destObject.setStatus(sourceObject.getStatus().name());
        } else {
            destObject.setStatus(Snapshot.Status.OK.name());
        }
        destObject.setCurrentSnapshot(sourceObject.isCurrentSnapshot());
		
		// This must happen before convertRelations. A nested server conversion that looks this
		// snapshot up with getCached can then get this entity back instead of converting the
		// snapshot again.
		cache(SnapshotEntity.class, sourceObject, destObject);
		
		convertRelations(sourceObject, destObject);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.jpa.converters.internal.EntityConverter#convert(java.lang.Object)
	 */
	@Override
	public SnapshotEntity convert(Snapshot sourceObject) throws EntityConversionException {
		SnapshotEntity entity = new SnapshotEntity();
		convert(sourceObject, entity);
		return entity;
	}


}
