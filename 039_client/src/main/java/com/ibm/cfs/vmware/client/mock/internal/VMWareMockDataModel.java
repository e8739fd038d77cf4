package com.ibm.cfs.vmware.client.mock.internal;

import com.ibm.cfs.vmware.client.DiskMode;
import com.ibm.cfs.vmware.client.resources.Cluster;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.Network;
import com.ibm.cfs.vmware.client.resources.NetworkDevice;
import com.ibm.cfs.vmware.client.resources.ResourcePool;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

/**
 * Mock data model objects that simulates a VMware data model
 *
 */
public class VMWareMockDataModel {

	static public class Constants {
		// Default maximum size for a new disk
		static public long DEFAULT_MAX_DISK_SIZE_IN_MB = 1024 * 1024 * 1024;
		// Number of CPUs per mock VM
		static public int CPU_CAPACITY_PER_VM = 2;
		static public int MEMORY_CAPACITY_PER_VM = 1024;	// MB
	}
	
	private Map<String, VirtualMachine> virtualMachines = new HashMap<String, VirtualMachine>();
	private Map<String, Host> hosts = new HashMap<String, Host>();
	private Map<String, Cluster> clusters = new HashMap<String, Cluster>();
	private Map<String, ResourcePool> resourcePools = new HashMap<String, ResourcePool>();
	private Map<String, Network> networks = new HashMap<String, Network>();

	
	// Next VM id 
	private Integer nextVMId = new Integer(1);
	private Integer nextHostId = new Integer(1000);

	/**
	 * Singleton access as we need same data model in all mock classes  
	 */
	private static VMWareMockDataModel dataModelInstance = null;
	
	public synchronized static VMWareMockDataModel getInstance(){
		if(dataModelInstance == null){
			dataModelInstance = new VMWareMockDataModel();
		}
		return dataModelInstance;
	}
	
	private VMWareMockDataModel() {
		initializeMockSetup();
	}

	public List<VirtualMachine> getVirtualMachines() {
		return new ArrayList<VirtualMachine>(virtualMachines.values());
	}

	public VirtualMachine getVirtualMachine(String uuid) {
		return virtualMachines.get(uuid);
	}
	
	public void addVirtualMachine(VirtualMachine vm) {
		virtualMachines.put(vm.getUuid(), vm);
	}
	
	/**
	 * Removes the VM from the VM list immediately.
	 */
	public void destroyVirtualMachine(String uuid) {
		virtualMachines.remove(uuid);
	}
	
	public List<Host> getHosts() {
		return new ArrayList<Host>(hosts.values());
	}

	public Host getHost(String hostId) {
		return hosts.get(hostId);
	}
	
	public void addHost(Host host) {
		hosts.put(host.getId(), host);
	}
	
	/**
	 * Utility method to generate a new VMid. This is a synchronized method.
	 * @return the new VM id
	 */
	public synchronized String getNewVMId() {
		String vmid = new StringBuilder("MOCK_VM_").append(nextVMId.toString()).toString();
		nextVMId = nextVMId + 1;
		return vmid;
	}
	
	/**
	 * Utility method to generate a new HostId. This is a synchronized method.
	 * @return the new host id
	 */
	public synchronized String getNewHostId() {
		String hostId = new StringBuilder("MOCK_Host").append(nextHostId.toString()).toString();
		nextHostId = nextHostId + 1;
		return hostId;
	}

	public List<Cluster> getClusters() {
		return new ArrayList<Cluster>(clusters.values());
	}

	public Cluster getCluster(String uuid) {
		return clusters.get(uuid);
	}
	
	public void addCluster(Cluster cluster) {
		clusters.put(cluster.getId(), cluster);
	}

	public List<ResourcePool> getResourcePools() {
		return new ArrayList<ResourcePool>(resourcePools.values());
	}

	public ResourcePool getResourcePool(String uuid) {
		return resourcePools.get(uuid);
	}
	
	public void addResourcePool(ResourcePool pool) {
		resourcePools.put(pool.getId(), pool);
	}

	public List<Network> getNetwork(String hostId) {

		// hostId is ignored; all networks are returned
		return new ArrayList<Network>(networks.values()) ;
	}

	/**
	 * Creates a mock virtual disk and adds to vm
	 * 
	 * @param uuid instance uuid
	 * @param sizeInMB size of the new disk
	 * @param datastore name
	 * @param mode disk mode
	 * @param thinProvisioned is thin provisioned
	 * @return the new disk
	 */
	public VMWareDisk createNewDisk(String uuid, long sizeInMB,
			String datastore, DiskMode mode, boolean thinProvisioned) {
		
		VirtualMachine vm = getVirtualMachine(uuid);
		List<VMWareDisk> existingDisks = vm.getVMWareDisks();
		
		// Label is "New disk<no> of <vm name>"
		int diskNo = existingDisks.size() + 1; 
		StringBuffer label = new StringBuffer();
		label.append("New disk");
		label.append(diskNo);
		label.append(" of ");
		label.append(vm.getName());
		
		VMWareDisk disk = new VMWareDisk(label.toString(), "", sizeInMB * 1024, Constants.DEFAULT_MAX_DISK_SIZE_IN_MB, thinProvisioned, UUID.randomUUID().toString());
		existingDisks.add(disk);
		return disk;
	}

