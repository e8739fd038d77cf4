package com.ibm.cfs.vmware.client;

import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Cluster;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.Datastore;
import com.ibm.cfs.vmware.client.resources.DatastoreBase;
import com.ibm.cfs.vmware.client.resources.DatastoreFilter;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.LinkedCloneSettings;
import com.ibm.cfs.vmware.client.resources.Network;
import com.ibm.cfs.vmware.client.resources.NetworkDevice;
import com.ibm.cfs.vmware.client.resources.ResourcePool;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VMWareEvent;
import com.ibm.cfs.vmware.client.resources.VirtualDiskOptions;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.io.File;
import java.util.List;

public interface VMWareAPIClient {

	/**
	 * Heartbeat for VMWare
	 *
	 * @throws VMWareAPIClientException
	 */
	void pingCloud() throws VMWareAPIClientException;

	/**
	 * Get hosts
	 *
	 * @return List<Host>
	 * @throws VMWareAPIClientException
	 */
	List<Host> getHosts() throws VMWareAPIClientException;

	/**
	 * Get host VMs
	 *
	 * @param hostName
	 * @return List<String>
	 * @throws VMWareAPIClientException
	 */
	List<String> getHostVMs(String hostName) throws VMWareAPIClientException;

	/**
	 * Get resource pool
	 *
	 * @param resourcePoolName
	 * @return List<String>
	 * @throws VMWareAPIClientException
	 */
	List<String> getResoucePoolVMs(String resourcePoolName) throws VMWareAPIClientException;

	/**
	 * Get host by name
	 *
	 * @param name Name of host to return
	 *
	 * @return Host
	 *
	 * @throws VMWareAPIClientException
	 */
	Host getHost(String name) throws VMWareAPIClientException;

	/**
	 * Get virtual machines
	 *
	 * @return List<VirtualMachine>
	 *
	 * @throws VMWareAPIClientException
	 */
	List<VirtualMachine> getVirtualMachines() throws VMWareAPIClientException;

	/**
	 * Power on virtual machine
	 *
	 * @param vmName
	 * @throws VMWareAPIClientException
	 */
	void powerOnVirtualMachine(String vmName) throws VMWareAPIClientException;

	/**
	 * Power off virtual machine
	 *
	 * @param vmName
	 * @throws VMWareAPIClientException
	 */
	void powerOffVirtualMachine(String vmName) throws VMWareAPIClientException;

	/**
	 * Destroy virtual machine
	 *
	 * @param vmName
	 * @throws VMWareAPIClientException
	 */
	void destroyVirtualMachine(String vmName) throws VMWareAPIClientException;

	/**
	 * Suspend virtual machine
	 *
	 * @param vmName
	 * @throws VMWareAPIClientException
	 */
	void suspendVirtualMachine(String vmName) throws VMWareAPIClientException;

	/**
	 * Resume virtual machine
	 *
	 * @param vmName
	 * @throws VMWareAPIClientException
	 */
	void resumeVirtualMachine(String vmName) throws VMWareAPIClientException;

	/**
	 * Rename the virtual machine
	 *
	 * @param vmName current virtual machine name
	 * @param newVmName new virtual machine name
	 *
	 * @throws VMWareAPIClientException
	 */
	void renameVirtualMachine(String vmName, String newVmName) throws VMWareAPIClientException;

	/**
	 * Get images from VMWare
	 *
	 */
	List<VirtualMachine> getImages(String imageFolderName) throws VMWareAPIClientException;

	/**
	 * Get datastores
	 *
	 * @return List<Datastore>
	 * @throws VMWareAPIClientException
	 */
	List<Datastore> getDatastores() throws VMWareAPIClientException;

	/**
	 * Get datastores for a specific target
	 *
	 * @param target
	 * @return List<DatastoreBase>
	 * @throws VMWareAPIClientException
	 */
	List<DatastoreBase> getDatastoresForTarget(VMWareTarget target) throws VMWareAPIClientException;

