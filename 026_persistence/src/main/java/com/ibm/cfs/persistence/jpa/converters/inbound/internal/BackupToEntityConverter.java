/*
 * Copies a Backup's fields onto a BackupEntity and registers the entity in the shared conversion
 * cache. It then attaches entity objects for the backup's virtual server and deployment
 * definition. Each related object is reused from the cache when it was already converted, and is
 * otherwise converted by a converter that shares the same cache.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.BackupEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

public class BackupToEntityConverter extends AbstractEntityConverter<Backup, BackupEntity> {
	
	public BackupToEntityConverter() {
		super();
	}
	
	public BackupToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}

	private void convertRelations(Backup sourceObject, BackupEntity entity) {
		// A null virtual server or deployment definition leaves the matching entity field as it
		// was.
		VirtualServer vs = sourceObject.getVirtualServer();
		if(vs != null) {
			VirtualServerEntity vsEntity = getCached(VirtualServerEntity.class, vs);
			if(vsEntity == null) {
				vsEntity = new VirtualServerEntity();
				new VirtualServerToEntityConverter(cache).convert(vs, vsEntity);
			}
			entity.setVirtualServer(vsEntity);
		}
		DeploymentDefinition dd = sourceObject.getDeploymentDefinition();
		if(dd != null) {
			DeploymentDefinitionEntity ddEntity = getCached(DeploymentDefinitionEntity.class, dd);
			if(ddEntity == null) {
				ddEntity = new DeploymentDefinitionEntity();
				new DeploymentDefinitionToEntityConverter(cache).convert(dd, ddEntity);
			}
			entity.setDeploymentDefinition(ddEntity);
		}
	}
	
	@Override
	public void convert(Backup sourceObject, BackupEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setCreationTime(sourceObject.getCreationTimestamp());
		destObject.setExpirationTime(sourceObject.getExpirationTimestamp());
		// The status is stored as its enum constant name, so getStatus must not return null or
		// name() throws NullPointerException.
		destObject.setStatus(sourceObject.getStatus().name());
		// Caching before convertRelations lets any nested conversion that comes back to this
		// backup find the entity already registered instead of converting it again.
		cache(BackupEntity.class, sourceObject, destObject);
		convertRelations(sourceObject, destObject);
	}
	
	@Override
	public BackupEntity convert(Backup sourceObject) throws EntityConversionException {
		BackupEntity entity = new BackupEntity();
		this.convert(sourceObject, entity);
		return entity;
	}

}
