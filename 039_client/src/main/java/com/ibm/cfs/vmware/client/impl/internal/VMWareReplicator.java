/*
 * Fetches the vCenter connection for one client configuration from ConnectionManager on each use,
 * and turns managed object references and their property values into the client's resource
 * objects: VirtualMachine, Host, Cluster, ResourcePool, Datastore and DatastoreCluster. Lookups
 * run in two steps through VMWareAPIClientUtils: a type and id, a name or a uuid first yield a
 * reference, whose properties are then read one at a time or in one batch. Two blocking queues
 * carry deployment and image events from posters to waiters, filtered by a set of disabled uuids
 * and a set of template names being created. shutdown empties the queues and destroys the
 * connection held for the configuration.
 */
package com.ibm.cfs.vmware.client.impl.internal;

import com.ibm.cfs.vmware.client.Constants;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ConnectionManager;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.Cluster;
import com.ibm.cfs.vmware.client.resources.Datastore;
import com.ibm.cfs.vmware.client.resources.DatastoreCluster;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.Network;
import com.ibm.cfs.vmware.client.resources.NetworkDevice;
import com.ibm.cfs.vmware.client.resources.ResourcePool;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VMWareEvent;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.DatastoreHostMount;
import com.vmware.vim25.DynamicData;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceFileBackingInfo;
import com.vmware.vim25.VirtualDisk;
import com.vmware.vim25.VirtualDiskFlatVer2BackingInfo;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualMachinePowerState;
import com.vmware.vim25.VmConfigInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Answers the inventory questions of VMWareAPIClientByVim25 for one vCenter (one client
 * configuration): managed object lookups, the clusters, hosts, resource pools, datastores and
 * virtual machines, and the deployment and image event queues the cloud's listeners wait on.
 * Inventory is read from the vCenter through the connection's property collector on each call.
 */
public class VMWareReplicator {

	/**
	 * Source class name passed to logger.entering and logger.exiting.
	 */
	private static final String CLASS_NAME = VMWareReplicator.class.getName();
	private static Logger logger = Log.getInstance();

	/**
	 * Key for ConnectionManager; fixed for the life of this object.
	 */
	private final VMWareAPIClientConfiguration clientConfig;
	/**
	 * Created without a capacity, so the bound is Integer.MAX_VALUE and put in practice never
	 * waits for space.
	 */
	private final LinkedBlockingQueue<VMWareEvent> deploymentEvents = new LinkedBlockingQueue<VMWareEvent>();
	private final LinkedBlockingQueue<VMWareEvent> imageEvents = new LinkedBlockingQueue<VMWareEvent>();
	// Virtual machines whose events are not posted: uuids being saved or restored, and names of
	// templates being created.
	private final Set<String> eventsDisabledUuids = Collections.synchronizedSet(new HashSet<String>());
	/**
	 * Holds virtual machine names, not uuids; postImageEvent compares it with the name of the
	 * event's machine.
	 */
	private final Set<String> templatesInProgress = Collections.synchronizedSet(new HashSet<String>());

	/**
	 * Opens no connection; the first call that needs the vCenter does so through
	 * getServerConnection.
	 */
	public VMWareReplicator(VMWareAPIClientConfiguration clientConfig) throws VMWareAPIClientException {
		this.clientConfig = clientConfig;
	}

	public static long getWaitForReplicatorTimeoutInSeconds() {
		// Passes the property name and the default, in seconds, to
		// VMWareAPIClientUtils.getTimeoutPropertyValue.
		return VMWareAPIClientUtils.getTimeoutPropertyValue(Constants.WAIT_FOR_REPLICATOR_TIMEOUT_PROPERTY,
				Constants.DEFAULT_WAIT_FOR_REPLICATOR_TIMEOUT_IN_SECONDS);
	}

	public ServerConnection getServerConnection() throws VMWareAPIClientException {
		// Fetched anew on every use rather than kept in a field, so this class holds no connection
		// of its own.
		return ConnectionManager.getInstance().getServerConnection(clientConfig);
	}

	/** Connects to the vCenter, so a ping fails when it cannot be reached. */
	public void startListener() throws VMWareAPIClientException {
		logger.entering(CLASS_NAME, "startListener");
		// The returned connection is discarded; the call is made for its side effect of connecting
		// and for its exception when that fails.
		getServerConnection();
		logger.exiting(CLASS_NAME, "startListener");
	}

	public void stopListener() {
		// Only the queues are emptied; disabled uuids and templates in progress stay registered.
		deploymentEvents.clear();
		imageEvents.clear();
	}

	public void shutdown() {
		stopListener();
		// Releases the connection ConnectionManager holds for this configuration.
		ConnectionManager.getInstance().destroyServerConnection(clientConfig);
	}

	// ---- events