	/**
	 * @param vmName
	 * @param newSize
	 * @param diskIndex
	 * @throws VMWareAPIClientException
	 */
	void resizeVMDisk(String vmName, long newSize, String diskIndex) throws VMWareAPIClientException;

	/**
	 * Create a VM disk
	 *
	 * @param vmName
	 * @param diskOptions
	 *
	 * @throws VMWareAPIClientException
	 */
	void createVMDisk(String vmName, VirtualDiskOptions diskOptions) throws VMWareAPIClientException;

	/**
	 * Get VM disk details
	 *
	 * @param vmName
	 * @return Get the VM disk's
	 *
	 * @throws VMWareAPIClientException
	 */
	List<VMWareDisk> getVMDisk(String vmName) throws VMWareAPIClientException;

	/**
	 * Attach a disk to the VM
	 *
	 * @param vmName
	 * @param diskName is the full name of the disk to attach, e.g. abc/abc.vmdk
	 * @param diskMode
	 *
	 * @throws VMWareAPIClientException
	 */
	void attachVMDisk(String vmName, String diskName, DiskMode diskMode) throws VMWareAPIClientException;

	/**
	 * Detach a disk from the VM
	 *
	 * @param vmName
	 * @param diskName is the full name of the disk to detach, e.g. abc/abc.vmdk
	 * @param deleteFile TRUE if disk is to be deleted, false otherwise
	 *
	 * @throws VMWareAPIClientException
	 */
	void detachVMDisk(String vmName, String diskName, boolean deleteFile) throws VMWareAPIClientException;

	/**
	 * Retrieve information about the resource pools
	 *
	 * @return Resource pool info
	 * @throws VMWareAPIClientException
	 */
	List<ResourcePool> getResourcePools() throws VMWareAPIClientException;

	/**
	 * Retrieve information about a resource pool
	 *
	 * @param resourcePoolName
	 * @return Resource pool info
	 * @throws VMWareAPIClientException
	 */
	ResourcePool getResourcePool(String resourcePoolName) throws VMWareAPIClientException;

	/**
	 * Retrieve information about a cluster
	 *
	 * @return Cluster stats
	 * @throws VMWareAPIClientException
	 */
	List<Cluster> getClusters() throws VMWareAPIClientException;

	/**
	 * Retrieve information about a cluster
	 *
	 * @param name
	 * @return Cluster stats
	 * @throws VMWareAPIClientException
	 */
	Cluster getCluster(String name) throws VMWareAPIClientException;

	/**
	 * Clone a VM
	 *
	 * @param source VM name
	 * @param cloneName Target VM name
	 * @param target
	 * @param datastoreName
	 * @param datastoreFilter
	 * @param vmFolderName
	 * @param customization
	 * @param linkedCloneSettings
	 * @param powerOnVm TRUE if VM is to be powered on after cloning
	 * @throws VMWareAPIClientException
	 */
	String cloneVM(String source, String cloneName, VMWareTarget target, String datastoreName, DatastoreFilter datastoreFilter, String vmFolderName, Customizations customization, LinkedCloneSettings linkedCloneSettings, boolean powerOnVm, boolean waitForCompletion)
			throws VMWareAPIClientException;

	/**
	 * Get virtual machine details
	 *
	 * @param vmName
	 * @return
	 * @throws VMWareAPIClientException
	 */
	VirtualMachine getVirtualMachine(String vmName) throws VMWareAPIClientException;

	/**
	 * Check whether VM Ware Tools is installed
	 *
	 * @param vmName
	 * @throws VMWareAPIClientException
	 */
	boolean isVMwareToolsInstalled(String vmName) throws VMWareAPIClientException;

	/**
	 * Get the data store(s) that are related to the VM
	 *
	 * @param vmName
	 * @return
	 * @throws VMWareAPIClientException
	 */
	List<Datastore> getDatastoreOfVm(String vmName) throws VMWareAPIClientException;

