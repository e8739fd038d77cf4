/*
 * Turns a storage entity into a Storage resource. Scalar fields are copied and the result is
 * cached, then the owner and virtual server are attached. Each is reused from the cache when
 * present, or else converted by a converter that shares the cache.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.User;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.StorageEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.UserEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

public class EntityToStorageConverter extends AbstractEntityConverter<StorageEntity, Storage> {

	public EntityToStorageConverter() {
		super();
	}
	
	public EntityToStorageConverter(InstanceMap conversionCache)  {
		super(conversionCache);
	}
	
	@Override
	public Storage convert(StorageEntity sourceObject) throws EntityConversionException {
		Storage pojo = new Storage();
		convert(sourceObject, pojo);
		return pojo;
	}

	/**
	 * Both relations are optional. A null owner or virtual server in the entity leaves that field
	 * of the destination as it was.
	 */
	private void convertRelations(StorageEntity sourceObject, Storage pojo) {
		// Owner
		UserEntity userEntity = sourceObject.getOwner();
		if (userEntity!=null) {
			// Checking getCached first means a user or virtual server already converted in this
			// pass is shared instead of duplicated.
			User user = getCached(User.class, userEntity);
			if (user==null) {
				user = new User();
				new EntityToUserConverter(cache).convert(userEntity, user);
			}
			pojo.setOwner(user);
		}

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
	public void convert(StorageEntity sourceObject, Storage destObject) throws EntityConversionException {
		assertNotNull(sourceObject,destObject);

		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setSize(sourceObject.getSize());
		destObject.setThinProvisioned(sourceObject.isThinProvisioned());
		
		// Cached before its relations because the virtual server conversion checks getCached for
		// each of its storages. It then reuses this instance instead of converting the storage
		// again.
		cache(Storage.class, sourceObject, destObject);
		
		convertRelations(sourceObject, destObject);
	}

	/**
	 * Called for each attached storage when a virtual server is invalidated. Only the Storage
	 * entry is removed.
	 */
	public void invalidate(StorageEntity storage) {
		invalidate(Storage.class, storage);
	}
}
