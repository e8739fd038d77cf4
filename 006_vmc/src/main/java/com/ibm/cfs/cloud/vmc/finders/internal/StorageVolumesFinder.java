package com.ibm.cfs.cloud.vmc.finders.internal;

import com.ibm.cfs.cloud.vmc.internal.Log;
import com.ibm.cfs.core.resources.Deployable;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.director.base.client.DirectorClient;
import com.ibm.cfs.director.base.client.resources.DirectorResource;
import com.ibm.cfs.director.client.common.BrandingInfo;
import com.ibm.cfs.director.client.common.DirectorResourceType;
import com.ibm.cfs.director.client.common.resources.RESTResourceList;
import com.ibm.cfs.director.vmc.client.VMControlClient;
import com.ibm.cfs.director.vmc.client.resources.CustomizationProperty;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyList;
import com.ibm.cfs.director.vmc.client.resources.CustomizationPropertyOption;
import com.ibm.cfs.director.vmc.client.resources.VirtualServer;
import com.ibm.cfs.rest.client.ConnectionFailureException;
import com.ibm.cfs.rest.client.io.ParserException;
import com.ibm.cfs.util.Formatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;

/**
 * Keeps a static cache from virtual server OID to its storage volumes, shared by every instance
 * and rebuilt whenever the cache ID changes.
 */
public class StorageVolumesFinder
{
    private static final Map<String, List<DirectorResource>> CACHE = new HashMap<String, List<DirectorResource>>();
    private static String oldCacheId = null;
    private String newCacheId;

    private DirectorClient director;
    private VMControlClient vmcontrol;

    public StorageVolumesFinder(DirectorClient director, VMControlClient vmcontrol)
    {
        this.director = director;
        this.vmcontrol = vmcontrol;
        // Cache IDs are compared by reference. The default, new Object().toString(), is a fresh
        // string each time, so without vmc.clear.caches every new finder rebuilds the cache on its
        // first cached lookup; with the property set, the same stored string is returned and the
        // cache is reused until the property changes.
        newCacheId = System.getProperty("vmc.clear.caches", new Object().toString());
    }

    /**
     * gets the storage volumes based on a specified virtual server instance cloud id
     * @param vsID the virtual server instance cloud id
     * @return the storage volumes attached to the specified virtual server instance cloud id
     * @throws ParserException
     * @throws ConnectionFailureException
     */
    public List<DirectorResource> getStorageVolumes(String vsID,
        boolean fromCloud) throws ConnectionFailureException, ParserException
    {
        // The cloud path asks Director for this one server and bypasses the cache; a null answer
        // yields an empty list.
        List<DirectorResource> storages = new ArrayList<DirectorResource>();
        if (fromCloud)
        {
            RESTResourceList<DirectorResource> storageVolumeList =
                director.getRelatedResources(DirectorResourceType.Server, vsID, "uses",
                    DirectorResourceType.StorageVolume, "OID,Name&RelatedSystemHint=uses_Server", true);

            if (storageVolumeList != null)
            {
                storages = storageVolumeList;
            }
        }
        else
        {
            // May rebuild the whole cache for every server before answering.
            storages = getStorageVolumes(vsID);
        }
        return storages;
    }

    /**
     * Generate a list of storage volumes from vmc client api query.
     * @param vsId Virtual Server cloud ID (which is the OID in Director).
     * @param hypervisorType the hypervisor type to get the storage
     * @return A list of storage volumes.
     */
    public List<Storage> getAllStorageVolumes(String vsId, String hypervisorType) throws ConnectionFailureException, ParserException
    {
        // hypervisorType must be non-null. When it is empty or UNKNOWN the type is inferred: only
        // a Vendorinfo.HostType of exactly "KVM" takes the KVM path, and anything else, including
        // a missing value, takes the PowerVM path.
        if (hypervisorType.isEmpty() || hypervisorType.equals(Deployable.Hypervisor.UNKNOWN.name()))
        {
            VirtualServer vs = vmcontrol.getVirtualServer(vsId);
            String hypervisorKVMLable = vs.getProperties().getProperty("Vendorinfo.HostType");
            if (hypervisorKVMLable != null && hypervisorKVMLable.equals("KVM"))
            {
                List<DirectorResource> storage = getStorageVolumes(vsId, true);
                return generateStorageForKVM(storage);
            }
            else 
            {
                // Disks come from the "assigneddisks" customization; when that property or its
                // options are missing, the list is empty.
                CustomizationPropertyList propList = vmcontrol.getExistingVirtualServerCustomization(vsId);
                CustomizationProperty assignedDiskProp = propList.getCustomizationPropertyByName("assigneddisks");
                List<CustomizationPropertyOption> assignedDiskValues = new ArrayList<CustomizationPropertyOption>();
                if (assignedDiskProp != null)
                {
                    if (assignedDiskProp.getOptions() != null)
                    {
                        assignedDiskValues = assignedDiskProp.getOptions();
                    }
                }
                return generateStorageForPowerVM(assignedDiskValues);
            } 
        }
        
        
        else if (hypervisorType.equals(Deployable.Hypervisor.KVM.name())) 
        {
            List<DirectorResource> storage = getStorageVolumes(vsId, true);
            return generateStorageForKVM(storage);
        } 
        else
        { // powerVM
            // Any type other than empty, UNKNOWN or KVM ends up here.
            CustomizationPropertyList propList = vmcontrol.getExistingVirtualServerCustomization(vsId);
            CustomizationProperty assignedDiskProp = propList.getCustomizationPropertyByName("assigneddisks");
            List<CustomizationPropertyOption> assignedDiskValues = new ArrayList<CustomizationPropertyOption>();
            if (assignedDiskProp != null)
            {
                if (assignedDiskProp.getOptions() != null)
                {
                    assignedDiskValues = assignedDiskProp.getOptions();
                }
            }
            return generateStorageForPowerVM(assignedDiskValues);
        }
    }

