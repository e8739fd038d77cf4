/*
 * Converts a stored virtual server entity into a VirtualServer object. Id, cloud id, hostname,
 * state and architecture are always copied. When loadRelation is set, it also copies capabilities
 * and virtualization properties and converts credentials, storages, networks, backups and
 * snapshots through their own converters, which share this converter's cache. The server is put in
 * the cache before its relations are converted. Storages, backups and snapshots already in the
 * cache are reused rather than converted again. invalidate drops the server's cache entry and the
 * entries of its storages.
 */
package com.ibm.cfs.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.persistence.jpa.internal.Log;
import com.ibm.cfs.persistence.jpa.internal.Messages;
import com.ibm.cfs.persistence.jpa.resources.BackupEntity;
import com.ibm.cfs.persistence.jpa.resources.CredentialsEntity;
import com.ibm.cfs.persistence.jpa.resources.NetworkEntity;
import com.ibm.cfs.persistence.jpa.resources.SnapshotEntity;
import com.ibm.cfs.persistence.jpa.resources.StorageEntity;
import com.ibm.cfs.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

public class EntityToVirtualServerConverter extends AbstractEntityConverter<VirtualServerEntity, VirtualServer> {

	/**
	 * Controls both the capability and property copying and the conversion of related objects;
	 * when false, only the scalar fields are set.
	 */
	private final boolean loadRelation;	/*Flag to indicate, whether relationship attribute will be loaded or not*/

	public EntityToVirtualServerConverter(InstanceMap conversionCache) {
		// Relations are loaded by default.
		this(conversionCache, true);
	}

	public EntityToVirtualServerConverter(InstanceMap conversionCache, boolean loadRelation) {
		super(conversionCache);
		this.loadRelation = loadRelation;
	}

	public EntityToVirtualServerConverter() {
		// Relies on the base class's no-argument constructor rather than passing a cache.
		this.loadRelation = true;
	}

	@Override
	public VirtualServer convert(VirtualServerEntity sourceObject) throws EntityConversionException {
		VirtualServer pojo = new VirtualServer();
		convert(sourceObject, pojo);
		return pojo;
	}

	/**
	 * Credentials and networks are converted fresh on every call without a cache lookup, while
	 * storages, backups and snapshots are looked up in the cache first.
	 */
	private void convertRelations(VirtualServerEntity sourceObject, VirtualServer pojo) {
		// Set the credentials
		CredentialsEntity credsEntity = sourceObject.getCredentials();
		if (credsEntity != null) {
			Credentials creds = new Credentials();
			new EntityToCredentialsConverter(this.cache).convert(credsEntity, creds);
			pojo.setCredentials(creds);
		}

		// Get storages
		pojo.clearStorages();
		// A null storage list leaves the server with no storages after the clear above.
		if (sourceObject.getStorageEntities() != null) {
			for (StorageEntity storageEntity : sourceObject.getStorageEntities()) {
				// See if this Entity has been loaded before
				Storage storage = getCached(Storage.class, storageEntity);
				
				// Only convert if storage not in cache
				if (storage == null) {
					storage = new Storage();
					
					new EntityToStorageConverter(this.cache).convert(storageEntity, storage);
				}
				pojo.addStorage(storage);
			}
		}
		
		// Get networks
		for ( NetworkEntity networkEntity : sourceObject.getNetworks() ) {
			Network network = new Network();
			new EntityToNetworkConverter(this.cache).convert(networkEntity, network);
			pojo.addNetwork(network);
		}

		// Get backups and snapshots
		pojo.clearBackups();
		// Uncached backups are converted with relation loading turned off, so only the backup's
		// own fields are filled.
		for(BackupEntity backupEntity : sourceObject.getBackupEntities()){
			Backup backup = getCached(Backup.class, backupEntity);
			if (backup == null) {
				backup  = new Backup();

				// Convert the entity to the POJO, but do not convert its relations.
				EntityToBackupConverter entityToBackupConverter = new EntityToBackupConverter(this.cache, false);
				entityToBackupConverter.convert(backupEntity, backup);
			}
			pojo.addBackup(backup);
		}
		
		pojo.clearSnapshots();
		for ( SnapshotEntity snapshotEntity : sourceObject.getSnapshotEntities() ) {
			Snapshot snapshot = getCached(Snapshot.class, snapshotEntity);
			if (snapshot == null) {
				snapshot = new Snapshot();
				
				new EntityToSnapshotConverter(this.cache).convert(snapshotEntity, snapshot);
			}
			pojo.addSnapshot(snapshot);
		}
	}

	@Override
	public void convert(VirtualServerEntity sourceObject, VirtualServer destObject) throws EntityConversionException {
		assertNotNull(sourceObject, destObject);

		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setHostname(sourceObject.getHostname());
		destObject.setId(sourceObject.getId());
		// Enum valueOf throws IllegalArgumentException for a name not in VirtualServer.State, and
		// nothing here catches it, so it propagates out of convert.
		destObject.setState(VirtualServer.State.valueOf(sourceObject.getState()));
		String architecture = sourceObject.getArchitecture();
		// A null architecture is skipped, and an unrecognised one is logged at FINER; in both
		// cases the destination's architecture is left unchanged.
		try {
			if (architecture != null) {
				destObject.setArchitecture(VirtualServer.Architecture.valueOf(architecture));
			}
		} catch (IllegalArgumentException e) {
			Log.getInstance().finer(Messages.getInstance().getDetailedMessage("illegal.argument.architecture.uncorrect", architecture));
		}

		if (this.loadRelation) {
			
			// The stored state string is compared with the enum constant's name, so an entity
			// whose state is "MIGRATING" gets no capabilities copied.
			if ( ! sourceObject.getState().equals(VirtualServer.State.MIGRATING.name()) ) {
				// Capabilities are skipped while the VM is migrating.
				List<String> capabilities = sourceObject.getCapabilities();
				for ( String capability : capabilities ) {
					try {
						// An unrecognised capability is logged and skipped, so the capabilities
						// after it in the list are still enabled.
						destObject.enableCapability(VirtualServer.Capability.valueOf(capability));
					} catch (IllegalArgumentException e) {
						if( Log.getInstance().isLoggable(Level.WARNING) ) {
							Log.getInstance().warning(Messages.getInstance().getDetailedMessage("illegal.argument.capabilities.uncorrect", capability));
						}
						// continue processing.
					}
				}
			}

			// Copy the properties into a new map
			destObject.addAllVirtualizationProperties(new HashMap<String,String>(sourceObject.getVirtualizationProperties()));
		}

		// cache the object
		cache(VirtualServer.class, sourceObject, destObject);

		// only convert relations if explicitly enabled
		if (this.loadRelation) {
			// By this point the server is already in the cache, before any of its related objects
			// are converted.
			convertRelations(sourceObject, destObject);
		}
	}
	
	/**
	 * Invalidate a POJO created from a virtual server entity.
	 * @param vsEntity the virtual server entity.
	 */
	public void invalidate(VirtualServerEntity vsEntity) {

		// A single storage converter over the same cache is reused to invalidate every storage of
		// the server.
		EntityToStorageConverter converter = new EntityToStorageConverter(this.cache);
		
		invalidate(VirtualServer.class, vsEntity);
		if (vsEntity.getStorageEntities() != null) {
			for(StorageEntity storage : vsEntity.getStorageEntities()){
				converter.invalidate(storage);
			}
		}
	}
}