	/**
	 * Get a specific data store of a VM by specifying it's name
	 *
	 * @param vmName
	 * @param datacenterName
	 * @return
	 * @throws VMWareAPIClientException
	 */

	Datastore getDatastoreOfVmByName(String vmName, String datacenterName) throws VMWareAPIClientException;

	/**
	 * Get main Disk  Datastore of a VM
	 *
	 * @param vmName
	 * @return
	 * @throws VMWareAPIClientException
	 */

	Datastore getDatastoreOfMainDisk(String vmName) throws VMWareAPIClientException;

	/**
	 * Get network devices for the VM
	 *
	 * @param vmName
	 * @return
	 * @throws VMWareAPIClientException
	 */
	List<NetworkDevice> getNetworkDevices(String vmName) throws VMWareAPIClientException;

	/**
	 * Get a list of host network names
	 *
	 * @param hostname
	 * @return List<Network>
	 * @throws VMWareAPIClientException
	 */
	List<Network> getHostNetworks(String hostname) throws VMWareAPIClientException;

	/**
	 * Change a network on the VM
	 *
	 * @param vmName
	 * @param interfaceLabel
	 * @param networkName
	 * @param macAddress
	 * @throws VMWareAPIClientException
	 */
	void changeNetworkDevice(String vmName, String interfaceLabel, String networkName, String macAddress) throws VMWareAPIClientException;

	/**
	 * Get image Operating System info and possible customization.
	 *
	 * @param virtualMachine
	 * @return Customizations
	 */
	Customizations getVirtualMachineCustomizations(VirtualMachine virtualMachine);

	/**
	 * Get compatible VMWare targets for the given VM
	 *
	 * @param vmName
	 * @return List<VMWareTarget>
	 * @throws VMWareAPIClientException
	 */
	List<VMWareTarget> getCompatibleVMWareTargets(String vmName) throws VMWareAPIClientException;

	/**
	 * Get VMware target by name
	 *
	 * @param targetName
	 * @return VMWareTarget
	 * @throws VMWareAPIClientException
	 */
	VMWareTarget getVMWareTargetByName(String targetName, VMWareTarget.TargetType type) throws VMWareAPIClientException;

	/**
	 * Change the CPU and memory settings on a VM
	 *
	 * @param vmName
	 * @param memoryMB
	 * @param numProcessors
	 * @throws VMWareAPIClientException
	 */
	void changeCPUandMemorySettings(String vmName, long memoryMB, int numProcessors) throws VMWareAPIClientException;

	/**
	 * Save a server image based on VM
	 *
	 * @param vmName
	 * @param imageName
	 * @param template
	 * @param imageFolderName
	 * @return task
	 * @throws VMWareAPIClientException
	 */
	String saveServerImage(String vmName, String imageName, String template, String imageFolderName) throws VMWareAPIClientException;

	/**
	 * Restore a server image to a VM
	 *
	 * @param vmName
	 * @param imageName
	 * @param imageFolderName
	 * @return task
	 * @throws VMWareAPIClientException
	 */
	String restoreServerImage(String vmName, String imageName, String imageFolderName) throws VMWareAPIClientException;

	/**
	 * Create a VM template
	 *
	 * @param templateName
	 * @param vmName
	 * @param description
	 * @param folderName
	 * @param datastoreName
	 * @param target
	 * @return task
	 * @throws VMWareAPIClientException
	 */
	String createVMTemplate(String templateName, String vmName, String description, String folderName, String datastoreName, VMWareTarget target) throws VMWareAPIClientException;

	/**
	 * Reset/Update a VM template
	 *
	 * @param templateName
	 * @param customizations
	 * @param description
	 * @param datastoreName
	 * @throws VMWareAPIClientException
	 */
	void resetVMTemplate(String templateName, Customizations customizations, String description, String datastoreName) throws VMWareAPIClientException;