	public void postDeploymentEvent(VMWareEvent event) throws InterruptedException {
		// A null event is dropped silently, and so is one whose uuid was disabled, for example a
		// machine being saved or restored.
		if (event != null && !eventsDisabledUuids.contains(event.getUuid())) {
			deploymentEvents.put(event);
		}
	}

	public void postImageEvent(VMWareEvent event) throws InterruptedException {
		if (event != null && !eventsDisabledUuids.contains(event.getUuid())
				&& (templatesInProgress.isEmpty() || !templatesInProgress.contains(vmNameOf(event.getUuid())))) {
			imageEvents.put(event);
		}
	}

	/** The name of the virtual machine with this uuid, or null when it cannot be read. */
	private String vmNameOf(String uuid) {
		try {
			// A null uuid skips the vCenter lookup and yields null.
			ManagedObjectReference vmMor = uuid == null ? null : getVmMorByUuid(uuid);
			return vmMor == null ? null : getMorName(vmMor);
		} catch (VMWareAPIClientException e) {
			// Lookup failures are logged at FINE and become null, so a failed name lookup never
			// stops an event from being posted.
			logger.log(Level.FINE, e.getLocalizedMessage(), e);
			return null;
		}
	}

	/** Waits up to timeout seconds; null when no event came. */
	public VMWareEvent waitForDeploymentEvent(long timeout) throws InterruptedException {
		// poll returns null on timeout; a timeout of 0 returns at once with the head of the queue
		// or null.
		return deploymentEvents.poll(timeout, TimeUnit.SECONDS);
	}

	public VMWareEvent waitForImageEvent(long timeout) throws InterruptedException {
		return imageEvents.poll(timeout, TimeUnit.SECONDS);
	}

	public void enableEventsForUuid(String uuid) {
		// Set semantics: removing a uuid that was never disabled does nothing, and two disable
		// calls are undone by a single enable.
		eventsDisabledUuids.remove(uuid);
	}

	public void disableEventsForUuid(String uuid) {
		eventsDisabledUuids.add(uuid);
	}

	public void createVMTemplateInProgress(String vmName) {
		// Keyed by virtual machine name; a duplicate add leaves one entry, which one complete call
		// removes.
		templatesInProgress.add(vmName);
	}

	public void createVMTemplateComplete(String vmName) {
		templatesInProgress.remove(vmName);
	}

	// ---- managed object references and their properties

	public ManagedObjectReference getMorByTypeId(String type, String id) throws VMWareAPIClientException {
		// Turns the type and id pair into a reference through VMWareAPIClientUtils.getMorById;
		// every id-based getter in this class starts here.
		return VMWareAPIClientUtils.getMorById(getServerConnection(), type, id);
	}

	/** The first object of the type whose name is the given name, or null. */
	public ManagedObjectReference getMorByTypeName(String type, String name) throws VMWareAPIClientException {
		ServerConnection sc = getServerConnection();
		// Linear scan with one name read per object until a match is found.
		for (ManagedObjectReference mor : VMWareAPIClientUtils.getMorByType(sc, type)) {
			// A null name matches nothing, so the result is null; with duplicate names the first
			// in getMorByType's order wins.
			if (name != null && name.equals(getMorName(mor))) {
				return mor;
			}
		}
		return null;
	}

	public String getMorName(ManagedObjectReference mor) throws VMWareAPIClientException {
		return getMorStringProperty(mor, "name");
	}

	public String getMorStringProperty(ManagedObjectReference mor, String property) throws VMWareAPIClientException {
		Object value = VMWareAPIClientUtils.getObjectFromProperty(getServerConnection(), property, mor);
		// Any property value is turned into text with toString, so a Boolean comes back as "true"
		// or "false", which callers then parse.
		return value == null ? null : value.toString();
	}

	/** Null when the parent cannot be read. */
	public ManagedObjectReference getMorParent(ManagedObjectReference mor) {
		try {
			return VMWareAPIClientUtils.getMorFromProperty(getServerConnection(), "parent", mor);
		} catch (VMWareAPIClientException e) {
			// Failures are swallowed because callers such as getMorDatastoreClusterByName and
			// getResourcePool treat a null parent as no parent.
			logger.log(Level.FINE, e.getLocalizedMessage(), e);
			return null;
		}
	}

	public ManagedObjectReference getMorOwner(ManagedObjectReference poolMor) throws VMWareAPIClientException {
		return VMWareAPIClientUtils.getMorFromProperty(getServerConnection(), "owner", poolMor);
	}

	public ManagedObjectReference getMorResourcePool(ManagedObjectReference mor) throws VMWareAPIClientException {
		return VMWareAPIClientUtils.getMorFromProperty(getServerConnection(), "resourcePool", mor);
	}

