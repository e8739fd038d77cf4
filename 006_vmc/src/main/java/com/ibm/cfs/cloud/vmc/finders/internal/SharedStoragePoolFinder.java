package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.vmc.internal.Messages;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.VirtualAppliance;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.util.nls.LocalizedMessages;

import java.util.Properties;

/**
 * Storage counts as SSP when a storage subsystem related to one of its pools has MachineType equal
 * to "VIOS Cluster", ignoring case.
 */
public class SharedStoragePoolFinder
{
    private static final String SHARED_STORAGE_POOL_FLAGE_VALUE = "VIOS Cluster";
    private static final String SHARED_STORAGE_POOL_FLAGE_KEY = "MachineType";
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private VMControlClient vmcontrol;
    private DirectorClient director;

    public SharedStoragePoolFinder(VMControlClient vmcontrol,
        DirectorClient director)
    {
        this.vmcontrol = vmcontrol;
        this.director = director;
    }

    /**
     * finds whether or not the storage for a virtual appliance
     * are allocated in a shared stroage pool (SSP)
     *
     * @param vaID The virtual appliance ID
     * @return true if the storage is under shared strorage pool
     */
    public boolean isApplianceStorageTypeSSP(String vaID)
    {
        if (vaID == null)
            return false;

        RESTResourceList<DirectorResource> storagePools = null;

        try
        {
            VirtualAppliance va = vmcontrol.getVirtualAppliance(vaID);
            // A missing appliance, or one without a repository, answers false instead of throwing.
            if (va == null || va.getRepository() == null)
                return false;

            storagePools = director.getRelatedResource(DirectorResourceType.ImageRepository,
                va.getRepository(), DirectorResourceType.StoragePool);

            if (storagePools == null || storagePools.size() == 0)
                return false;
        }
        catch (Exception e)
        {
            throw new CloudException(e, MESSAGES, "exception.determining.storage.type");
        }

        // Called outside the try because isStoragePoolSSP wraps its own failures.
        return isStoragePoolSSP(storagePools);

    }

    /**
     * finds whether or not the storage for a workload's
     * virtual servers are allocated in a shared stroage pool (SSP)
     *
     * @param wlID The workload ID
     * @return true if the storage is under shared strorage pool
     */
    public boolean isWorkloadStorageTypeSSP(String wlID)
    {
        if (wlID == null)
            return false;
        try
        {
            RESTResourceList<VirtualServer> vServers = vmcontrol.getVirtualServersInWorkload(wlID);
            if (vServers == null || vServers.size() == 0)
                return false;
            // Only the first virtual server is checked, and its answer stands for the whole
            // workload; a CloudException from it is wrapped a second time below.
            return isVirtualServerStorageTypeSSP(vServers.get(0).getId());
        }
        catch (Exception e)
        {
            throw new CloudException(e, MESSAGES, "exception.determining.storage.type");
        }
    }

    /**
     * finds whether or not the storage for a virtual server
     * are allocated in a shared stroage pool (SSP)
     *
     * @param vsID The virtual server ID
     * @return true if the storage is under shared strorage pool
     */
    public boolean isVirtualServerStorageTypeSSP(String vsID)
    {
        if (vsID == null)
            return false;

        RESTResourceList<DirectorResource> storagePools = null;

        try
        {
            RESTResourceList<DirectorResource> storageVolumes =
                director.getRelatedResource(DirectorResourceType.Server, vsID,
                    DirectorResourceType.StorageVolume);

            if (storageVolumes == null || storageVolumes.size() == 0)
                return false;

            // Only the pools of the first storage volume are checked.
            storagePools = director.getRelatedResource(DirectorResourceType.StorageVolume,
                storageVolumes.get(0).getId(), DirectorResourceType.StoragePool);

            if (storagePools == null || storagePools.size() == 0)
                return false;
        }
        catch (Exception e)
        {
            throw new CloudException(e, MESSAGES, "exception.determining.storage.type");
        }

        return isStoragePoolSSP(storagePools);

    }

    /**
     * Returns true at the first pool whose first related subsystem matches; pools with no
     * subsystem are skipped, and an empty list gives false.
     */
    private boolean isStoragePoolSSP(RESTResourceList<DirectorResource> storagePools )
    {
        RESTResourceList<DirectorResource> storageSubsystems = null;

        try
        {
            for (DirectorResource storagePool: storagePools)
            {
                storageSubsystems =  director.getRelatedResource(
                    DirectorResourceType.StoragePool, storagePool.getId(),
                    DirectorResourceType.StorageSubsystem + "?Props=" + SHARED_STORAGE_POOL_FLAGE_KEY);

                if (storageSubsystems != null && storageSubsystems.size() != 0)
                {
                    Properties storageSubsystemProperties = storageSubsystems.get(0).getProperties();
                    // The constant is the receiver, so a subsystem without MachineType compares as
                    // false instead of throwing.
                    if (SHARED_STORAGE_POOL_FLAGE_VALUE.equalsIgnoreCase(storageSubsystemProperties
                        .getProperty(SHARED_STORAGE_POOL_FLAGE_KEY )))
                    {
                        return true;
                    }
                }
            }

            return false;
        }
        catch (Exception e)
        {
            throw new CloudException(e, MESSAGES, "exception.determining.storage.type");
        }
    }
}
