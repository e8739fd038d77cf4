/*
 * Turns a virtual server entity into a VirtualServer resource. Scalar fields and the state are
 * always copied. When loadRelation is true, it also enables capabilities, copies virtualization
 * properties, and converts credentials, storages, networks, backups and snapshots with converters
 * that share the cache. The server is cached before its relations, so storages and snapshots that
 * point back to it reuse it. invalidate removes the server and its storages from the cache.
 */
package com.ibm.cfs.migration.persistence.jpa.converters.outbound.internal;

import com.ibm.cfs.core.resources.Backup;
import com.ibm.cfs.core.resources.Credentials;
import com.ibm.cfs.core.resources.Network;
import com.ibm.cfs.core.resources.Snapshot;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.core.resources.VirtualServer.Architecture;
import com.ibm.cfs.core.resources.VirtualServer.Capability;
import com.ibm.cfs.core.resources.VirtualServer.State;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.AbstractEntityConverter;
import com.ibm.cfs.migration.persistence.jpa.converters.internal.EntityConversionException;
import com.ibm.cfs.migration.persistence.jpa.internal.Log;
import com.ibm.cfs.migration.persistence.jpa.internal.Messages;
import com.ibm.cfs.migration.persistence.jpa.resources.BackupEntity;
import com.ibm.cfs.persistence.jpa.resources.CredentialsEntity;
import com.ibm.cfs.persistence.jpa.resources.NetworkEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.SnapshotEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.StorageEntity;
import com.ibm.cfs.migration.persistence.jpa.resources.VirtualServerEntity;
import com.ibm.cfs.util.InstanceMap;

import java.util.HashMap;
import java.util.List;
import java.util.logging.Level;

public class EntityToVirtualServerConverter extends AbstractEntityConverter<VirtualServerEntity, VirtualServer> {

	/**
	 * When false, the copy is shallow: no capabilities, virtualization properties or related
	 * objects are loaded.
	 */
	private final boolean loadRelation;
	
	public EntityToVirtualServerConverter(InstanceMap conversionCache) {
		this(conversionCache, true);
	}
	
	public EntityToVirtualServerConverter(InstanceMap conversionCache, boolean loadRelation) {
		super(conversionCache);
		this.loadRelation = loadRelation;
	}

	/**
	 * Uses the base no-argument constructor instead of a passed-in cache, and loads relations.
	 */
	public EntityToVirtualServerConverter() {
		super();
		loadRelation = true;
	}

	@Override
	public VirtualServer convert(VirtualServerEntity sourceObject) throws EntityConversionException {
		VirtualServer pojo = new VirtualServer();
		convert(sourceObject, pojo);
		return pojo;
	}

	/**
	 * Storages, backups and snapshots are cleared and then looked up in the cache before being
	 * converted. Credentials and networks are always converted fresh, and the network list is not
	 * cleared first. Only the storage list may be null; the network, backup and snapshot lists are
	 * iterated directly.
	 */
	private void convertRelations(VirtualServerEntity sourceObject, VirtualServer pojo) {
		// Credentials
		CredentialsEntity credsEntity = sourceObject.getCredentials();
		if (credsEntity!=null) {
			Credentials creds = new Credentials();
			new EntityToCredentialsConverter(cache).convert(credsEntity, creds);
			pojo.setCredentials(creds);
		}

		// Storages
		pojo.clearStorages();
		if (sourceObject.getStorageEntities() != null) {
			for (StorageEntity storageEntity : sourceObject.getStorageEntities()) {
				Storage storage = getCached(Storage.class, storageEntity);
				if (storage==null) {
					storage = new Storage();
					new EntityToStorageConverter(cache).convert(storageEntity, storage);
				}
				pojo.addStorage(storage);
			}
		}

		// Networks
		for (NetworkEntity networkEntity : sourceObject.getNetworks()) {
			Network network = new Network();
			new EntityToNetworkConverter(cache).convert(networkEntity, network);
			pojo.addNetwork(network);
		}

		// Backups
		pojo.clearBackups();
		for (BackupEntity backupEntity : sourceObject.getBackupEntities()) {
			Backup backup = getCached(Backup.class, backupEntity);
			if (backup==null) {
				backup = new Backup();
				EntityToBackupConverter entityToBackupConverter = new EntityToBackupConverter(cache, true);
				entityToBackupConverter.convert(backupEntity, backup);
			}
			pojo.addBackup(backup);
		}

		// Snapshots
		pojo.clearSnapshots();
		for (SnapshotEntity snapshotEntity : sourceObject.getSnapshotEntities()) {
			Snapshot snapshot = getCached(Snapshot.class, snapshotEntity);
			if (snapshot==null) {
				snapshot = new Snapshot();
				new EntityToSnapshotConverter(cache).convert(snapshotEntity, snapshot);
			}
			pojo.addSnapshot(snapshot);
		}
		
	}

	@Override
	public void convert(VirtualServerEntity sourceObject, VirtualServer destObject) throws EntityConversionException {
		assertNotNull(sourceObject,destObject);

		destObject.setCloudId(sourceObject.getCloudId());
		destObject.setHostname(sourceObject.getHostname());
		destObject.setId(sourceObject.getId());
		// The state string must name a State constant exactly, or valueOf throws and the
		// conversion fails.
		destObject.setState(State.valueOf(sourceObject.getState()));
		String architecture = sourceObject.getArchitecture();
		// An unknown architecture is logged at FINER and left unset, and a null one is skipped, so
		// neither one stops the conversion.
		try {
			if (architecture!=null)
				destObject.setArchitecture(Architecture.valueOf(architecture));
		} catch (IllegalArgumentException e) {
			Log.getInstance().finer(Messages.getInstance().getDetailedMessage("illegal.argument.architecture.uncorrect", architecture));
		}
		
		if(loadRelation) {
			// Capabilities are not read while the server is MIGRATING. In any other state each
			// name is mapped to a Capability, and names that match no constant are logged as
			// warnings and skipped.
			if (!sourceObject.getState().equals(State.MIGRATING.name())) {
				List<String> capabilities = sourceObject.getCapabilities();
				for(String capability : capabilities) {
					try {
						destObject.enableCapability(Capability.valueOf(capability));
					} catch (IllegalArgumentException e) {
						if(Log.getInstance().isLoggable(Level.WARNING))
							Log.getInstance().warning(Messages.getInstance().getDetailedMessage("illegal.argument.capabilities.uncorrect", capability ));
					}
				}
			}
			// The map is copied into a new HashMap first, so the entity's own map object is never
			// handed to the destination.
			destObject.addAllVirtualizationProperties(new HashMap<String, String> (sourceObject.getVirtualizationProperties()));
		}
	
		// Cached before its relations because storage and snapshot conversions check getCached for
		// their virtual server. They then reuse this object instead of converting it again.
		cache(VirtualServer.class, sourceObject, destObject);

		if(loadRelation)
			convertRelations(sourceObject, destObject);
	}

	/**
	 * The storage converter uses the same cache, so each attached storage's entry is removed along
	 * with the server's. A null storage list just skips that step.
	 */
	public void invalidate(VirtualServerEntity vsEntity) {
		EntityToStorageConverter converter = new EntityToStorageConverter(cache);
		invalidate(VirtualServer.class, vsEntity);
		if (vsEntity.getStorageEntities()!=null) {
			for (StorageEntity storage : vsEntity.getStorageEntities()) {
				converter.invalidate(storage);
			}
		}
	}

}