	/** The first host of a compute resource. */
	public ManagedObjectReference getMorHost(ManagedObjectReference crMor) throws VMWareAPIClientException {
		List<ManagedObjectReference> hosts = VMWareAPIClientUtils.getMorsFromProperty(getServerConnection(), "host", crMor);
		// A null or empty list gives null; otherwise only the first entry is returned, so hosts
		// [h1, h2] give h1.
		return (hosts == null || hosts.isEmpty()) ? null : hosts.get(0);
	}

	/** Empty when the datastores cannot be read. */
	public List<ManagedObjectReference> getMorDatastores(ManagedObjectReference mor) {
		List<ManagedObjectReference> ds = null;
		try {
			ds = VMWareAPIClientUtils.getMorsFromProperty(getServerConnection(), "datastore", mor);
		} catch (VMWareAPIClientException e) {
			logger.log(Level.FINE, e.getLocalizedMessage(), e);
		}
		// Never returns null, so callers can loop over the result without a check.
		return ds == null ? new ArrayList<ManagedObjectReference>() : ds;
	}

	public List<ManagedObjectReference> getHostMorDataStores(ManagedObjectReference hostMor) throws VMWareAPIClientException {
		return getMorDatastores(hostMor);
	}

	public List<ManagedObjectReference> getHostMorNetworks(ManagedObjectReference hostMor) throws VMWareAPIClientException {
		// An unread network list becomes empty, but a failed read throws, unlike getMorDatastores.
		List<ManagedObjectReference> nets = VMWareAPIClientUtils.getMorsFromProperty(getServerConnection(), "network", hostMor);
		return nets == null ? new ArrayList<ManagedObjectReference>() : nets;
	}

	public ManagedObjectReference getNetworkMorDistVirtSwitch(ManagedObjectReference networkMor) throws VMWareAPIClientException {
		return VMWareAPIClientUtils.getMorFromProperty(getServerConnection(), "config.distributedVirtualSwitch", networkMor);
	}

	public ManagedObjectReference getMorDatastoreByName(ManagedObjectReference mor, String name) throws VMWareAPIClientException {
		// Uses getMorDatastores, so a failed datastore read gives an empty loop and a null result
		// rather than an exception.
		for (ManagedObjectReference ds : getMorDatastores(mor)) {
			// A null name matches nothing; the first datastore with the name wins.
			if (name != null && name.equals(getMorName(ds))) {
				return ds;
			}
		}
		return null;
	}

	/** The datastore cluster (storage pod) of that name holding a datastore of the compute resource, or null. */
	public ManagedObjectReference getMorDatastoreClusterByName(ManagedObjectReference crMor, String name) throws VMWareAPIClientException {
		for (ManagedObjectReference ds : getMorDatastores(crMor)) {
			// getMorParent turns read failures into null, so a datastore whose parent cannot be
			// read is skipped instead of aborting the search.
			ManagedObjectReference parent = getMorParent(ds);
			// Only a parent of type StoragePod counts; any other parent type is passed over.
			if (parent != null && "StoragePod".equals(parent.getType()) && name != null && name.equals(getMorName(parent))) {
				return parent;
			}
		}
		return null;
	}

	// ---- virtual machines

	/** Null when no virtual machine has this uuid. */
	public ManagedObjectReference getVmMorByUuid(String uuid) throws VMWareAPIClientException {
		// Searches VirtualMachine objects for one whose config.uuid equals the given value.
		return VMWareAPIClientUtils.getMorByValue(getServerConnection(), "VirtualMachine", "config.uuid", uuid);
	}

	public boolean isUuidValid(String uuid) throws VMWareAPIClientException {
		// A lookup failure throws rather than giving false.
		return getVmMorByUuid(uuid) != null;
	}

	public String getVmMorUuid(ManagedObjectReference vmMor) throws VMWareAPIClientException {
		// A missing uuid value comes back as null text.
		return getMorStringProperty(vmMor, "config.uuid");
	}

	public ManagedObjectReference getVmMorHost(ManagedObjectReference vmMor) throws VMWareAPIClientException {
		return VMWareAPIClientUtils.getMorFromProperty(getServerConnection(), "runtime.host", vmMor);
	}

	public VirtualMachinePowerState getVmMorPowerState(ManagedObjectReference vmMor) throws VMWareAPIClientException {
		Object state = VMWareAPIClientUtils.getObjectFromProperty(getServerConnection(), "runtime.powerState", vmMor);
		// Any value that is not a VirtualMachinePowerState, null included, gives null.
		return (state instanceof VirtualMachinePowerState) ? (VirtualMachinePowerState) state : null;
	}

	public boolean isVmMorTemplate(ManagedObjectReference vmMor) throws VMWareAPIClientException {
		// A missing property gives null text, which parseBoolean reads as false, so such a machine
		// counts as a non-template.
		return Boolean.parseBoolean(getMorStringProperty(vmMor, "config.template"));
	}

