/*
 * Builds a Storage pojo from a StorageEntity. It copies the cloud id, id, name, size and
 * thin-provisioning flag, caches the result, and then resolves the owner and the virtual server.
 * Each related pojo is first looked up in the shared conversion cache. Only on a miss is a
 * dedicated converter created, and it works on the same cache, so one entity maps to one pojo
 * across the whole graph being converted.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.StorageEntity;
import com.ibm.cfs.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * 
 * A converter for the out-bound direction from Storage JPA to POJO
 *
 */
public class EntityToStorageConverter extends AbstractEntityConverter<StorageEntity, Storage> {

    public EntityToStorageConverter() {
        super();
    }

    public EntityToStorageConverter(final InstanceMap cache) {
        super(cache);
    }

    @Override
    public Storage convert(final StorageEntity sourceObject) throws EntityConversionException {
        final Storage pojo = new Storage();
        convert(sourceObject, pojo);
        return pojo;
    }
    
    /**
     * Each relation is optional. A null owner or virtual server leaves the matching pojo field
     * untouched.
     */
    private void convertRelations(final StorageEntity sourceObject, final Storage pojo) {
        UserEntity userEntity = sourceObject.getOwner();
        if (userEntity != null) {
            // Reuses the User already registered for this entity. On a miss, EntityToUserConverter
            // fills a new User with the same cache, which also converts that user's projects and
            // accounts.
            User user = this.getCached(User.class, userEntity);
            if (user == null) {
                user = new User();
                (new EntityToUserConverter(this.cache)).convert(userEntity, user);
            }
            pojo.setOwner(user);
        }

        final VirtualServerEntity virtualServerEntity = sourceObject.getVirtualServer();
        if(virtualServerEntity != null){
            // The same cache-first lookup as for the owner, applied to the attached virtual
            // server.
            VirtualServer virtualServer = this.getCached(VirtualServer.class, virtualServerEntity);
            if (virtualServer == null) {
                virtualServer = new VirtualServer();
                (new EntityToVirtualServerConverter(this.cache)).convert(virtualServerEntity, virtualServer);
            }
            pojo.setVirtualServer(virtualServer);
        }
    }

    @Override
    public void convert(final StorageEntity sourceObject, final Storage destObject) throws EntityConversionException {
        this.assertNotNull(sourceObject, destObject);
        destObject.setCloudId(sourceObject.getCloudId());
        destObject.setId(sourceObject.getId());
        destObject.setName(sourceObject.getName());
        destObject.setSize(sourceObject.getSize());
        destObject.setThinProvisioned(sourceObject.isThinProvisioned());
        // Registered before relations are resolved, so a nested conversion that refers back to
        // this storage entity gets this pojo.
        this.cache(Storage.class, sourceObject, destObject);
        convertRelations(sourceObject, destObject);
    }
    
    
    /**
     * Drops the Storage-keyed cache entry for this entity.
     */
    public void invalidate(final StorageEntity storage) {
        invalidate(Storage.class, storage);
    }
}