    /**
     * Option properties are read by position: index 6 is the name, index 0 the fallback name when
     * 6 is empty, and index 5 the size, which must parse as an int or parseInt throws.
     */
    private List<Storage> generateStorageForPowerVM(List<CustomizationPropertyOption> diskPropList)
    {
        List<Storage> storageList = new ArrayList<Storage>();
        for (CustomizationPropertyOption propOpt : diskPropList)
        {
            Storage storage = new Storage();
            //get the properties of the disk
            String storageName = propOpt.getProperties().get(6).getValue();
            if (storageName == null || storageName.isEmpty())
            {
                storageName = propOpt.getProperties().get(0).getValue();
            }
            storage.setName(storageName);
            storage.setSize(Integer.parseInt(propOpt.getProperties().get(5).getValue()));
            storage.setCloudId(propOpt.getId());
            storageList.add(storage);
        }
        return storageList;
    }

    private List<Storage> generateStorageForKVM(List<DirectorResource> storageDirectorResource)
    {
        List<Storage> storageList = new ArrayList<Storage>();
        for (DirectorResource singleStorage : storageDirectorResource)
        {
            Storage storage = new Storage();
            //get the properties of the disk
            Properties storageProperties = singleStorage.getProperties();
            storage.setName(storageProperties.getProperty("DisplayName"));
            Integer storageSizeInMb = 0;
            // Capacity is divided by 1024 twice, e.g. a Long 10737418240 gives 10240; a value that
            // is neither Integer nor Long leaves the size at 0.
            if (storageProperties.get("Capacity").getClass() == Integer.class)
            {
                storageSizeInMb = ((Integer)storageProperties.get("Capacity"))/1024/1024;
            } 
            else if (storageProperties.get("Capacity").getClass() == Long.class)
            {
                Long tempSize = (Long)storageProperties.get("Capacity")/1024/1024;
                storageSizeInMb = tempSize.intValue();
            }
            storage.setSize(storageSizeInMb);
            storage.setCloudId(singleStorage.getId());
            storageList.add(storage);
        }
        return storageList;
    }


    /**
     * gets the storage volumes based on a specified virtual server instance cloud id
     * @param vsID the virtual server instance cloud id
     * @return the storage volumes attached to the specified virtual server instance cloud id
     * @throws ParserException
     * @throws ConnectionFailureException
     */
    private List<DirectorResource> getStorageVolumes(String vsID) throws ConnectionFailureException, ParserException
    {
        // first check if the cache ID has changed or not
        if (newCacheId != oldCacheId)
        {
            // The ID is recorded only after the rebuild completes, so if resetCache throws, the
            // next lookup rebuilds the cache again.
            Log.getInstance().finest("Clearing storage volumes cache.");
            resetCache();
            oldCacheId = newCacheId;
        }
        // Servers with no volumes have no entry and get a new empty list.
        List<DirectorResource> storageVolumes = CACHE.get(vsID);

        // return empty list if no storage volumes are cached for the VS
        if (storageVolumes == null)
        {
            return new ArrayList<DirectorResource>();
        }
        // The read-only view keeps callers from changing the shared cached list.
        return Collections.unmodifiableList(storageVolumes);
    }