	public VmConfigInfo getVmMorVAppConfig(ManagedObjectReference vmMor) throws VMWareAPIClientException {
		Object config = VMWareAPIClientUtils.getObjectFromProperty(getServerConnection(), "config.vAppConfig", vmMor);
		return (config instanceof VmConfigInfo) ? (VmConfigInfo) config : null;
	}

	public List<VirtualDevice> getVmMorVirtualDevices(ManagedObjectReference vmMor) throws VMWareAPIClientException {
		List<VirtualDevice> devices = new ArrayList<VirtualDevice>();
		// Elements that are not VirtualDevice are skipped; a null list gives an empty result.
		List<DynamicData> values = VMWareAPIClientUtils.getValsFromProperty(getServerConnection(), "config.hardware.device", vmMor);
		if (values != null) {
			for (DynamicData d : values) {
				if (d instanceof VirtualDevice) {
					devices.add((VirtualDevice) d);
				}
			}
		}
		return devices;
	}

	/** The value of a custom field of the virtual machine, or null when it cannot be read. */
	public String getVmMorCustomFieldStringValue(ManagedObjectReference vmMor, String field) {
		try {
			// Goes through the uuid: the reference is turned into its uuid and looked up again to
			// build the full VirtualMachine, devices included, before the one custom value is
			// read.
			VirtualMachine vm = getVirtualMachine(getVmMorUuid(vmMor));
			return vm == null ? null : vm.getCustomValue(field);
		} catch (VMWareAPIClientException e) {
			logger.log(Level.FINE, e.getLocalizedMessage(), e);
			return null;
		}
	}

	public VirtualMachine getVirtualMachine(String uuid) throws VMWareAPIClientException {
		// A null uuid and an unknown uuid both give null rather than an exception.
		ManagedObjectReference vmMor = uuid == null ? null : getVmMorByUuid(uuid);
		return vmMor == null ? null : toVirtualMachine(vmMor);
	}

	public List<VirtualMachine> getVirtualMachines() throws VMWareAPIClientException {
		List<VirtualMachine> vms = new ArrayList<VirtualMachine>();
		// Each machine costs its own batch read and its own device read in toVirtualMachine.
		for (ManagedObjectReference vmMor : VMWareAPIClientUtils.getMorByType(getServerConnection(), "VirtualMachine")) {
			vms.add(toVirtualMachine(vmMor));
		}
		return vms;
	}

	/** The templates; a data center name limits them to that data center's inventory path. */
	public List<VirtualMachine> getImages(String dataCenterName) throws VMWareAPIClientException {
		List<VirtualMachine> templates = new ArrayList<VirtualMachine>();
		ServerConnection sc = getServerConnection();
		for (ManagedObjectReference vmMor : VMWareAPIClientUtils.getMorByType(sc, "VirtualMachine")) {
			// The template test comes first; the path test then needs the inventory path to begin
			// with "/" + name + "/". For DC1, "/DC1/vm/t1" matches, and the trailing slash keeps
			// "/DC10/vm/t2" out.
			if (isVmMorTemplate(vmMor) && (dataCenterName == null
					|| VMWareAPIClientUtils.getInventoryPath(sc, vmMor).startsWith("/" + dataCenterName + "/"))) {
				templates.add(toVirtualMachine(vmMor));
			}
		}
		return templates;
	}

