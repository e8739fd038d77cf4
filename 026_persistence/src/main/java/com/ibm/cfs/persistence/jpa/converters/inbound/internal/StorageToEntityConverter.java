/*
 * Copies a Storage's fields into a StorageEntity and then attaches entities for its owner and its
 * virtual server. Each related object is first looked up in the shared conversion cache. Only when
 * it is absent is it converted by a new converter given that same cache. The storage entity itself
 * is cached before its relations are walked, so a server conversion that reaches back to this
 * storage can reuse it.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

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
 * Converter from a Storage to a StorageEntity
 */
public class StorageToEntityConverter extends AbstractEntityConverter<Storage, StorageEntity> {

	/**
	 * Constructor
	 */
	public StorageToEntityConverter() {
		super();
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param conversionCache
	 *            the conversion cache to use
	 */
	public StorageToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}
	
    private void convertRelations(Storage sourceObject, StorageEntity entity) {
        User owner = sourceObject.getOwner();
		if (owner != null) {
			// The owner and the server are handled the same way. A null reference leaves the
			// entity's field as it was rather than clearing it.
			UserEntity ownerEntity = getCached(UserEntity.class, owner);
			if (ownerEntity == null) {
				ownerEntity = new UserEntity();
				new UserToEntityConverter(cache).convert(owner, ownerEntity);
			}
			entity.setOwner(ownerEntity);
		}
		
        VirtualServer vs = sourceObject.getVirtualServer();
		if (vs != null) {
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
	public void convert(Storage sourceObject, StorageEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setSize(sourceObject.getSize());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setThinProvisioned(sourceObject.getThinProvisioned());
		// A storage counts as external only when it has a non-empty path. A null path or one of
		// length 0 gives false, and any other path gives true. The path itself is not copied.
		if(sourceObject.getPath()!= null && sourceObject.getPath().length()>0){
			destObject.setExternal(true);
		}else{
			destObject.setExternal(false);
		}
		// This must come before convertRelations, which can recurse into the virtual server and
		// from there back into that server's storages.
		cache(StorageEntity.class, sourceObject, destObject);
		convertRelations(sourceObject, destObject);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.jpa.converters.internal.EntityConverter#convert(java.lang.Object)
	 */
	@Override
	public StorageEntity convert(Storage sourceObject) throws EntityConversionException {
		StorageEntity entity = new StorageEntity();
		convert(sourceObject, entity);
		return entity;
	}


}