	/**
	 * Returns TRUE if connection was already initialized
	 * or FALSE if not
	 *
	 * @return
	 */
	boolean isConnectionInitialized();

	/**
	 * Shutdown the VMware connection
	 *
	 * @param clientConfig
	 */
	void shutdown(VMWareAPIClientConfiguration clientConfig);

	/**
	 * VMware event functions
	 * @throws InterruptedException
	 */
	void postDeploymentEvent(VMWareEvent event) throws InterruptedException;

	/**
	 *
	 * @param event
	 * @throws InterruptedException
	 */
	void postImageEvent(VMWareEvent event) throws InterruptedException;

	/**
	 *
	 * @param timeout
	 * @return VMWareEvent
	 * @throws InterruptedException
	 */
	VMWareEvent waitForDeploymentEvent(long timeout) throws InterruptedException;

	/**
	 *
	 * @param timeout
	 * @return VMWareEvent
	 * @throws InterruptedException
	 */
	VMWareEvent waitForImageEvent(long timeout) throws InterruptedException;

	/**
	 * Check if deployed VM has VMware tools and is started
	 *
	 * @param vmName
	 * @param imageName
	 * @param resizeDeployedVM
	 * @return TRUE if VM exists, else FALSE
	 * @throws VMWareAPIClientException
	 */
	boolean isDeployedVMStarted(String vmName, String imageName, boolean resizeDeployedVM) throws VMWareAPIClientException;

	/**
	 * Set the ssh key on a linux VM (via local bash scripting)
	 *
	 * @param vmName
	 * @param userid
	 * @param tempPassword
	 * @param privateKeyName
	 * @param key
	 * @throws VMWareAPIClientException
	 */
	void setLinuxVMSSHKey(String vmName, String userid, String tempPassword, String privateKeyName, String key)
			throws VMWareAPIClientException;

	/**
	 * Remove SSH Keys
	 *
	 * @param vmName
	 * @param userid
	 * @param tempPassword
	 * @throws VMWareAPIClientException
	 */
	void removeLinuxVMSSHKeys(String vmName, String userid, String tempPassword, String privateKeyPath)
			throws VMWareAPIClientException;

	/**
	 * Change the password on a linux VM (via local bash scripting)
	 *
	 * @param vmName
	 * @param userid
	 * @param tempPassword
	 * @param newPassword
	 * @param privateKeyName
	 * @throws VMWareAPIClientException
	 */
	void changeLinuxVMPassword(String vmName, String userid, String tempPassword, String newPassword, String privateKeyName)
			throws VMWareAPIClientException;

	/**
	 * Prepare the given image for linked clones
	 *
	 * @param imageName
	 * @throws VMWareAPIClientException
	 */
	void prepareImageForLinkedClones(String imageName) throws VMWareAPIClientException;

	/**
	 * Create a snapshot
	 *
	 * @param vmName
	 * @param snapshotName
	 * @param description
	 * @param includeMemory
	 * @param quiesce
	 * @return Snapshot identifier, if the snapshot was created
	 * @throws VMWareAPIClientException
	 */
	String createSnapshot(String vmName, String snapshotName, String description, boolean includeMemory, boolean quiesce) throws VMWareAPIClientException;

	/**
	 * Delete a snapshot
	 *
	 * @param id
	 * @throws VMWareAPIClientException
	 */
	void deleteSnapshot(String id) throws VMWareAPIClientException;

	/**
	 * Revert to a snapshot
	 *
	 * @param id
	 * @throws VMWareAPIClientException
	 */
	void revertToSnapshot(String id) throws VMWareAPIClientException;

	/**
	 * Convert Virtual Machine to Template
	 *
	 * @param vmName
	 * @throws VMWareAPIClientException
	 */
	void convertVirtualMachineToTemplate(String vmName) throws VMWareAPIClientException;