	private VirtualMachine toVirtualMachine(ManagedObjectReference vmMor) throws VMWareAPIClientException {
		// Reads all eleven properties in one call; the positions in this array are the p[...]
		// indexes read below, so adding or reordering a property means renumbering them.
		Object[] p = VMWareAPIClientUtils.getObjectsFromProperties(getServerConnection(), new String[] { "name", "config.uuid",
				"config.template", "runtime.powerState", "config.hardware.numCPU", "config.hardware.memoryMB",
				"guest.ipAddress", "guest.hostName", "config.guestId", "guest.guestFamily", "runtime.host" }, vmMor);
		VirtualMachine vm = new VirtualMachine();
		// The id is set before the null check, so even a failed batch read yields an object that
		// carries its reference value.
		vm.setId(vmMor.getValue());
		if (p == null) {
			return vm;
		}
		vm.setName(str(p[0]));
		vm.setUuid(str(p[1]));
		vm.setTemplate(Boolean.parseBoolean(str(p[2])));
		// Compared by identity with the VirtualMachinePowerState constants; any other value, null
		// included, maps to UNKNOWN.
		vm.setPowerState(p[3] == VirtualMachinePowerState.POWERED_ON ? VirtualMachine.PowerState.POWERED_ON
				: p[3] == VirtualMachinePowerState.POWERED_OFF ? VirtualMachine.PowerState.POWERED_OFF
				: p[3] == VirtualMachinePowerState.SUSPENDED ? VirtualMachine.PowerState.SUSPENDED : VirtualMachine.PowerState.UNKNOWN);
		// Set to CONNECTED without reading any connection state from the vCenter.
		vm.setConnectionState(VirtualMachine.ConnectionState.CONNECTED);
		// The Number checks cover both missing values and unexpected types; a missing count leaves
		// the VirtualMachine's own default in place.
		if (p[4] instanceof Number) {
			vm.setNumberOfCpu(((Number) p[4]).intValue());
		}
		if (p[5] instanceof Number) {
			// The value comes from config.hardware.memoryMB, so memory is stored in megabytes as
			// read.
			vm.setMemory(((Number) p[5]).intValue());
		}
		vm.setIpAddress(str(p[6]));
		vm.setHostname(str(p[7]));
		vm.setGuestOsId(str(p[8]));
		vm.setGuestFamily(str(p[9]));
		// Only the host's reference value is kept, not the whole reference.
		if (p[10] instanceof ManagedObjectReference) {
			vm.setHostId(((ManagedObjectReference) p[10]).getValue());
		}
		// Records when this snapshot was built, in epoch milliseconds.
		vm.setTimestamp(System.currentTimeMillis());
		// Devices are read once and shared by the disk and network conversions.
		List<VirtualDevice> devices = getVmMorVirtualDevices(vmMor);
		vm.setVMWareDisks(getVirtualDisk(VMWareAPIClientUtils.getVirtualDiskFromDeviceList(devices)));
		List<NetworkDevice> nics = getNetworkDevices(devices);
		vm.setNetworkDevices(nics);
		// The card count equals the number of VirtualEthernetCard devices found.
		vm.setNumberEthernetCards(nics.size());
		return vm;
	}

	private static String str(Object o) {
		return o == null ? null : o.toString();
	}

	public List<VMWareDisk> getVirtualDisk(List<VirtualDisk> virtualDisks) {
		List<VMWareDisk> disks = new ArrayList<VMWareDisk>();
		for (VirtualDisk disk : virtualDisks) {
			String fileName = null;
			String uuid = null;
			boolean thin = false;
			// A file name comes from any file-backed device.
			if (disk.getBacking() instanceof VirtualDeviceFileBackingInfo) {
				fileName = ((VirtualDeviceFileBackingInfo) disk.getBacking()).getFileName();
			}
			// The thin flag comes only from a flat version 2 backing; a null isThinProvisioned
			// counts as not thin.
			if (disk.getBacking() instanceof VirtualDiskFlatVer2BackingInfo) {
				thin = Boolean.TRUE.equals(((VirtualDiskFlatVer2BackingInfo) disk.getBacking()).isThinProvisioned());
			}
			String label = disk.getDeviceInfo() == null ? null : disk.getDeviceInfo().getLabel();
			// Capacity goes from kilobytes to megabytes by integer division, so 10485760 KB
			// becomes 10240 MB and any remainder under 1024 KB is dropped.
			disks.add(new VMWareDisk(label, fileName, disk.getCapacityInKB() / 1024, Long.MAX_VALUE, thin,
					uuid == null ? String.valueOf(disk.getKey()) : uuid));
		}
		return disks;
	}

	public List<NetworkDevice> getNetworkDevices(List<VirtualDevice> devices) {
		List<NetworkDevice> nics = new ArrayList<NetworkDevice>();
		for (VirtualDevice device : devices) {
			if (device instanceof VirtualEthernetCard) {
				NetworkDevice nic = new NetworkDevice();
				nic.setName(device.getDeviceInfo() == null ? null : device.getDeviceInfo().getLabel());
				// The type is the simple class name of the card's vim25 class.
				nic.setType(device.getClass().getSimpleName());
				// Only a VirtualEthernetCardNetworkBackingInfo backing gives a value; a card with
				// any other backing keeps a null value.
				if (device.getBacking() instanceof VirtualEthernetCardNetworkBackingInfo) {
					nic.setValue(((VirtualEthernetCardNetworkBackingInfo) device.getBacking()).getDeviceName());
				}
				nics.add(nic);
			}
		}
		return nics;
	}

	// ---- targets

