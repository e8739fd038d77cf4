/*
 * Converts a SnapshotEntity into a Snapshot pojo. Scalar fields and the status are copied, the
 * pojo is cached, and then the owning virtual server is attached. The virtual server pojo comes
 * from the shared cache if one is already registered, and otherwise a new
 * EntityToVirtualServerConverter builds it with the same cache. Registering the snapshot before
 * that step lets a virtual server conversion that refers back to this snapshot reuse it.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.SnapshotEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * 
 * A converter for the out-bound direction from Snapshot JPA to POJO
 *
 */
public class EntityToSnapshotConverter extends AbstractEntityConverter<SnapshotEntity, Snapshot> {

    public EntityToSnapshotConverter() {
        super();
    }

    public EntityToSnapshotConverter(final InstanceMap cache) {
        super(cache);
    }

    @Override
    public Snapshot convert(final SnapshotEntity sourceObject) throws EntityConversionException {
        final Snapshot pojo = new Snapshot();
        convert(sourceObject, pojo);
        return pojo;
    }
    
    /**
     * Only the virtual server relation is followed, and only when the entity has one. Otherwise
     * the pojo's virtual server is left as it was.
     */
    private void convertRelations(final SnapshotEntity sourceObject, final Snapshot pojo) {

        final VirtualServerEntity virtualServerEntity = sourceObject.getVirtualServer();
        if(virtualServerEntity != null){
            // A cached VirtualServer is reused as-is, so several snapshots of one server share a
            // single pojo within one cache.
            VirtualServer virtualServer = this.getCached(VirtualServer.class, virtualServerEntity);
            if (virtualServer == null) {
                virtualServer = new VirtualServer();
                (new EntityToVirtualServerConverter(this.cache)).convert(virtualServerEntity, virtualServer);
            }
            pojo.setVirtualServer(virtualServer);
        }
    }

    @Override
    public void convert(final SnapshotEntity sourceObject, final Snapshot destObject) throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);
        destObject.setCloudId(sourceObject.getCloudId());
        destObject.setId(sourceObject.getId());
        destObject.setName(sourceObject.getName());
        destObject.setDescription(sourceObject.getDescription());
        destObject.setCreationTimestamp(sourceObject.getCreationTime());
        destObject.setExpirationTimestamp(sourceObject.getExpirationTime());
        // The stored status string must exactly match a Snapshot.Status constant name, because
        // valueOf throws on a null or unknown name.
        destObject.setStatus(Snapshot.Status.valueOf(sourceObject.getStatus()));
        destObject.setCurrentSnapshot(sourceObject.isCurrentSnapshot());
        // Cached before convertRelations so that the nested virtual server conversion can find
        // this snapshot.
        this.cache(Snapshot.class, sourceObject, destObject);
        convertRelations(sourceObject, destObject);
    }
    
    
    /**
     * Removes the Snapshot-keyed cache entry for this entity, matching the key that convert
     * registers.
     */
    public void invalidate(final SnapshotEntity snapshot) {
        invalidate(Snapshot.class, snapshot);
    }
}