	/**
	 * Removes the disk with the given label from the vm
	 * 
	 * @param uuid instance uuid
	 * @param diskLabel label of the disk
	 */
	public void detachDisk(String uuid, String diskLabel) {
		
		VirtualMachine vm = getVirtualMachine(uuid);
		List<VMWareDisk> existingDisks = vm.getVMWareDisks();
		for (VMWareDisk existingDisk : existingDisks) {
			if (existingDisk.getLabel().equals(diskLabel)) {
				existingDisks.remove(existingDisk);
				break;
			}
		}
	}

	/*
	 * Create some mock data for the data model to respond to certain operations
	 */
	private void initializeMockSetup() {

		VirtualMachine vm = createMockVM("Image 001", "Linux Template", VirtualMachine.OperatingSystemType.LINUX);
		vm.setTemplate(true);
		mockResourceUsage(vm);
		addVirtualMachine(vm);

		vm = createMockVM("Image 002", "Windows Template", VirtualMachine.OperatingSystemType.WINDOWS);
		vm.setTemplate(true);
		mockResourceUsage(vm);
		addVirtualMachine(vm);
		
		Host host = createMockHost("MockHost001");
		addHost(host);

		vm = createMockVM("junit virtual machine", "junit VM", VirtualMachine.OperatingSystemType.LINUX);
		vm.setHostId(host.getId());
		addVirtualMachine(vm);
		
		vm = createMockVM("storageTestVM", "storage management test VM", VirtualMachine.OperatingSystemType.LINUX);
		vm.setUuid("b133b3e9-f77f-460d-b487-f9daeb24291e");
		vm.setHostId(host.getId());
		addVirtualMachine(vm);

		createMockNetworks();
	}

	/*
	 * Creates a mock VM with the name, description and operating system type. All
	 * other configurations are hard coded
	 */
	private VirtualMachine createMockVM(String name, String description, VirtualMachine.OperatingSystemType osType) {

		VirtualMachine vm = new VirtualMachine();

		vm.setName(name);
		vm.setDescription(description);
		vm.setHostname(name.replace(' ', '-'));
		vm.setIpAddress("1.1.1." + nextVMId.toString());
		vm.setId(getNewVMId());
		vm.setUuid(vm.getId()); // in absence of specific vm uuid
		vm.setVersion("vmx-07");
		vm.setConnectionState(VirtualMachine.ConnectionState.CONNECTED); // always connected to the VM
		vm.setTimestamp(new Date().getTime());
		vm.setPowerState(VirtualMachine.PowerState.POWERED_ON);
		vm.setOperatingSystemType(osType);

		vm.setNumberEthernetCards(1);
		NetworkDevice netDev = new NetworkDevice();
		netDev.setName("Network Adapter 1");
		netDev.setType("VirtualE1000");
		netDev.setValue("VM Network");
		List<NetworkDevice> networkDevices = new ArrayList<NetworkDevice>();
		networkDevices.add(netDev);
		vm.setNetworkDevices(networkDevices);

		// Create the main disk 
		VMWareDisk  mainDisk = new VMWareDisk("Hard Disk 0", "path of main disk", 2048, Long.MAX_VALUE, true, UUID.randomUUID().toString());
		vm.addDisk(mainDisk);
		
		return vm;
	}

	/*
	 * Creates a mock Host with the name provided.
	 */
	private Host createMockHost(String name) {
		Host host = new Host(getNewHostId());
		host.setName(name);
		host.setConnectionState(Host.ConnectionState.CONNECTED);
		host.setPowerState(Host.PowerState.POWERED_ON);
		host.setTimestamp(new Date());
		
		List<Network> networks = new ArrayList<Network>();
		// Host has "VM Network" configured 
		Network net = new Network();
		net.setType(Network.NetworkType.STANDARD_SWITCH_NETWORK);
		net.setName("VM Network");
		networks.add(net);
		host.setNetworks(networks);
		
		host.setNumerOfCpu(8 * Constants.CPU_CAPACITY_PER_VM);
		host.setMemorySize(8  * Constants.MEMORY_CAPACITY_PER_VM);
		
		return host;
	}

	
	private void createMockNetworks() {
		Network portGroup1 = new Network();
		portGroup1.setId("1");
		portGroup1.setName("vSwitchPortGroup1");
		portGroup1.setType(Network.NetworkType.STANDARD_SWITCH_NETWORK);
		networks.put(portGroup1.getName(), portGroup1);
		
		Network portGroup2 = new Network();
		portGroup2.setId("2");
		portGroup2.setName("vSwitchPortGroup2");
		portGroup2.setType(Network.NetworkType.STANDARD_SWITCH_NETWORK);
		networks.put(portGroup2.getName(), portGroup2);
		
		Network portGroup3 = new Network();
		portGroup3.setId("3");
		portGroup3.setName("vDistributedPortGroup2");	
		portGroup3.setType(Network.NetworkType.DISTRIBUTED_PORT_GROUP_NETWORK);
		networks.put(portGroup3.getName(), portGroup3);
	}

	/**
	 * Create some resources for the mockVM: 
	 *  committed storage, CPUs and memory
	 */
	private void mockResourceUsage(VirtualMachine mockVM) {

		mockVM.setCommittedStorage(200);
		mockVM.setNumberOfCpu(Constants.CPU_CAPACITY_PER_VM);
		mockVM.setMemory(Constants.MEMORY_CAPACITY_PER_VM);

	}
}