	public Cluster getCluster(String clusterId) throws VMWareAPIClientException {
		ManagedObjectReference mor = getMorByTypeId("ClusterComputeResource", clusterId);
		Cluster cluster = new Cluster(clusterId);
		cluster.setName(getMorName(mor));
		// The DRS flag is read as text and parsed, so a missing value means false.
		cluster.setDrsEnabled(Boolean.parseBoolean(getMorStringProperty(mor, "configurationEx.drsConfig.enabled")));
		// Not read from the vCenter; always UNKNOWN.
		cluster.setDefaultVMBehavior(Cluster.DrsBehavior.UNKNOWN);
		ManagedObjectReference rootPool = getMorResourcePool(mor);
		// The cluster's resourcePool property is its root pool; the id stays null when there is
		// none.
		cluster.setRootRPId(rootPool == null ? null : rootPool.getValue());
		List<ManagedObjectReference> hosts = VMWareAPIClientUtils.getMorsFromProperty(getServerConnection(), "host", mor);
		if (hosts != null) {
			for (ManagedObjectReference h : hosts) {
				cluster.addHostId(h.getValue());
			}
		}
		if (rootPool != null) {
			// Only direct children of the root pool are listed, not deeper pools.
			for (ManagedObjectReference child : childPools(rootPool)) {
				cluster.getChildrenRPIds().add(child.getValue());
			}
		}
		return cluster;
	}

	public List<Cluster> getClusters() throws VMWareAPIClientException {
		List<Cluster> clusters = new ArrayList<Cluster>();
		for (ManagedObjectReference mor : VMWareAPIClientUtils.getMorByType(getServerConnection(), "ClusterComputeResource")) {
			// Goes back through the id, so each cluster is fetched by its own lookup and its own
			// property reads.
			clusters.add(getCluster(mor.getValue()));
		}
		return clusters;
	}

	public Host getHost(ManagedObjectReference hostMor) throws VMWareAPIClientException {
		return hostMor == null ? null : getHost(hostMor.getValue());
	}

	public Host getHost(String hostId) throws VMWareAPIClientException {
		ManagedObjectReference mor = getMorByTypeId("HostSystem", hostId);
		// Five properties in one batch read; the p[...] indexes below follow this order.
		Object[] p = VMWareAPIClientUtils.getObjectsFromProperties(getServerConnection(), new String[] { "name",
				"summary.hardware.numCpuCores", "summary.hardware.memorySize", "runtime.inMaintenanceMode", "parent" }, mor);
		Host host = new Host(hostId);
		// Connection and power states are set to CONNECTED and POWERED_ON without reading them.
		host.setConnectionState(Host.ConnectionState.CONNECTED);
		host.setPowerState(Host.PowerState.POWERED_ON);
		host.setTimestamp(new java.util.Date());
		if (p != null) {
			host.setName(str(p[0]));
			if (p[1] instanceof Number) {
				host.setNumerOfCpu(((Number) p[1]).intValue());
			}
			if (p[2] instanceof Number) {
				// memorySize is in bytes, and dividing by 1024 * 1024 gives megabytes: 17179869184
				// becomes 16384.
				host.setMemorySize(((Number) p[2]).longValue() / (1024 * 1024));
			}
			// A missing flag parses as false.
			host.setInMaintenanceMode(Boolean.parseBoolean(str(p[3])));
			// The parent cluster id is set only when the parent is a ClusterComputeResource; any
			// other parent type leaves it unset.
			if (p[4] instanceof ManagedObjectReference && "ClusterComputeResource".equals(((ManagedObjectReference) p[4]).getType())) {
				host.setParentClusterId(((ManagedObjectReference) p[4]).getValue());
			}
		}
		List<Network> networks = new ArrayList<Network>();
		for (ManagedObjectReference netMor : getHostMorNetworks(mor)) {
			Network net = new Network();
			net.setId(netMor.getValue());
			net.setName(getMorName(netMor));
			// DistributedVirtualPortgroup references become distributed port group networks; every
			// other type is treated as a standard switch network.
			net.setType("DistributedVirtualPortgroup".equals(netMor.getType()) ? Network.NetworkType.DISTRIBUTED_PORT_GROUP_NETWORK
					: Network.NetworkType.STANDARD_SWITCH_NETWORK);
			networks.add(net);
		}
		host.setNetworks(networks);
		return host;
	}

	public List<Host> getHosts() throws VMWareAPIClientException {
		List<Host> hosts = new ArrayList<Host>();
		for (ManagedObjectReference mor : VMWareAPIClientUtils.getMorByType(getServerConnection(), "HostSystem")) {
			hosts.add(getHost(mor.getValue()));
		}
		return hosts;
	}

	public boolean isHostInMaintenance(String hostId) throws VMWareAPIClientException {
		// A missing flag parses as false, so the host counts as not in maintenance.
		return Boolean.parseBoolean(getMorStringProperty(getMorByTypeId("HostSystem", hostId), "runtime.inMaintenanceMode"));
	}

	public List<String> getHostVms(String hostId) throws VMWareAPIClientException {
		// Gives the uuids of the machines in the host's vm property; a null list gives an empty
		// result.
		return uuidsOf(VMWareAPIClientUtils.getMorsFromProperty(getServerConnection(), "vm", getMorByTypeId("HostSystem", hostId)));
	}