	/**
	 * Convert Template to Virtual Machine
	 *
	 * @param templateName
	 * @throws VMWareAPIClientException
	 */
	void convertTemplateToVirtualMachine(String templateName) throws VMWareAPIClientException;

	/**
	 * Returns the hypervisor version
	 *
	 * @return hypervisor version
	 * @throws VMWareAPIClientException
	 */
	String getHyperVisorVersion() throws VMWareAPIClientException;

	/**
	 * Set virtual machine custom field
	 *
	 * @param vmName
	 * @param fieldName
	 * @param fieldValue
	 * @throws VMWareAPIClientException
	 */
	void setVmCustomFieldValue(String vmName, String fieldName, String fieldValue) throws VMWareAPIClientException;

	/**
	 * Gets the free CPU of the given VMware target
	 *
	 * @param target to lookup
	 * @return the CPU free
	 * @throws VMWareAPIClientException
	 */
	float getFreeCPU(VMWareTarget target) throws VMWareAPIClientException;

	/**
	 * Gets the free MEM of the given VMware target
	 *
	 * @param target to lookup
	 * @return the MEM free
	 * @throws VMWareAPIClientException
	 */
	float getFreeMEM(VMWareTarget target) throws VMWareAPIClientException;

	/**
	 * Gets the free DISK of the given VMware target
	 *
	 * @param target to lookup
	 * @return the DISK free
	 * @throws VMWareAPIClientException
	 */
	float getFreeDISK(VMWareTarget target) throws VMWareAPIClientException;

	/**
	 * Gets the total CPU of the given VMware target
	 *
	 * @param target to lookup
	 * @return the CPU total
	 * @throws VMWareAPIClientException
	 */
	float getTotalCPU(VMWareTarget target) throws VMWareAPIClientException;

	/**
	 * Gets the CPU Cycles of the given VMware target
	 *
	 * @param target to lookup
	 * @return the CPU Cyle
	 * @throws VMWareAPIClientException
	 */
	long getTotalCPUCycle(VMWareTarget target) throws VMWareAPIClientException;

	/**
	 * Gets the total MEM of the given VMware target
	 *
	 * @param target to lookup
	 * @return the MEM total
	 * @throws VMWareAPIClientException
	 */
	float getTotalMEM(VMWareTarget target) throws VMWareAPIClientException;

	/**
	 * Gets the total DISK of the given VMware target
	 *
	 * @param target to lookup
	 * @return the DISK total
	 * @throws VMWareAPIClientException
	 */
	float getTotalDISK(VMWareTarget target) throws VMWareAPIClientException;

	/**
	 * Gets the location where the VM is running
	 *
	 * @param virtualMachine to lookup
	 * @return the location the VM is running
	 * @throws VMWareAPIClientException
	 */
	String getVMTarget(VirtualMachine virtualMachine) throws VMWareAPIClientException;

	/**
	 * Get UUID by ID
	 *
	 * @param id
	 * @return
	 * @throws VMWareAPIClientException
	 */
	String getUuidByVmId(String id) throws VMWareAPIClientException;

	/**
	 * Attach the UserData settings file to the VM
	 *
	 * @param uuid
	 * @param userDataFile
	 * @throws VMWareAPIClientException
	 */
	void attachVMUserData(String uuid, File userDataFile) throws VMWareAPIClientException;

	/**
	 * Delete the UserData settings file from the VM
	 *
	 * @param uuid
	 * @param userDataName
	 * @throws VMWareAPIClientException
	 */
	void deleteVMUserData(String uuid, String userDataName) throws VMWareAPIClientException;

	/**
	 *
	 * @param id
	 * @return
	 * @throws VMWareAPIClientException
	 */
	Host getHostByVsCloudID(String id) throws VMWareAPIClientException;

	/**
	 *
	 * @param name
	 * @return
	 * @throws VMWareAPIClientException
	 */
	boolean isHostInMantenance(String name) throws VMWareAPIClientException;

}