    /**
     * process all the storage volumes per virtual server instance cloud id.
     */
    private void resetCache() throws ConnectionFailureException, ParserException
    {

        // With a client missing, the old cache contents are kept rather than cleared.
        if (vmcontrol == null || director == null)
        {
            Log.getInstance().finest("Will skip this cache refresh since " +
                BrandingInfo.getInstance().getVMControlName() + " client is missing.");
        }
        else
        {
            CACHE.clear();
            // populate the cache by iterating over all the virtual servers
            Log.getInstance().finest("Populating Storage Volumes cache by Virtual Server...");

            RESTResourceList<VirtualServer> virtualServers = vmcontrol.getAllVirtualServers();

            // call Director to get the related storage volumes of all the virtual servers in a single call
            List<String> ids = new ArrayList<String>();

            for (VirtualServer virtualServer: virtualServers)
            {
                ids.add(virtualServer.getId());
            }

            // All server IDs are joined into one comma-separated value so that a single Director
            // call covers every server.
            String idList = Formatter.toStringOfCSVs(ids, false);

            RESTResourceList<DirectorResource> storageVolumeList =
                director.getRelatedResources(DirectorResourceType.Server, idList, "uses",
                    DirectorResourceType.StorageVolume, "OID,Name&RelatedSystemHint=uses_Server", true);

            if (storageVolumeList == null)
            {
                Log.getInstance().finest("Done populating Storage Volumes cache.");
                return;
            }

            for (DirectorResource storageVolume: storageVolumeList)
            {
                // Volumes are grouped under the server OID that the uses_Server hint places on
                // each result.
                String vsId = storageVolume.getRelatedSystemOID();
                String vsName = storageVolume.getRelatedSystemName();
                List<DirectorResource> cachedDisks = CACHE.get(vsId);
                if (cachedDisks == null)
                {
                    cachedDisks = new ArrayList<DirectorResource>();
                    CACHE.put(vsId, cachedDisks);
                }
                // disks with an LPAR ID source token are always cached;
                // other disks are only cached if they are not treated as duplicates
                if (getSourceTokenLPARID(storageVolume) != null)
                {
                    cachedDisks.add(storageVolume);
                }
                else
                {
                    // In this branch the volume's LPAR ID is always null, so any cached disk marks
                    // it a duplicate: a volume without an LPAR ID is kept only when it is the
                    // first seen for its server, which depends on the order Director returns.
                    boolean duplicate = false;
                    for (DirectorResource cachedDisk: cachedDisks)
                    {
                        String storageVolumeLPARID = getSourceTokenLPARID(storageVolume);
                        String cachedDiskLPARID = getSourceTokenLPARID(cachedDisk);
                        if (storageVolumeLPARID == null)
                        {
                            duplicate = true;
                            break;
                        }
                        if (!(storageVolumeLPARID.equals(cachedDiskLPARID)))
                        {
                            duplicate = true;
                            break;
                        }
                    }
                    // skip adding the virtual disk from Director if it is indeed a duplicate
                    if (duplicate)
                    {
                        Log.getInstance().finest(
                            "Ignoring duplicated storage volume due to " + BrandingInfo.getInstance().getDirectorName() +
                                " bug [" + storageVolume.getId() + " - " + storageVolume.getName() + "] for virtual server [" + vsId + " - " +
                                vsName + "]");
                    }
                    // no duplicate found, so legitimately add it
                    else
                    {
                        cachedDisks.add(storageVolume);
                        Log.getInstance().finest(
                            "Caching known storage volume [" + storageVolume.getId() + " - " + storageVolume.getName() +
                                "] for virtual server [" + vsId + " - " + vsName + "]");
                    }
                }
            }
            Log.getInstance().finest("Done populating Storage Volumes cache.");
        }
    }

    /**
     * gets the source token LPAR ID from a storage volume
     * @param volume the storage volume
     * @return a string of the the source token (LPAR ID), null if it does not exist
     */
    private String getSourceTokenLPARID(DirectorResource volume)
    {
        Properties sourceTokensProps = volume.getProperties();
        String[] sourceTokens = null;
        if (sourceTokensProps != null)
        {
            try
            {
                // Properties.get returns Object, so a value of another type ends in the catch
                // below.
                sourceTokens = (String[]) sourceTokensProps.get("SourceTokens");
            }
            // source tokens that are not a string array are treated as missing
            catch (ClassCastException e)
            {
                return null;
            }

            if ((sourceTokens != null) && (sourceTokens.length >= 1))
            {
                // Only the first source token is split; the whole matching entry is returned with
                // its prefix, e.g. "X=1,LPARID=5" gives "LPARID=5".
                String[] sourceTokenArray = sourceTokens[0].split(",");
                String LPARIDStr = null;
                for (int i = 0; i < sourceTokenArray.length; i++)
                {
                    if (sourceTokenArray[i].startsWith("LPARID="))
                    {
                        LPARIDStr = sourceTokenArray[i];
                        break;
                    }
                }
                return LPARIDStr;
            }
            else return null;
        }
        else return null;

    }

}