	public List<String> getResourcePoolVms(String poolId) throws VMWareAPIClientException {
		return uuidsOf(VMWareAPIClientUtils.getMorsFromProperty(getServerConnection(), "vm", getMorByTypeId("ResourcePool", poolId)));
	}

	private List<String> uuidsOf(List<ManagedObjectReference> vmMors) throws VMWareAPIClientException {
		List<String> uuids = new ArrayList<String>();
		if (vmMors != null) {
			for (ManagedObjectReference vmMor : vmMors) {
				// One uuid read per machine; a machine whose uuid is missing adds null to the
				// list.
				uuids.add(getVmMorUuid(vmMor));
			}
		}
		return uuids;
	}

	private List<ManagedObjectReference> childPools(ManagedObjectReference poolMor) throws VMWareAPIClientException {
		List<ManagedObjectReference> children = VMWareAPIClientUtils.getMorsFromProperty(getServerConnection(), "resourcePool", poolMor);
		return children == null ? new ArrayList<ManagedObjectReference>() : children;
	}

	public ResourcePool getResourcePool(String poolId) throws VMWareAPIClientException {
		ManagedObjectReference mor = getMorByTypeId("ResourcePool", poolId);
		ResourcePool pool = new ResourcePool(poolId);
		pool.setName(getMorName(mor));
		pool.setTimestamp(new java.util.Date());
		ManagedObjectReference parent = getMorParent(mor);
		// A pool is root level when its parent cannot be read or is not a ResourcePool, for
		// instance a cluster's own root pool.
		pool.setRootLevel(parent == null || !"ResourcePool".equals(parent.getType()));
		pool.setParentId(parent == null ? null : parent.getValue());
		for (ManagedObjectReference child : childPools(mor)) {
			pool.addResourcePool(child.getValue());
		}
		// Hosts come from the pool's owner, so every pool with the same owner reports the same
		// host list; a null owner leaves the list empty.
		ManagedObjectReference owner = getMorOwner(mor);
		List<ManagedObjectReference> hosts = owner == null ? null : VMWareAPIClientUtils.getMorsFromProperty(getServerConnection(), "host", owner);
		if (hosts != null) {
			for (ManagedObjectReference h : hosts) {
				pool.addHostId(h.getValue());
			}
		}
		return pool;
	}

	public List<ResourcePool> getResourcePools() throws VMWareAPIClientException {
		List<ResourcePool> pools = new ArrayList<ResourcePool>();
		for (ManagedObjectReference mor : VMWareAPIClientUtils.getMorByType(getServerConnection(), "ResourcePool")) {
			pools.add(getResourcePool(mor.getValue()));
		}
		return pools;
	}

	/** Every cluster, every non-root resource pool and every host outside a cluster. */
	public List<VMWareTarget> getCompatibleVMWareTargets(String vmUuid) throws VMWareAPIClientException {
		List<VMWareTarget> targets = new ArrayList<VMWareTarget>();
		List<String> clusterHostIds = new ArrayList<String>();
		for (Cluster cluster : getClusters()) {
			// Cluster objects are added as targets as they are; their host ids are remembered so
			// those hosts are not listed again below.
			targets.add(cluster);
			clusterHostIds.addAll(cluster.getHostIds());
		}
		for (ResourcePool pool : getResourcePools()) {
			// Root-level pools are left out; their clusters are already in the list.
			if (!pool.isRootLevel()) {
				targets.add(pool);
			}
		}
		for (Host host : getHosts()) {
			// A host whose id appeared in any cluster is skipped: clusters holding host-1 and
			// host-2 plus hosts host-1 and host-3 add only host-3 here.
			if (!clusterHostIds.contains(host.getId())) {
				targets.add(host);
			}
		}
		return targets;
	}

	// ---- datastores

	@SuppressWarnings("unchecked")
	public Datastore getDatastore(ManagedObjectReference dsMor) throws VMWareAPIClientException {
		Object[] p = VMWareAPIClientUtils.getObjectsFromProperties(getServerConnection(), new String[] { "summary.name",
				"summary.capacity", "summary.freeSpace", "summary.accessible", "summary.type", "summary.uncommitted" }, dsMor);
		Datastore ds = new Datastore();
		if (p != null) {
			ds.setName(str(p[0]));
			// Missing or non-numeric sizes become 0 rather than null, kept in the units the
			// vCenter reports.
			ds.setCapacity(p[1] instanceof Number ? ((Number) p[1]).longValue() : 0);
			ds.setFreeSpace(p[2] instanceof Number ? ((Number) p[2]).longValue() : 0);
			// A missing flag parses as false, so the datastore counts as not accessible.
			ds.setAccessible(Boolean.parseBoolean(str(p[3])));
			ds.setType(str(p[4]));
			ds.setUncommitted(p[5] instanceof Number ? ((Number) p[5]).longValue() : 0);
		}
		List<DatastoreHostMount> mounts = new ArrayList<DatastoreHostMount>();
		// The datastore's host property holds mount entries, not references; only
		// DatastoreHostMount values are kept.
		List<DynamicData> hosts = VMWareAPIClientUtils.getValsFromProperty(getServerConnection(), "host", dsMor);
		if (hosts != null) {
			for (DynamicData d : hosts) {
				if (d instanceof DatastoreHostMount) {
					mounts.add((DatastoreHostMount) d);
				}
			}
		}
		ds.setHostMORs(mounts);
		return ds;
	}

