/*
 * Rebuilds a Backup POJO from a BackupEntity by copying its fields and registering it in the
 * conversion cache. When isLoadDefinitionEntity is set, it also converts the backup's virtual
 * server and deployment definition through converters that share the same cache. A public
 * invalidate method asks that cache to invalidate the Backup entry for a given entity.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.BackupEntity;
import com.ibm.cfs.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * JPA entity to POJO converter.
 */
public class EntityToBackupConverter extends AbstractEntityConverter<BackupEntity, Backup> {

	private boolean isLoadDefinitionEntity;
	
	/**
	 * Leaves isLoadDefinitionEntity false and the cache null, so related objects are not
	 * converted; the cache-only constructor passes true instead.
	 */
	public EntityToBackupConverter(){}
	
	/**
	 * @param conversionCache
	 * conversion cache
	 * @param isLoadDefinitionEntity 
	 * If true, deserialization will include deserialization of the DeploymentDefinition child and VirtualServer children
	 */
	public EntityToBackupConverter(InstanceMap conversionCache, boolean isLoadDefinitionEntity){
		super(conversionCache);
		this.isLoadDefinitionEntity = isLoadDefinitionEntity;
	}
	
	/**
	 * @param conversionCache
	 * conversion cache
	 */
	public EntityToBackupConverter(InstanceMap conversionCache){
		this(conversionCache, true);
	}
	
	@Override
	public Backup convert(BackupEntity sourceObject) throws EntityConversionException {
		Backup pojo = new Backup();
		convert(sourceObject, pojo);
		return pojo;
	}
	
	private void convertRelations(BackupEntity sourceObject, Backup pojo){
		VirtualServerEntity virtualServerEntity = sourceObject.getVirtualServer();
		if(virtualServerEntity != null){
			// A cache hit reuses the VirtualServer already built for this entity; a miss fills a
			// new one through EntityToVirtualServerConverter with the same cache.
			VirtualServer virtualServer = getCached(VirtualServer.class, virtualServerEntity);
			if(virtualServer == null){
				virtualServer = new VirtualServer();
				new EntityToVirtualServerConverter(cache).convert(virtualServerEntity, virtualServer);
			}
			pojo.setVirtualServer(virtualServer);
		}
		
		DeploymentDefinitionEntity ddEntity = sourceObject.getDeploymentDefinition();
		if(ddEntity != null){
			DeploymentDefinition dd = getCached(DeploymentDefinition.class, ddEntity);
			if(dd == null){
				dd = new DeploymentDefinition();
				new EntityToDeploymentDefinitionConverter(cache).convert(ddEntity, dd);
			}
			pojo.setDeploymentDefinition(dd);
		}
	}

	@Override
	public void convert(BackupEntity sourceObject, Backup destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setCreationTimestamp(sourceObject.getCreationTime());
		destObject.setExpirationTimestamp(sourceObject.getExpirationTime());
		// Enum.valueOf needs the stored status string to match a Backup.Status constant name
		// exactly; an unknown name throws IllegalArgumentException and null throws
		// NullPointerException.
		destObject.setStatus(Backup.Status.valueOf(sourceObject.getStatus()));
		
		cache(Backup.class, sourceObject, destObject);
		
		if(isLoadDefinitionEntity){
			convertRelations(sourceObject, destObject);
		}
	}
	
	public void invalidate(BackupEntity backup) {
		// Does nothing when no cache exists yet.
		invalidate(Backup.class, backup);
	}
}
