package com.ibm.cfs.app.services;

import com.ibm.cfs.app.services.exceptions.VolumeException;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.core.resources.CFSContext;

/**
 * Only the context-only factory method declares VolumeException. The overloads that also take a
 * Cloud declare none. The snapshot factory method returns the same VolumeServices type as the
 * volume factory methods.
 */
public interface VolumeServicesFactory {

	/**
	 * Create a new service based on the context provided.
	 * 
	 * @param context
	 *            A CFSContext that includes Cloud and User Context
	 * @return <code>VolumeServices</code>
	 * @throws VolumeException
	 */
	public abstract VolumeServices newVolumeServices(CFSContext context) throws VolumeException;

	/**
	 * Create a new service based on the context provided.
	 * 
	 * @param context
	 *            A CFSContext that includes Cloud and User Context
	 * @param cloud
	 * @return <code>VolumeServices</code>
	 */
	public abstract VolumeServices newVolumeServices(CFSContext context, Cloud cloud);

	/**
	 * Create a new snapshot service based on the context provided.
	 * 
	 * @param context
	 *            A CFSContext that includes Cloud and User Context
	 * @param cloud
	 * @return <code>VolumeServices</code>
	 */
	public abstract VolumeServices newVolumeSnapshotServices(CFSContext context, Cloud cloud);
}