	public List<Datastore> getDatastores() throws VMWareAPIClientException {
		List<Datastore> datastores = new ArrayList<Datastore>();
		for (ManagedObjectReference mor : VMWareAPIClientUtils.getMorByType(getServerConnection(), "Datastore")) {
			datastores.add(getDatastore(mor));
		}
		return datastores;
	}

	public DatastoreCluster getDatastoreCluster(ManagedObjectReference podMor) throws VMWareAPIClientException {
		Object[] p = VMWareAPIClientUtils.getObjectsFromProperties(getServerConnection(), new String[] { "summary.name",
				"summary.capacity", "summary.freeSpace", "podStorageDrsEntry.storageDrsConfig.podConfig.enabled" }, podMor);
		DatastoreCluster cluster = new DatastoreCluster();
		if (p != null) {
			cluster.setName(str(p[0]));
			cluster.setCapacity(p[1] instanceof Number ? ((Number) p[1]).longValue() : 0);
			cluster.setFreeSpace(p[2] instanceof Number ? ((Number) p[2]).longValue() : 0);
			// The storage DRS flag is read as text and parsed, so a missing value means false.
			cluster.setDRSEnabled(Boolean.parseBoolean(str(p[3])));
		}
		return cluster;
	}

	// ---- server

	/**
	 * Text for the console's dump command: "vcenter" gives the server configuration; otherwise
	 * type is a managed object type and id an object's id, "all" for every object of the type or
	 * "list" for just their ids.
	 */
	public String dump(String type, String id) throws VMWareAPIClientException {
		ServerConnection sc = getServerConnection();
		StringBuilder sb = new StringBuilder();
		// Case-insensitive test, so "VCENTER" also works, and the id is ignored in that case.
		if ("vcenter".equalsIgnoreCase(type)) {
			return sb.append("url: ").append(sc.getUrl()).append("\napi version: ").append(sc.getApiVersion()).toString();
		}
		List<ManagedObjectReference> mors = new ArrayList<ManagedObjectReference>();
		// "all" and "list" are case-sensitive; any other id is looked up as a single object of the
		// type.
		if ("all".equals(id) || "list".equals(id)) {
			mors.addAll(VMWareAPIClientUtils.getMorByType(sc, type));
		} else {
			mors.add(getMorByTypeId(type, id));
		}
		for (ManagedObjectReference mor : mors) {
			sb.append(mor.getType()).append(':').append(mor.getValue());
			// "list" prints only type:value pairs; "all" and single ids add a name read per
			// object, giving for example "HostSystem:host-12 name: esx1".
			if (!"list".equals(id)) {
				sb.append(" name: ").append(getMorName(mor));
			}
			sb.append('\n');
		}
		// Each entry ends in a newline, so a type with no objects gives an empty string.
		return sb.toString();
	}

	public String getHypervisorVersion() throws VMWareAPIClientException {
		return getServerConnection().getApiVersion();
	}

	public boolean isMinServerAPIVersion(int major) {
		// The minor part defaults to 0, so any server at this major version or later passes.
		return isMinServerAPIVersion(major, 0);
	}

	/** Whether the vCenter's API version ("5.1", "5.5.0"...) is at least major.minor. */
	public boolean isMinServerAPIVersion(int major, int minor) {
		try {
			String version = getServerConnection().getApiVersion();
			if (version == null) {
				return false;
			}
			// Only the first two dotted parts count: "5.5.0" against 5.1 gives 5 == 5 and 5 >= 1,
			// true; "6.0" against 5.5 is true on the major part alone; "5.0" against 5.1 is false.
			String[] parts = version.split("\\.");
			int serverMajor = Integer.parseInt(parts[0]);
			int serverMinor = parts.length > 1 ? Integer.parseInt(parts[1]) : 0;
			return serverMajor > major || (serverMajor == major && serverMinor >= minor);
		} catch (NumberFormatException e) {
			return false;
		} catch (VMWareAPIClientException e) {
			logger.log(Level.FINE, e.getLocalizedMessage(), e);
			return false;
		}
	}
}
