/*
 * Converts a BackupEntity into a Backup POJO by copying its scalar fields and caching the result.
 * Only when isLoadDefinitionEntity is set does it also attach the backup's virtual server and
 * deployment definition. Those related objects come from the shared InstanceMap when already
 * converted. Otherwise they come from nested EntityToVirtualServerConverter and
 * EntityToDeploymentDefinitionConverter instances handed the same cache. invalidate drops the
 * cached Backup for a given entity.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.resources.BackupEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.DeploymentDefinitionEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

/**
 * POJO converter for {@link BackupEntity} and {@link Backup}
 * 
 *
 */
public class EntityToBackupConverter extends AbstractEntityConverter<BackupEntity, Backup> {

	/**
	 * Defaults to false, so a converter built with a constructor that lacks this flag never
	 * converts the virtual server or deployment definition.
	 */
	private boolean isLoadDefinitionEntity;

	public EntityToBackupConverter(){
	
	}
	
	/**
	 * 
	 * @param conversionCache
	 */
	public EntityToBackupConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}
	
	/**
	 * 
	 * @param conversionCache
	 * @param isLoadDefinitionEntity
	 */

	public EntityToBackupConverter(InstanceMap conversionCache, boolean isLoadDefinitionEntity) {
		super(conversionCache);
		this.isLoadDefinitionEntity = isLoadDefinitionEntity;
	}

	@Override
	public Backup convert(BackupEntity sourceObject)
			throws EntityConversionException {
			
		Backup pojo = new Backup();
		this.convert(sourceObject, pojo);
		return pojo;
	}
	
	/**
	 * Converts the Virtual Server and the Deployment Definition
	 * and sets them on the provided backup 
	 * 
	 * @param sourceObject
	 * @param pojo
	 */
	private void convertRelations(BackupEntity sourceObject, Backup pojo){
		VirtualServer virtualServer;
		//convert virtual Server
		VirtualServerEntity virtualServerEntity = sourceObject.getVirtualServer();
		if(virtualServerEntity != null){
			
			//check if virtual server already converted 
			virtualServer = this.getCached(VirtualServer.class, virtualServerEntity);
			
			//if not in cache, then convert the entity
			if(virtualServer == null){
				// On a miss, a new VirtualServer is filled in place by a nested converter that
				// shares this cache, so the objects it converts become reusable by later
				// conversions.
				virtualServer = new VirtualServer();
				new EntityToVirtualServerConverter(this.cache)
				.convert(virtualServerEntity, virtualServer);
			}
			pojo.setVirtualServer(virtualServer);
		}

		//convert the deployment Definition
		DeploymentDefinitionEntity ddEntity =sourceObject.getDeploymentDefinition();
		if(ddEntity != null){
			
			//check cache, convert if not found
			DeploymentDefinition dd = this.getCached(DeploymentDefinition.class,ddEntity);
			if (dd == null) {
				dd = new DeploymentDefinition();
				new EntityToDeploymentDefinitionConverter(cache).convert(ddEntity, dd);
			}
			
			pojo.setDeploymentDefinition(dd);
		}		
	}


	@Override
	public void convert(BackupEntity sourceObject, Backup destObject)
			throws EntityConversionException {			
		this.assertNotNull(sourceObject, destObject);
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setId(sourceObject.getId());
		destObject.setName(sourceObject.getName());
		destObject.setDescription(sourceObject.getDescription());
		destObject.setCreationTimestamp(sourceObject.getCreationTime());
		destObject.setExpirationTimestamp(sourceObject.getExpirationTime());
		// The stored status must be the exact name of a Backup.Status constant; Enum.valueOf
		// throws IllegalArgumentException for any other string and NullPointerException for null.
		destObject.setStatus(Backup.Status.valueOf(sourceObject.getStatus()));	
		
		// Caching before convertRelations makes cache() create the InstanceMap when none was
		// supplied, so the nested converters are handed a non-null shared map.
		this.cache(Backup.class, sourceObject, destObject);
		
		if (isLoadDefinitionEntity) {
			this.convertRelations(sourceObject, destObject);
		}
	}
	
	
    /**
     * Removes the Backup cached under this entity, so a later lookup by the same entity misses; it
     * does nothing when no cache exists.
     */
    public void invalidate(BackupEntity backup) {
		  this.invalidate(Backup.class, backup);
    }

}
