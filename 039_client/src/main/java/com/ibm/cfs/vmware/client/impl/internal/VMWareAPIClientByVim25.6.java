package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.DiskMode;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Datastore;
import com.ibm.cfs.vmware.client.resources.DatastoreBase;
import com.ibm.cfs.vmware.client.resources.DatastoreCluster;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.VirtualDiskOptions;
import com.ibm.cfs.vmware.client.utilities.internal.SCSILookup;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecFileOperation;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import com.vmware.vim25.VirtualSCSIController;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Logger;

/**
 * Implements VMWareAPIClient with vim25 data objects. Every inventory lookup and reconfiguration
 * goes through the replicator field, so it must be set before any method is called.
 */
@SuppressWarnings("nls")
public class VMWareAPIClientByVim25 implements VMWareAPIClient
{
    private static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
    private static Logger logger = Log.getInstance();

    private VMWareReplicator replicator = null;

    @Override
    public List<Datastore> getDatastores() throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "getDatastores");

        List<Datastore> datastores = replicator.getDatastores();

        logger.exiting(CLASS_NAME, "getDatastores", datastores.size());
        return datastores;
    }

    @Override
    public List<DatastoreBase> getDatastoresForTarget(VMWareTarget target) throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "getDatastoresForTarget", target);

        List<DatastoreBase> datastores = new ArrayList<DatastoreBase>();
        ManagedObjectReference crMOR = null;

        // Each supported target type resolves to a compute resource. An unknown id throws before
        // any datastore lookup.
        if (target.getType() == VMWareTarget.TargetType.CLUSTER)
        {
            crMOR = replicator.getMorByTypeId("ClusterComputeResource", target.getId());
            if (crMOR == null)
            {
                VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.cluster.not.found", target.getId());
                logger.throwing(CLASS_NAME, "getDatastoresForTarget", e);
                throw e;
            }
        }

        else if (target.getType() == VMWareTarget.TargetType.HOST)
        {
            ManagedObjectReference hostMOR = replicator.getMorByTypeId("HostSystem", target.getId());
            if (hostMOR == null)
            {
                VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.host.not.found", target.getId());
                logger.throwing(CLASS_NAME, "getDatastoresForTarget", e);
                throw e;
            }
            // A host's parent is the compute resource whose datastores are listed below.
            crMOR = replicator.getMorParent(hostMOR);
        }

        else if (target.getType() == VMWareTarget.TargetType.RESOURCE_POOL)
        {
            ManagedObjectReference poolMOR = replicator.getMorByTypeId("ResourcePool", target.getId());
            if (poolMOR == null)
            {
                VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.resource.pool.not.found", target.getId());
                logger.throwing(CLASS_NAME, "getDatastoresForTarget", e);
                throw e;
            }
            // A resource pool's owner is the compute resource that holds it. Datastores are listed
            // from there, not from the pool.
            crMOR = replicator.getMorOwner(poolMOR);
        }

        else
        {
            // Any other target type: return an empty list without an error.
            return datastores;
        }

        Set<String> dsClusterNames = new HashSet<String>();
        List<ManagedObjectReference> dsMORs = replicator.getMorDatastores(crMOR);

        for (ManagedObjectReference dsMOR : dsMORs)
        {
            // if datastore is in a cluster with DRS enabled, add the cluster to the
            // list of returned datastores instead of the individual datastore
            ManagedObjectReference parentMOR = replicator.getMorParent(dsMOR);
            // A StoragePod parent means this datastore belongs to a datastore cluster. If the
            // cluster cannot be resolved, the datastore is left out of the result.
            if (parentMOR != null && "StoragePod".equals(parentMOR.getType()))
            {
                DatastoreCluster dsCluster = replicator.getDatastoreCluster(parentMOR);
                // Only DRS-enabled clusters are added to dsClusterNames. So a DRS cluster is
                // returned once by name, while each member of a non-DRS cluster is checked and
                // returned on its own.
                if (dsCluster != null && !dsClusterNames.contains(dsCluster.getName()))
                {
                    // in case a cluster has multiple datastores found - add only once
                    if (dsCluster.isDRSEnabled())
                    {
                        datastores.add(dsCluster);
                        dsClusterNames.add(dsCluster.getName());
                    }
                    else
                    {
                        // skip the datastore if its only host is in maintenance mode or it is not accessible
                        Datastore datastore = replicator.getDatastore(dsMOR);
                        if (isHostAccessible(datastore))
                        {
                            datastores.add(datastore);
                        }
                    }

                }
            }
            else
            {
                // skip the datastore if its only host is in maintenance mode or it is not accessible
                Datastore datastore = replicator.getDatastore(dsMOR);
                if (isHostAccessible(datastore))
                {
                    datastores.add(datastore);
                }
            }
        }

        logger.exiting(CLASS_NAME, "getDatastoresForTarget", datastores.size());
        return datastores;
    }

    /**
     * Returns false for a null datastore, or when the datastore is mounted to exactly one host
     * and that host is in maintenance mode or the datastore is not accessible; true otherwise.
     */
    private boolean isHostAccessible(Datastore datastore) throws VMWareAPIClientException
    {
        // A datastore that could not be read is treated as not accessible, so callers drop it.
        if (datastore == null)
        {
            return false;
        }

        boolean isAccessible = true;

        List<DatastoreHostMount> hostMORs = datastore.getHostMORs();
        if (hostMORs != null && hostMORs.size() == 1)
        {

            DatastoreHostMount hostMOR = hostMORs.get(0);
            Host host = replicator.getHost(hostMOR.getKey());
            if (host.isInMaintenanceMode() || !datastore.isAccessible())
            {
                isAccessible = false;
            }
        }
        return isAccessible;
    }

    @Override
    public void resizeVMDisk(String uuid, long sizeInMB, String diskLabel) throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "resizeVMDisk", uuid);

        if (uuid == null)
        {
            processIllegalArgumentException("resizeVMDisk", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }

        // MB to KB, for example 10 MB becomes 10,240 KB. The multiplication is done in long
        // because sizeInMB is a long.
        long sizeInKB = sizeInMB * 1024;

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
        String vmName = replicator.getMorName(vmMOR);

        VirtualDisk disk = null;

        // Get Virtual machine's Virtual devices
        List<VirtualDevice> virtualDevices = replicator.getVmMorVirtualDevices(vmMOR);

        // Get disks in the device list
        List<VirtualDisk> virtualDisks = VMWareAPIClientUtils.getVirtualDiskFromDeviceList(virtualDevices);

        // Find the virtual disk based on label
        for (VirtualDisk virtualDisk : virtualDisks)
        {
            // Labels are compared without regard to case, and the first match wins. A null
            // diskLabel never matches, so it ends in the no-disk exception below.
            if (virtualDisk.getDeviceInfo().getLabel().equalsIgnoreCase(diskLabel))
            {
                disk = virtualDisk;
                break;
            }
        }

        if (disk == null)
        {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.disk.attached.to.virtualmachine", diskLabel,
                    vmName);
            logger.throwing(CLASS_NAME, "resizeVMDisk", ve);
            throw ve;
        }

        long oldSizeInKB = disk.getCapacityInKB();
        // Resizing can only grow a disk. An equal or smaller size is logged and the method returns
        // without a change. For example, a 20,971,520 KB disk with a request of 10240 MB
        // (10,485,760 KB) is left alone.
        if (oldSizeInKB >= sizeInKB)
        {
            logger.info(MESSAGES.getDetailedMessage("log.info.virtual.machine.resize.invalid",
                    new Object[] { Long.valueOf(oldSizeInKB), Long.valueOf(sizeInKB) }));
            return;
        }

        // The found device object is changed in place before the reconfiguration. The catch below
        // restores its capacity if the call fails.
        disk.setCapacityInKB(sizeInKB);

        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.EDIT);
        diskSpec.setDevice(disk);

        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
        vmConfigSpec.getDeviceChange().add(diskSpec);

        try
        {
            VMWareAPIClientUtils.reconfigVM(replicator, vmMOR, vmConfigSpec);
        }
        catch (VMWareAPIClientException e)
        {
            // Reset the original size if the re-config failed.
            disk.setCapacityInKB(oldSizeInKB);
            throw e;
        }

        logger.exiting(CLASS_NAME, "resizeVMDisk");
    }

    @Override
    public void createVMDisk(String uuid, VirtualDiskOptions virtualDiskOptions) throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "createVMDisk", uuid);
        logger.fine("Creating virtual disk with options: " + virtualDiskOptions);

        if (uuid == null)
        {
            processIllegalArgumentException("createVMDisk", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }

        if (virtualDiskOptions == null)
        {
            processIllegalArgumentException("createVMDisk", MESSAGES.getString("log.severe.virtual.disk.options.are.null"));
        }

        if (virtualDiskOptions.getDiskMode() == null)
        {
            processIllegalArgumentException("createVMDisk", MESSAGES.getString("log.severe.disk.mode.is.null"));
        }

        // For example, 2048 MB gives 2,097,152 KB. This value is used only when a new file is
        // created.
        long sizeInKB = virtualDiskOptions.getSizeInMB() * 1024;

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

        // Get Virtual machine's Virtual devices
        List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices(vmMOR);

        // lookup or expand a SCSI controller and set the key and unit number accordingly
        SCSILookup scsiLookup = SCSILookup.lookupSCSIValues(vDevices);

        Map<Integer, VirtualDevice> deviceKeyToVirtualDevice = new HashMap<Integer, VirtualDevice>();
        Map<VirtualSCSIController, List<Integer>> devicesOfControllers = new HashMap<VirtualSCSIController, List<Integer>>();
        Map<Integer, List<Integer>> devicesOfControllerkey = new HashMap<Integer, List<Integer>>();
        // This may return a controller that must be added along with the disk. It is null when no
        // new controller is needed.
        VirtualSCSIController expandSCSI = SCSILookup.expandSCSI(vDevices, deviceKeyToVirtualDevice, devicesOfControllers,
                devicesOfControllerkey);

        // location on which to create the drive
        ManagedObjectReference dsMOR = null;

        // If the datastore is specified in the virtual disk options, fetch the mor of the target datastore.
        // Otherwise, use the main disk's datastore
        String datastoreLocation = virtualDiskOptions.getDatastore();
        // A named datastore must be visible from the VM's current host. The name match is exact
        // and case-sensitive, and the error reports the host's name.
        if (datastoreLocation != null)
        {
            ManagedObjectReference hostMOR = replicator.getVmMorHost(vmMOR);

            List<ManagedObjectReference> dsMORs = replicator.getMorDatastores(hostMOR);
            for (ManagedObjectReference mor : dsMORs)
            {
                if (datastoreLocation.equals(replicator.getMorName(mor)))
                {
                    dsMOR = mor;
                    break;
                }
            }

            if (dsMOR == null)
            {
                VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.datastore.with.name", datastoreLocation,
                        replicator.getMorName(hostMOR));
                logger.throwing(CLASS_NAME, "createVMDisk", ve);
                throw ve;
            }
        }
        else
        {
            // Without a named datastore, the new disk goes on the same datastore as the VM's main
            // disk.
            dsMOR = getDatastoreMorOfMainDisk(uuid);
        }

        // The disk file name is the datastore name in square brackets, with the path appended
        // exactly as given and no separator added. For example, datastore "ds1" and path "
        // vm/a.vmdk" give "[ds1] vm/a.vmdk", while an empty path gives just "[ds1]".
        String diskFileName = new StringBuilder().append('[').append(replicator.getMorName(dsMOR)).append(']').toString();
        String path = virtualDiskOptions.getPath();
        if (path != null && path.length() > 0)
            diskFileName += path;

        // create the disk backing
        VirtualDiskFlatVer2BackingInfo vDiskBacking = new VirtualDiskFlatVer2BackingInfo();
        vDiskBacking.setSplit(new Boolean(false));
        vDiskBacking.setWriteThrough(new Boolean(false));
        vDiskBacking.setDiskMode(virtualDiskOptions.getDiskMode().getValue());
        // Thin provisioned disks get no EagerlyScrub setting.
        // Thick disks are eager zeroed with EagerlyScrub=true and lazy zeroed otherwise.
        vDiskBacking.setThinProvisioned(new Boolean(virtualDiskOptions.isThinProvisioned()));
        // The EagerlyScrub flag is never set for thin disks, so their backing leaves it unset
        // rather than false.
        if (!virtualDiskOptions.isThinProvisioned())
            vDiskBacking.setEagerlyScrub(new Boolean(virtualDiskOptions.isEagerlyScrub()));
        vDiskBacking.setDatastore(dsMOR);
        vDiskBacking.setFileName(diskFileName);

        // create the disk
        VirtualDisk vDisk = new VirtualDisk();
        // The negative key marks this as a device that is new in this spec. The server assigns the
        // real key.
        vDisk.setKey(-1);
        vDisk.setControllerKey(scsiLookup.getControllerKey());
        vDisk.setUnitNumber(scsiLookup.getUnitKey());
        vDisk.setBacking(vDiskBacking);
        // A capacity is set only when no path is given. With a path, the spec points at an
        // existing file and carries no size.
        if (path == null || path.length() == 0)
            vDisk.setCapacityInKB(sizeInKB);

        // disk spec
        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
        diskSpec.setDevice(vDisk);
        // The CREATE file operation is used only without a path. With a path, the ADD attaches the
        // named file instead of creating one.
        if (path == null || path.length() == 0)
            diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.CREATE);
        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);

        // vm config spec
        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();

        // add scsi controller to vm config spec
        if (expandSCSI != null)
        {
            VirtualDeviceConfigSpec scsiSpec = new VirtualDeviceConfigSpec();
            scsiSpec.setDevice(expandSCSI);
            scsiSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
            vmConfigSpec.getDeviceChange().add(scsiSpec);
        }

        vmConfigSpec.getDeviceChange().add(diskSpec);

        // Reconfigure the virtual machine
        VMWareAPIClientUtils.reconfigVM(replicator, vmMOR, vmConfigSpec);

        logger.exiting(CLASS_NAME, "createVMDisk");
    }

    @Override
    public Datastore getDatastoreOfVmByName(String vmUuid, String datastoreName) throws VMWareAPIClientException
    {
        List<Datastore> datastores = getDatastoreOfVm(vmUuid);
        for (Datastore ds : datastores)
        {
            String dsName = ds.getName();
            // Datastores without a name are skipped. The match is exact and case-sensitive, and
            // null is returned when nothing matches.
            if (dsName != null)
            {
                if (dsName.equals(datastoreName))
                {
                    return ds;
                }
            }
        }
        return null;
    }

    @Override
    public List<Datastore> getDatastoreOfVm(String vmUuid) throws VMWareAPIClientException
    {
        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
        ManagedObjectReference hostMOR = replicator.getVmMorHost(vmMOR);
        // Only datastores mounted on the VM's current host are listed.
        List<ManagedObjectReference> dataStoresMOR = replicator.getHostMorDataStores(hostMOR);
        List<Datastore> datastores = new ArrayList<Datastore>();
        for (ManagedObjectReference mor : dataStoresMOR)
        {
            Datastore datastore = replicator.getDatastore(mor);
            // Datastores that cannot be resolved are dropped rather than returned as null entries.
            if (datastore != null)
            {
                datastores.add(datastore);
            }
        }
        return datastores;
    }

    @Override
    public Datastore getDatastoreOfMainDisk(String vmUuid) throws VMWareAPIClientException
    {
        ManagedObjectReference dsMor = getDatastoreMorOfMainDisk(vmUuid);
        return replicator.getDatastore(dsMor);
    }

    /**
     * The main disk is the device at unit 0 on the controller found by SCSILookup, and its backing
     * must be file-based for the cast below. If no such device exists, the first datastore of the
     * VM is used. The result is null when the VM has no datastores.
     */
    private ManagedObjectReference getDatastoreMorOfMainDisk(String vmUuid) throws VMWareAPIClientException
    {
        ManagedObjectReference vmMor = replicator.getVmMorByUuid(vmUuid);
        List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices(vmMor);
        // look up the SCSI controller key
        SCSILookup scsiLookup = SCSILookup.lookupSCSIValues(vDevices);
        ManagedObjectReference dsMOR = null;
        for (VirtualDevice vDevice : vDevices)
        {
            if (vDevice.getControllerKey() != null && vDevice.getControllerKey().equals(scsiLookup.getControllerKey())
                    && vDevice.getUnitNumber() == 0)
            {
                VirtualDeviceFileBackingInfo vFileBackingInfo = (VirtualDeviceFileBackingInfo) vDevice.getBacking();
                dsMOR = vFileBackingInfo.getDatastore();
                break;
            }
        }

        if (dsMOR == null)
        {
            // fallback to the first datastore mounted to this vm
            List<ManagedObjectReference> dsOfVm = replicator.getMorDatastores(vmMor);
            if (dsOfVm != null && dsOfVm.size() > 0)
            {
                dsMOR = dsOfVm.get(0);
            }
        }
        return dsMOR;
    }

    /**
     * Attaches an existing disk file. There is no file operation and no capacity, so the file
     * named by filename must already exist.
     */
    @Override
    public void attachVMDisk(String uuid, String filename, DiskMode mode) throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "attachVMDisk", uuid);

        if (uuid == null)
        {
            processIllegalArgumentException("attachVMDisk", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }

        if (filename == null)
        {
            processIllegalArgumentException("attachVMDisk", MESSAGES.getString("log.severe.file.name.is.null"));
        }

        if (mode == null)
        {
            processIllegalArgumentException("attachVMDisk", MESSAGES.getString("log.severe.disk.mode.is.null"));
        }

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);

        // Get Virtual machine's Virtual devices
        List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices(vmMOR);

        // look up the SCSI controller key and unit number for the new disk
        SCSILookup scsiLookup = SCSILookup.lookupSCSIValues(vDevices);

        // create the disk backing
        VirtualDiskFlatVer2BackingInfo vDiskBacking = new VirtualDiskFlatVer2BackingInfo();
        // Split and write-through are left unset here, unlike in createVMDisk.
        vDiskBacking.setDiskMode(mode.getValue());
        vDiskBacking.setFileName(filename);

        // create the disk
        VirtualDisk vDisk = new VirtualDisk();
        vDisk.setKey(-1);
        vDisk.setControllerKey(scsiLookup.getControllerKey());
        vDisk.setUnitNumber(scsiLookup.getUnitKey());
        vDisk.setBacking(vDiskBacking);

        // disk spec
        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
        diskSpec.setDevice(vDisk);
        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);

        // vm config spec
        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
        vmConfigSpec.getDeviceChange().add(diskSpec);

        // Reconfigure the virtual machine
        VMWareAPIClientUtils.reconfigVM(replicator, vmMOR, vmConfigSpec);

        logger.exiting(CLASS_NAME, "attachVMDisk");
    }

    @Override
    public void detachVMDisk(String uuid, String diskLabel, boolean deleteDisk) throws VMWareAPIClientException
    {
        logger.entering(CLASS_NAME, "detachVMDisk", uuid);

        if (uuid == null)
        {
            processIllegalArgumentException("detachVMDisk", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }

        ManagedObjectReference vmMOR = replicator.getVmMorByUuid(uuid);
        String vmName = replicator.getMorName(vmMOR);

        VirtualDisk disk = null;

        // Get Virtual machine's Virtual devices
        List<VirtualDevice> virtualDevices = replicator.getVmMorVirtualDevices(vmMOR);

        // Get disks in the device list
        List<VirtualDisk> virtualDisks = VMWareAPIClientUtils.getVirtualDiskFromDeviceList(virtualDevices);

        // Find the virtual disk based on label
        for (VirtualDisk virtualDisk : virtualDisks)
        {
            // Same lookup as in resizeVMDisk: case-insensitive, first match wins.
            if (virtualDisk.getDeviceInfo().getLabel().equalsIgnoreCase(diskLabel))
            {
                disk = virtualDisk;
                break;
            }
        }

        if (disk == null)
        {
            VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.disk.attached.to.virtualmachine", diskLabel,
                    vmName);
            logger.throwing(CLASS_NAME, "detachVMDisk", ve);
            throw ve;
        }

        // disk spec
        VirtualDeviceConfigSpec diskSpec = new VirtualDeviceConfigSpec();
        diskSpec.setDevice(disk);
        // With deleteDisk set, the backing file is destroyed along with the device. Otherwise the
        // disk is only detached and its file stays on the datastore.
        if (deleteDisk)
        {
            diskSpec.setFileOperation(VirtualDeviceConfigSpecFileOperation.DESTROY);
        }
        diskSpec.setOperation(VirtualDeviceConfigSpecOperation.REMOVE);

        // vm config spec
        VirtualMachineConfigSpec vmConfigSpec = new VirtualMachineConfigSpec();
        vmConfigSpec.getDeviceChange().add(diskSpec);

        // Reconfigure the virtual machine
        VMWareAPIClientUtils.reconfigVM(replicator, vmMOR, vmConfigSpec);

        logger.exiting(CLASS_NAME, "detachVMDisk");
    }

}
