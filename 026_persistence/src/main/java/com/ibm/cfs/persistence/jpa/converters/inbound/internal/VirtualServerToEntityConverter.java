/*
 * Converts a VirtualServer into a VirtualServerEntity together with its credentials, storages,
 * networks, backups and snapshots. Scalar fields, enum names and enabled capabilities are copied
 * first, and then the entity is entered into the conversion cache. Next each related object is
 * resolved. Credentials, storages, backups and snapshots reuse an entity already in the shared
 * cache or are converted by a new converter sharing it, while every network gets a fresh entity.
 * The storage and snapshot converters call back into this class for their server, so caching first
 * lets that cycle reuse this entity.
 */
package com.ibm.cfs.persistence.jpa.converters.inbound.internal;

import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.resources.BackupEntity;
import com.ibm.cfs.persistence.jpa.resources.CredentialsEntity;
import com.ibm.cfs.persistence.jpa.resources.NetworkEntity;
import com.ibm.cfs.persistence.jpa.resources.SnapshotEntity;
import com.ibm.cfs.persistence.jpa.resources.StorageEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Converter from a VirtualServer to a VirtualServerEntity
 */
public class VirtualServerToEntityConverter extends AbstractEntityConverter<VirtualServer, VirtualServerEntity> {

	/**
	 * Constructor
	 */
	public VirtualServerToEntityConverter() {
		super();
	}
	
	
	/**
	 * Constructor
	 * 
	 * @param conversionCache
	 *            the conversion cache to use
	 */
	public VirtualServerToEntityConverter(InstanceMap conversionCache) {
		super(conversionCache);
	}
	
    private void convertRelations(VirtualServer sourceObject, VirtualServerEntity entity) {
        Credentials creds = sourceObject.getCredentials();        
        if (creds != null) {
            CredentialsEntity credsEntity = getCached(CredentialsEntity.class, creds);
            if (credsEntity == null) {
                credsEntity = new CredentialsEntity();
                new CredentialsToEntityConverter(cache).convert(creds, credsEntity);
            }
            entity.setCredentials(credsEntity);
        }
        
        
        // The storage, network, backup and snapshot collections are iterated directly, so the
        // source must return a non-null list for each. An empty list adds nothing.
        for(Storage storage: sourceObject.getStorages()){        
			StorageEntity storageEntity = getCached(StorageEntity.class, storage);
			if (storageEntity == null) {
				storageEntity = new StorageEntity();
				new StorageToEntityConverter(cache).convert(storage, storageEntity);
			}
			entity.addStorageEntity(storageEntity);
        }

        for(Network network: sourceObject.getNetworks()){
        	// Networks are not looked up with getCached. Each pass creates and converts a new
        	// NetworkEntity, though the network converter still receives the shared cache.
        	NetworkEntity networkEntity = new NetworkEntity(); 
        	new NetworkToEntityConverter(cache).convert(network, networkEntity);
        	entity.addNetwork(networkEntity);
        }
        
        for(Backup backup: sourceObject.getBackups()){        
			BackupEntity backupEntity = getCached(BackupEntity.class, backup);
			if (backupEntity == null) {
				backupEntity = new BackupEntity();
				new BackupToEntityConverter(cache).convert(backup, backupEntity);
			}
			entity.addBackupEntity(backupEntity);
        }

        for(Snapshot snapshot: sourceObject.getSnapshots()){        
            SnapshotEntity snapshotEntity = getCached(SnapshotEntity.class, snapshot);
            if (snapshotEntity == null) {
                snapshotEntity = new SnapshotEntity();
                new SnapshotToEntityConverter(cache).convert(snapshot, snapshotEntity);
            }
            entity.addSnapshotEntity(snapshotEntity);
        }

    }

	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.jpa.converters.internal.EntityConverter#convert(java.lang.Object, java.lang.Object)
	 */
	@Override
	public void convert(VirtualServer sourceObject, VirtualServerEntity destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);
		
		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setHostname(sourceObject.getHostname());
		destObject.setId(sourceObject.getId());		
        // State and architecture are stored by enum name, so both must be non-null on the source.
        destObject.setState(sourceObject.getState().name());
        destObject.setIpAddresses(sourceObject.getIpAddresses());
        destObject.setArchitecture(sourceObject.getArchitecture().name());
        // The entity is handed a new HashMap copy of the source's virtualization properties, not
        // the source's own map.
        destObject.addAllVirtualizationProperties(new HashMap<>(sourceObject.getVirtualizationProperties()));
        
        // Grab the capabilities for this server
        destObject.clearCapabilities();
        List<String> enabledCapabilities = new ArrayList<String>();
        // Only capabilities mapped to true are kept, stored by enum name. For example, a map of
        // {A=true, B=false} yields the list [A].
        for (Map.Entry<VirtualServer.Capability, Boolean> entry: sourceObject.getCapabilities().entrySet()) {
        	if (entry.getValue().booleanValue()) {
        		enabledCapabilities.add(entry.getKey().name());
        	}
        }
        destObject.setCapabilities(enabledCapabilities);
        
		// This is cached before relations are converted. The storage and snapshot converters,
		// which convert their own virtual server, can then get this entity back through getCached
		// instead of converting this server again.
		cache(VirtualServerEntity.class, sourceObject, destObject);
		
		convertRelations(sourceObject, destObject);
	}

	/* (non-Javadoc)
	 * @see com.ibm.cfs.persistence.jpa.converters.internal.EntityConverter#convert(java.lang.Object)
	 */
	@Override
	public VirtualServerEntity convert(VirtualServer sourceObject) throws EntityConversionException {
		VirtualServerEntity entity = new VirtualServerEntity();
		convert(sourceObject, entity);
		return entity;
	}

}
