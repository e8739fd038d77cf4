package com.ibm.cfs.vmware.client.mock.internal;

import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.DiskMode;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareAPIClientConfiguration;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.impl.internal.Log;
import com.ibm.cfs.vmware.client.impl.internal.Messages;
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
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.logging.Level;

/**
 * Sample client to mock the interface
 */
public class VMWareMockMemoryClient implements VMWareAPIClient{

	/**
	 * Shared localized message bundle; its keys supply the text of every IllegalArgumentException
	 * and VMWareAPIClientException raised here.
	 */
	protected final static LocalizedMessages MESSAGES = Messages.getInstance();
	
	/**
	 * Passed as the source class name to Log.throwing so logged exceptions name this class.
	 */
	private static final String CLASSNAME = VMWareMockMemoryClient.class.getName();

	/**
	 * Appended to a VM's name to form the name of the clone made by saveServerImage, e.g. "web"
	 * becomes "web_backup".
	 */
	private static final String SAVED_IMAGE_SUFFIX = "_backup";
	/**
	 * Appended to the original VM's name while restoreServerImage swaps in a restored copy, e.g.
	 * "web" becomes "web_temp" until it is destroyed.
	 */
	private static final String TEMPORARY_IMAGE_SUFFIX = "_temp";

	/**
	 * All VM, host, cluster, pool and network state lives in this model rather than in this
	 * object, so each read and write in the class goes through it.
	 */
	private VMWareMockDataModel mockDataModel = VMWareMockDataModel.getInstance();
	
	/**
	 * There is no real connection, so this always reports the connection as ready.
	 */
	public boolean isConnectionInitialized() {
		return true;
	}
	
	/**
	 * Does nothing and never throws, so a health check against the mock always succeeds.
	 */
	public void pingCloud() throws VMWareAPIClientException {
		
	}

	public List<VirtualMachine> getVirtualMachines() throws VMWareAPIClientException {
		return mockDataModel.getVirtualMachines();
	}

	/**
	 * Only sets the power state; the current state is not checked, so powering on a suspended or
	 * already running VM also succeeds.
	 */
	public void powerOnVirtualMachine(String uuid) throws VMWareAPIClientException {
		VirtualMachine vm = getVM(uuid);
		vm.setPowerState(VirtualMachine.PowerState.POWERED_ON);
	}

	/**
	 * Marks the VM suspended; saveServerImage and restoreServerImage later refuse VMs in this
	 * state.
	 */
	public void suspendVirtualMachine(String uuid) throws VMWareAPIClientException {
		VirtualMachine vm = getVM(uuid);
		vm.setPowerState(VirtualMachine.PowerState.SUSPENDED);
	}

	/**
	 * Resuming is the same state change as powering on; the prior state is not checked to be
	 * SUSPENDED.
	 */
	public void resumeVirtualMachine(String uuid) throws VMWareAPIClientException {
		VirtualMachine vm = getVM(uuid);
		vm.setPowerState(VirtualMachine.PowerState.POWERED_ON);
	}
	
	private VirtualMachine getVM(String vmUUID) throws VMWareAPIClientException
	{
		String key = this.getRawUUID(vmUUID);
		return mockDataModel.getVirtualMachine(key);
	}
	
	
	private String getRawUUID(String unifiedUUID) {
		if(unifiedUUID==null) {
			return null;
		}
		if(unifiedUUID.indexOf("cloud://")!=-1) {
			return unifiedUUID.substring(unifiedUUID.lastIndexOf('/')+1);
		} else {
			return unifiedUUID;
		}
	}


	public void powerOffVirtualMachine(String uuid) throws VMWareAPIClientException {
		VirtualMachine vm = getVM(uuid);
		vm.setPowerState(VirtualMachine.PowerState.POWERED_OFF);
	}

	
	public void destroyVirtualMachine(String uuid) throws VMWareAPIClientException {
		mockDataModel.destroyVirtualMachine(uuid);
	}


	public void renameVirtualMachine(String uuid, String newName) throws VMWareAPIClientException {
		VirtualMachine vm = getVM(uuid);
		vm.setName(newName);
		
	}
	
	/**
	 * The path argument is not used; every template in the model is returned, in the model's list
	 * order, in a new list.
	 */
	public List<VirtualMachine> getImages(String path) throws VMWareAPIClientException {
		List<VirtualMachine> vmList = mockDataModel.getVirtualMachines();
		List<VirtualMachine> templates = new ArrayList<VirtualMachine>();
		for(VirtualMachine vm : vmList)
		{
			if(vm.isTemplate())
			{
				templates.add(vm);
			}
		}
		return templates;
	}
	
	public List<Datastore> getDatastores() throws VMWareAPIClientException {
		return null;
	}

	public void resizeVMDisk(String uuid, long sizeInMB, String diskLabel) throws VMWareAPIClientException {
		
	}

	/**
	 * Forwards only size, datastore, disk mode and thin-provisioning flag from the options to the
	 * model.
	 */
	public void createVMDisk(String uuid, VirtualDiskOptions virtualDiskOptions) throws VMWareAPIClientException {
		mockDataModel.createNewDisk(uuid, virtualDiskOptions.getSizeInMB(), virtualDiskOptions.getDatastore(), virtualDiskOptions.getDiskMode(), virtualDiskOptions.isThinProvisioned());

	}

	public List<VMWareDisk> getVMDisk(String uuid) throws VMWareAPIClientException {
		return null;
	}

	public void attachVMDisk(String uuid, String filename, DiskMode mode) throws VMWareAPIClientException {
		
	}

	/**
	 * deleteDisk is not passed on; the model is only told which labelled disk to detach.
	 */
	public void detachVMDisk(String uuid, String diskLabel, boolean deleteDisk) throws VMWareAPIClientException {
		mockDataModel.detachDisk(uuid, diskLabel);
	}

	public List<ResourcePool> getResourcePools() throws VMWareAPIClientException {
		return mockDataModel.getResourcePools();
	}
	
	public ResourcePool getResourcePool(String poolId) throws VMWareAPIClientException {
		return null;
	}
	
	public List<Cluster> getClusters() throws VMWareAPIClientException{
	    return mockDataModel.getClusters();
    }

    public Cluster getCluster(String clusterId) throws VMWareAPIClientException{
    	return null;
    }
	
	/**
	 * The four null checks call a helper that always throws, so later lines never see a null
	 * source id, name or target, or a template clone without customizations. The template flag
	 * must match the source: isTemplate=true needs a template source and false needs a plain VM,
	 * else a VMWareAPIClientException is thrown. datastoreNames, datastoreFilter, folderPath,
	 * linkedCloneSettings and enableSwapfileBuffer only appear in the log message.
	 */
	public String cloneVM(String sourceUuid, String vmName, VMWareTarget target, String datastoreNames, 
			DatastoreFilter datastoreFilter, String folderPath, Customizations customizations, LinkedCloneSettings linkedCloneSettings, 
			boolean isTemplate, boolean enableSwapfileBuffer)
			throws VMWareAPIClientException {
		
		// The message is built only when FINEST is enabled, so normal calls skip the string work.
		if(Log.getInstance().isLoggable(java.util.logging.Level.FINEST))
		{
			StringBuilder msg = new StringBuilder();
			msg.append("Deploying template ");
			msg.append(sourceUuid);
			msg.append(" as virtual machine ");
			msg.append(vmName);
			msg.append(" (");
			msg.append("target=");
			msg.append(target == null ? "null" : target.toString());
			msg.append(", datastoreName=");
			msg.append(datastoreNames);
			msg.append(", datastoreFilter=");
			msg.append(datastoreFilter);
			msg.append(", folderPath=");
			msg.append(folderPath);
			msg.append(", linkedClone=");
			// Logs true only for link types other than NOT_LINKED; null settings log false.
			msg.append(linkedCloneSettings != null && linkedCloneSettings.getLinkType() != LinkedCloneSettings.LinkType.NOT_LINKED);
			if(customizations!=null) {
				msg.append(") with customizations: ");
				msg.append(customizations.toString());
			}
			Log.getInstance().finest(msg.toString());
		}
		
		if (sourceUuid == null)
			processIllegalArgumentException("cloneVM", MESSAGES.getString("log.severe.template.uuid.is.null"));
		if (vmName == null)
			processIllegalArgumentException("cloneVM",
					MESSAGES.getString("log.severe.virtual.machine.name.is.null"));
		if (target == null)
			processIllegalArgumentException("cloneVM",
					MESSAGES.getString("log.severe.target.is.null"));
		if (isTemplate && customizations == null) {
			processIllegalArgumentException("cloneVM",
					MESSAGES.getString("log.severe.customizations.is.null"));
		}

		boolean templateStateBoolean = false;
		VirtualMachine sourceVM = getVM(sourceUuid);
		if (sourceVM == null) {
			// This helper always throws, so sourceVM is non-null from here on.
			processVmNotFoundException(sourceUuid);
		}
		if(Log.getInstance().isLoggable(Level.FINEST)){
			StringBuilder message = new StringBuilder(128);
			message.append("name: ").append(sourceVM.getName());
	    	Log.getInstance().finest(message.toString());
		}
		templateStateBoolean = sourceVM.isTemplate();
		//verify isTemplate flag with the actual template state of the source
		if (isTemplate && !templateStateBoolean) {
			VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.virtual.machine.template.required");
			Log.getInstance().throwing(CLASSNAME, "cloneVM", e);
			throw e;
		}
		
		//verify isTemplate flag with the actual template state of the source
		if (!isTemplate && templateStateBoolean) {
			VMWareAPIClientException e = new VMWareAPIClientException(MESSAGES, "exception.virtual.machine.required");
			Log.getInstance().throwing(CLASSNAME, "cloneVM", e);
			throw e;
		}
		
		// Host targets are used directly. For a resource pool the first host id in its list is
		// used, e.g. a pool holding hosts ["h1","h2"] places the clone on "h1". Any other target
		// type, such as a cluster, leaves hostId null on the new VM.
		String hostId = null;
		if(target.getType() == VMWareTarget.TargetType.HOST){
			hostId = target.getId();
		}
		else if(target.getType() == VMWareTarget.TargetType.RESOURCE_POOL){
			ResourcePool pool = mockDataModel.getResourcePool(target.getId());
			if(pool == null) {
				// Always throws, so the pool.getHostIds() call below never runs on a null pool.
				processIllegalArgumentException("cloneVM",
						MESSAGES.getString("exception.resource.pool.not.found", new Object[]{target.getId()}));
			}
			if(pool.getHostIds().isEmpty())
				processIllegalArgumentException("cloneVM",
						MESSAGES.getString("exception.no.active.host.in.cluster.resource.pool.compatibility.error", new Object[]{sourceVM.getName(), pool.getName(), "no hosts"}));
			hostId = pool.getHostIds().get(0);
		}	
		
		// A "UUID" customization property, as set by createVMTemplate, fixes the new VM's id;
		// otherwise the model issues a fresh one.
		String newVMUuid = null;
		if (customizations != null) {
			newVMUuid = customizations.getProperties().get("UUID");
			if(newVMUuid == null)
			{
				newVMUuid = mockDataModel.getNewVMId();
			}
		}
		else
		{
			newVMUuid = mockDataModel.getNewVMId();
		}
		
		// Copies most settings from the source. The name and hostname both become vmName, the
		// clone starts powered off and never as a template, and the timestamp is the current time
		// in milliseconds.
		VirtualMachine newVM = new VirtualMachine();
		newVM.setCommittedStorage(sourceVM.getCommittedStorage());
		newVM.setConnectionState(sourceVM.getConnectionState());
		newVM.setCpuHotPlugEnabled(sourceVM.isCpuHotPlugEnabled());
		newVM.setCpuHotRemoveEnabled(sourceVM.isCpuHotRemoveEnabled());
		newVM.setDescription(sourceVM.getDescription());
		newVM.setGuestFamily(sourceVM.getGuestFamily());
		newVM.setGuestOsId(sourceVM.getGuestOsId());
		newVM.setHostId(hostId);
		newVM.setHostname(vmName);
		newVM.setHotPlugMemoryLimit(sourceVM.getHotPlugMemoryLimit());
		newVM.setHotPlugmMemoryIncrement(sourceVM.getHotPlugMemoryIncrement());
		// Id and uuid get the same value, which lets getUuidByVmId match a clone by its id and
		// return it as its uuid.
		newVM.setId(newVMUuid);
		newVM.setMemory(sourceVM.getMemory());
		newVM.setMemoryHotPlugEnabled(sourceVM.isMemoryHotPlugEnabled());
		newVM.setName(vmName);
		// Network devices and disks are set from the source's getters, so whether the clone shares
		// those objects with its source depends on VirtualMachine.
		newVM.setNetworkDevices(sourceVM.getNetworkDevices());
		newVM.setNumberEthernetCards(sourceVM.getNumberEthernetCards());
		newVM.setNumberOfCpu(sourceVM.getNumberOfCpu());
		newVM.setOperatingSystemType(sourceVM.getOperatingSystemType());
		newVM.setPowerState(VirtualMachine.PowerState.POWERED_OFF);
		newVM.setTemplate(false);
		newVM.setTimestamp(new Date().getTime());
		newVM.setUncommittedStorage(sourceVM.getUncommittedStorage());
		newVM.setUuid(newVMUuid);
		newVM.setVersion(sourceVM.getVersion());
		newVM.setVMWareDisks(sourceVM.getVMWareDisks());
		// The VM is stored before the pause below, so other callers can already see it, powered
		// off, while the pause is in progress.
		mockDataModel.addVirtualMachine(newVM);
		
		//simulate deployment taking time.
		try
		{
			Thread.sleep(1000L);
		}
		catch (InterruptedException e)
		{
			// Restores the interrupt flag instead of dropping it; the clone is still returned as
			// successful.
			Thread.currentThread().interrupt();
		}
		
		return newVM.getUuid();
					
	}

	public VirtualMachine getVirtualMachine(String uuid) throws VMWareAPIClientException {
		return getVM(uuid);
	}

	public List<NetworkDevice> getNetworkDevices(String uuid) throws VMWareAPIClientException {
		return null;
	}
	
	public List<Network> getHostNetworks(String hostId) throws VMWareAPIClientException {
		return mockDataModel.getNetwork(hostId);
	}

	public void changeNetworkDevice(String uuid, String networkDevice, String newNetwork, String macAddress)
			throws VMWareAPIClientException {
		
	}

	/**
	 * Builds a default property set for the VM's operating system, mostly empty strings to be
	 * filled in later. Only LINUX and WINDOWS get OS-specific keys; any other type gets only the
	 * common keys. The operating system type must be non-null, since its toString() is called
	 * first.
	 */
	public Customizations getVirtualMachineCustomizations(VirtualMachine vm) {
		Customizations cust = new Customizations();
		cust.addProperty("operatingSystemType", vm.getOperatingSystemType().toString());
		cust.addProperty("numberEthernetCards", Integer.toString(vm.getNumberEthernetCards()));
		cust.addProperty("networkDeviceList", vm.getNetworkDeviceList());
		if (vm.getOperatingSystemType() == VirtualMachine.OperatingSystemType.LINUX) {
			cust.addProperty("linux.hostname", "");
			cust.addProperty("linux.domainname", "");
			cust.addProperty("linux.dns1", "");
			cust.addProperty("linux.dns2", "");
			cust.addProperty("linux.root.username", "root");
			cust.addProperty("linux.root.password", "");
			cust.addProperty("ConfigSSH.username", "");
			cust.addProperty("ConfigSSH.ssh_key", "");
			cust.addProperty("ConfigPWD_ROOT.username", "");
			cust.addProperty("ConfigPWD_ROOT.password", "");
		}
		else if (vm.getOperatingSystemType() == VirtualMachine.OperatingSystemType.WINDOWS) {
			cust.addProperty("windows.admin.password", "");
			cust.addProperty("windows.computername", "");
			cust.addProperty("windows.workgroup", "WORKGROUP");
			cust.addProperty("windows.domain.name", "");
			cust.addProperty("windows.domain.user", "");
			cust.addProperty("windows.domain.password", "");
			// A fixed default written as the literal string "20".
			cust.addProperty("windows.timezone", "20");
			cust.addProperty("windows.username", "");
			cust.addProperty("windows.organization", "");
			cust.addProperty("windows.productkey", "");
		} 
		
                cust.addProperty("dnssuffixlist", "");
		// Each device adds keys under "networkdevice.<name>", e.g. a device named "eth0" yields
		// "networkdevice.eth0.network" set to the device's value, usedhcp "false", and empty
		// ipaddress, netmask and gateway1. Windows VMs also get gateway2, two DNS entries and two
		// WINS entries per device.
		List<NetworkDevice> networkDevices = vm.getNetworkDevices();
		
		if (networkDevices != null) {
			
			Iterator<NetworkDevice> it = networkDevices.iterator();
			while (it.hasNext()) {
				NetworkDevice netDev = it.next();
				
				String prefix = "networkdevice." + netDev.getName();
				cust.addProperty(prefix + ".network", netDev.getValue());
				cust.addProperty(prefix + ".usedhcp", "false");
				cust.addProperty(prefix + ".ipaddress", "");
				cust.addProperty(prefix + ".netmask", "");
				cust.addProperty(prefix + ".gateway1", "");
				if (vm.getOperatingSystemType() == VirtualMachine.OperatingSystemType.WINDOWS) {
					cust.addProperty(prefix + ".gateway2", "");
					cust.addProperty(prefix + ".dns1", "");
					cust.addProperty(prefix + ".dns2", "");
					cust.addProperty(prefix + ".primaryWINS", "");
					cust.addProperty(prefix + ".secondaryWINS", "");
				}
			}
		}
		return cust;
	}

	/**
	 * The vmUuid is checked for null but otherwise ignored, so every VM gets the same list. Order:
	 * all clusters, then non-root resource pools, then hosts that belong to no cluster.
	 */
	public List<VMWareTarget> getCompatibleVMWareTargets(String vmUuid)
			throws VMWareAPIClientException {
		
		if (vmUuid == null) 
			processIllegalArgumentException("getCompatibleVMWareTargets",
					MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
		
		List<VMWareTarget> compatibleTargets = new ArrayList<VMWareTarget>();
		
		// Add all Clusters, each of them is compatible target
		List<Cluster> allClusters = this.getClusters();
		compatibleTargets.addAll(allClusters);
		
		// take list of host ids in clusters.
		List<String> compatibleClusterHostIds = new ArrayList<String>();
		for (Cluster cluster : allClusters) {
			compatibleClusterHostIds.addAll(cluster.getHostIds());
		}
		
		// Add all non-root resource pools
		List<ResourcePool> allResourcePools = getResourcePools();
		for (ResourcePool pool : allResourcePools) {
			if(!pool.isRootLevel()){
				compatibleTargets.add(pool);				
			}	
		}
		
		// filter out hosts which are included in clusters from all hosts list
		List<Host> allHosts = getHosts();
		for (Host host : allHosts) {
			if (!compatibleClusterHostIds.contains(host.getId())) {
				compatibleTargets.add(host);
			}
		}
		
		return compatibleTargets;
	}
	
	public void changeCPUandMemorySettings(String uuid, long memoryMB, int numOfCPUs)
			throws VMWareAPIClientException {
				
	}

	/**
	 * Copies the VM under the name "<name>_backup" onto the VM's own host and returns the copy's
	 * uuid. name, description and datastoreToUse are not used. A running VM is powered off for the
	 * copy and powered on again afterwards, a suspended VM is refused, and a powered-off VM stays
	 * off.
	 */
	public String saveServerImage(String vmUuid, String name,
			String description, String datastoreToUse) throws VMWareAPIClientException {
		
		if (vmUuid == null)
			processIllegalArgumentException("saveServerImage",
					MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));

		
		// Clone the VM with backup name
		// Stop the virtual machine
		// Clone the VM
		// Resume the virtual machine
		
		String uuid = null;

		// Always throws when the VM is missing, so virtualMachine is non-null below.
		VirtualMachine virtualMachine = this.getVM(vmUuid);
		if (virtualMachine == null) {
			processVmNotFoundException(vmUuid);
		}
		
		String backupName = virtualMachine.getName() + SAVED_IMAGE_SUFFIX;
		// If the model has no host for this id, targetHost is null and cloneVM throws an
		// IllegalArgumentException. The catch below handles only VMWareAPIClientException, so that
		// error reaches the caller unwrapped.
		Host targetHost = mockDataModel.getHost(virtualMachine.getHostId());

		VirtualMachine.PowerState sourceVMOriginalPowerState = virtualMachine.getPowerState();
		// saving suspended VMs is not supported
		if( sourceVMOriginalPowerState == VirtualMachine.PowerState.SUSPENDED){
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.save.image.suspend.state.not.supported", virtualMachine.getName());
			Log.getInstance().throwing(CLASSNAME, "saveServerImage", ve);
			throw ve;
		}
		if( sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON){
			// if VM was powered on - power down it
			try {
				powerOffVirtualMachine(vmUuid);
			} catch (VMWareAPIClientException e) {
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.save.image.poweroff.failed", virtualMachine.getName(), e.getLocalizedMessage());
				Log.getInstance().throwing(CLASSNAME, "saveServerImage", ve);
				throw ve;
			}
		}
		
		// let's clone the VM onto the same host
		try {
			// Passes false for isTemplate, so cloneVM refuses a template as the source VM.
			uuid = cloneVM(vmUuid, backupName, targetHost, null, null, null, null, null, false /*not template*/, false);
		} catch (VMWareAPIClientException e) {
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.save.image.clone.failed", virtualMachine.getName(), e.getLocalizedMessage());
			Log.getInstance().throwing(CLASSNAME, "saveServerImage", ve);
			throw ve;
		}
		// ensure the VM is returned to the proper state (if it were powered down - don't start it; if it were running - start it)
		if( sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON){
			try {
				// A failed restart is only logged as a warning; the backup already exists, so its
				// uuid is still returned.
				powerOnVirtualMachine(vmUuid);
			} catch (VMWareAPIClientException e) {
				// do not fail the operation if VM was not started back
				Log.getInstance().warning(MESSAGES.getDetailedMessage("warning.save.image.poweron.failed", new Object[]{virtualMachine.getName(), e.getLocalizedMessage()}));
			}
		}
		
		return uuid;
	}

	/**
	 * Replaces a VM with a fresh clone of a saved image. Steps: power off if running, rename the
	 * VM to "<name>_temp", clone the image under the original name on the same host, power the
	 * clone on if the VM had been running, then destroy the renamed VM. The new clone's uuid is
	 * returned, so the VM's identity changes. datastoreToUse is not used.
	 */
	public String restoreServerImage(String vmUuid, String serverImageUuid, String datastoreToUse)
			throws VMWareAPIClientException {
		
		
		// Power off the virtual machine
		// Rename VM to temporary name
		// Clone the image to target with the original name
		// Power On the virtual machine
		// Remove the VM with original_vm temp name
		
		if (vmUuid == null)
			processIllegalArgumentException("restoreServerImage",
					MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));

		if (serverImageUuid == null)
			processIllegalArgumentException("restoreServerImage",
					MESSAGES.getString("log.severe.saved.server.image.identifier.is.null"));
		
		String uuid = null;
		
		VirtualMachine sourceVirtualMachine = getVirtualMachine(vmUuid);
		if (sourceVirtualMachine == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid);
			Log.getInstance().throwing(CLASSNAME, "restoreServerImage", ve);
			throw ve;
		}
		String originalVMName = sourceVirtualMachine.getName();
		String tempName = originalVMName + TEMPORARY_IMAGE_SUFFIX;
		// The restored clone is placed on the original VM's host, looked up before the VM is
		// changed.
		Host hostTarget = mockDataModel.getHost(sourceVirtualMachine.getHostId());
		
		VirtualMachine.PowerState sourceVMOriginalPowerState = sourceVirtualMachine.getPowerState();
		// restoring suspended VMs is not supported
		if( sourceVMOriginalPowerState == VirtualMachine.PowerState.SUSPENDED){
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.restore.image.suspend.state.not.supported", originalVMName);
			Log.getInstance().throwing(CLASSNAME, "restoreServerImage", ve);
			throw ve;
		}
		if( sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON){
			// if VM was powered on - power down it
			try {
				this.powerOffVirtualMachine(vmUuid);
			} catch (VMWareAPIClientException e) {
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.restore.image.poweroff.failed", originalVMName, e.getLocalizedMessage());
				Log.getInstance().throwing(CLASSNAME, "restoreServerImage", ve);
				throw ve;
			}
		}
		
		// Rename VM to temporary name
		try {
			// The rename happens before cloning so the original name is free for the clone to
			// take.
			this.renameVirtualMachine(vmUuid, tempName);
		} catch (VMWareAPIClientException e) {
			// If the rename fails, only the power state is rolled back; a failure during rollback
			// is logged as severe and the rename error is still thrown.
			try {
				// revert the changes, VM will be returned to its original power state and name
				if( sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON){
					this.powerOnVirtualMachine(vmUuid);
				}
			} catch (VMWareAPIClientException e2) {
				Log.getInstance().severe(e2.getDetailedMessage(Locale.getDefault()));
			}
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.restore.image.rename.failed", originalVMName, e.getLocalizedMessage());
			Log.getInstance().throwing(CLASSNAME, "restoreServerImage", ve);
			throw ve;
		}
		
		// Clone the VM to target
		try {
			// The saved image must be a plain VM, not a template, because isTemplate is false;
			// saveServerImage produces such a VM.
			uuid = cloneVM(serverImageUuid, originalVMName, hostTarget, null, null, null, null, null, false /*not template*/, false);
		} catch (VMWareAPIClientException e) {
			// return changes
			try {
				// A failed clone rolls back in reverse order, restoring the name first and then
				// the power state, so the original VM comes back as it was.
				this.renameVirtualMachine(vmUuid, originalVMName);			
				if( sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON){
					this.powerOnVirtualMachine(vmUuid);
				}
			} catch (VMWareAPIClientException e2) {
				Log.getInstance().severe(e2.getDetailedMessage(Locale.getDefault()));
			}
			VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.restore.image.clone.failed", originalVMName, e.getLocalizedMessage());
			Log.getInstance().throwing(CLASSNAME, "restoreServerImage", ve);
			throw ve;
		}
		
		// restore the source VM power state
		try {
			if( sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON){
				// Powers on the new clone by its returned uuid, not the original VM, which stays
				// off and is removed next.
				powerOnVirtualMachine(uuid);
			}
		} catch (VMWareAPIClientException e) {
			// do not fail the operation if VM was not started back
			Log.getInstance().warning(MESSAGES.getDetailedMessage("warning.restore.image.poweron.failed", new Object[]{originalVMName, e.getLocalizedMessage()}) );
		}

		// remove the original VM with temp name
		try {
			// Cleanup failure only logs a warning, so the original VM can remain under its
			// temporary name while the restore still returns success.
			destroyVirtualMachine(vmUuid);
		} catch (VMWareAPIClientException e) {
			// do not fail the operation if VM was not removed
			Log.getInstance().warning(MESSAGES.getDetailedMessage("warning.restore.image.cleanup.failed", new Object[]{originalVMName, tempName, e.getLocalizedMessage()}) );
		}
		
		return uuid;
	}
	
	public List<Host> getHosts() throws VMWareAPIClientException {
		return mockDataModel.getHosts();
	}
	
	public Host getHost(String hostId) throws VMWareAPIClientException {
		return mockDataModel.getHost(hostId);
	}
	
	
	/**
	 * Logs the message as severe and throws it as an unchecked IllegalArgumentException. It never
	 * returns normally, which is why callers write plain if statements without return or else.
	 */
	private void processIllegalArgumentException(String methodName, String msg) {
		Log.getInstance().severe(msg);
		IllegalArgumentException e = new IllegalArgumentException(msg);
		Log.getInstance().throwing(CLASSNAME, methodName, e);
		throw e;
	}
	
	/**
	 * Always throws a VMWareAPIClientException for the given id; the logged method name is this
	 * helper's, not the caller's.
	 */
	private void processVmNotFoundException(String uuid) throws VMWareAPIClientException {
		VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", uuid);
		Log.getInstance().throwing(CLASSNAME, "processVmNotFoundException", ve);
		throw ve;	
	}

	/**
	 * Returns the first target of the given type whose name equals targetName exactly, or null if
	 * none matches or the type is not one of the three handled. Root-level pools are never
	 * matched, in line with getCompatibleVMWareTargets.
	 */
	public VMWareTarget getVMWareTargetByName(String targetName, VMWareTarget.TargetType targetType) throws VMWareAPIClientException {
		
		VMWareTarget target = null;
		
		if (VMWareTarget.TargetType.CLUSTER == targetType) {
			List<Cluster> allClusters = this.getClusters();
			for(Cluster cluster : allClusters){
				if (cluster.getName() != null && cluster.getName().equals(targetName)) {
					target = cluster;
					break;
				}
			}
		}
		else if (VMWareTarget.TargetType.HOST == targetType) {
			List<Host> allHosts = this.getHosts();
			for(Host host : allHosts){
				if (host.getName() != null && host.getName().equals(targetName)) {
					target = host;					
					break;
				}
			}
		}
		else if (VMWareTarget.TargetType.RESOURCE_POOL == targetType) {			
			List<ResourcePool> allResourcePools = getResourcePools();
			for (ResourcePool pool : allResourcePools) {
				if (!pool.isRootLevel() && pool.getName() != null && pool.getName().equals(targetName)) {
					target = pool;
					break;
				}					
			}
		}
	
		return target;
	}

	/**
	 * Produces a template by cloning the source as an ordinary VM and then setting the clone's
	 * template flag. The source must therefore be a plain VM, and newVmUuid becomes the template's
	 * id. If destination is null, the source VM's host is used.
	 */
	public String createVMTemplate(String sourceUuid, String vmName, String newVmUuid, String folderPath, String dataStoresToUse, VMWareTarget destination)
			throws VMWareAPIClientException {
		
		// make clone with convert to template
		
		if(Log.getInstance().isLoggable(java.util.logging.Level.FINEST))
		{
			StringBuilder msg = new StringBuilder();
			msg.append("Creating template ");
			msg.append(vmName);
			msg.append(" from the source VM ");
			msg.append(sourceUuid);
			msg.append(" in folder ");
			msg.append(folderPath);
			Log.getInstance().finest(msg.toString());
		}
		
		if (sourceUuid == null)
			processIllegalArgumentException("createVMTemplate",
					MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
		if (vmName == null)
			processIllegalArgumentException("createVMTemplate",
					MESSAGES.getString("log.severe.virtual.machine.name.is.null"));
		if (newVmUuid == null)
			processIllegalArgumentException("createVMTemplate",
					MESSAGES.getString("log.severe.template.uuid.is.null"));

		String uuid = null;
		
		VirtualMachine virtualMachine = getVirtualMachine(sourceUuid);
		if (virtualMachine == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", sourceUuid);
			Log.getInstance().throwing(CLASSNAME, "createVMTemplate", ve);
			throw ve;
		}
		if (destination == null)
			destination = this.getHost(virtualMachine.getHostId());
				
		// cloneVM reads this "UUID" property and uses it as the clone's id instead of asking the
		// model for a new one.
		Customizations cust = new Customizations();
		cust.addProperty("UUID", newVmUuid);
		
		uuid = this.cloneVM(sourceUuid, vmName, destination, dataStoresToUse, null, folderPath, cust, null, false, false);
		
		// The returned uuid equals newVmUuid, so the VM looked up here is the clone just stored;
		// the flag is set on the stored object itself.
		VirtualMachine vm = this.getVirtualMachine(uuid);
		vm.setTemplate(true);
		
		return uuid;
	}

	public void resetVMTemplate(String uuid, Customizations customizations, String guestUsername, String guestPassword)
			throws VMWareAPIClientException {
	}

	public void shutdown(VMWareAPIClientConfiguration clientConfig) {
		
	}

	/**
	 * Returns a fresh datastore whose maximum file size and free space are both Long.MAX_VALUE, so
	 * no requested size can exceed them; vmUuid is ignored.
	 */
	public Datastore getDatastoreOfMainDisk(String vmUuid)
			throws VMWareAPIClientException {
		Datastore datastore = new Datastore();
		datastore.setMaxFileSize(Long.MAX_VALUE);
		datastore.setFreeSpace(Long.MAX_VALUE);
		return datastore;
	}

	public void postDeploymentEvent(VMWareEvent deploymentEvent)
			throws InterruptedException {
		
	}

	public void postImageEvent(VMWareEvent imageEvent)
			throws InterruptedException {
	}

	/**
	 * timeout is in seconds, e.g. 5 sleeps 5000 ms. No event is ever produced, so the result is
	 * always null after the full wait.
	 */
	public VMWareEvent waitForDeploymentEvent(long timeout)
			throws InterruptedException {
		Thread.sleep(timeout * 1000);
		return null;
	}

	/**
	 * Same behaviour as waitForDeploymentEvent: sleeps timeout seconds, then always returns null.
	 */
	public VMWareEvent waitForImageEvent(long timeout)
			throws InterruptedException {
		Thread.sleep(timeout * 1000);
		return null;
	}
	
	/**
	 * The target is ignored; each call returns a new list holding the same three named entries
	 * with fixed capacity and free-space values.
	 */
	public List<DatastoreBase> getDatastoresForTarget(VMWareTarget target)
			throws VMWareAPIClientException {
		
		List<DatastoreBase> datastores = new ArrayList<DatastoreBase>();
		
		DatastoreBase ds = new DatastoreBase();
		ds.setName("datastore1");
		ds.setCapacity(0L);
		ds.setFreeSpace(Integer.MIN_VALUE);
		datastores.add(ds);
		
		DatastoreBase ds2 = new DatastoreBase();
		ds2.setName("200GB datastore");
		ds2.setCapacity(0L);
		ds2.setFreeSpace(Integer.MIN_VALUE);
		datastores.add(ds2);
		
		DatastoreBase ds3 = new DatastoreBase();
		ds3.setName("50GB datastore");
		ds3.setCapacity(Integer.MIN_VALUE);
		ds3.setFreeSpace(0L);
		datastores.add(ds3);

		return datastores; 
	}

	/**
	 * Always reports the deployed VM as started, regardless of arguments.
	 */
	public boolean isDeployedVMStarted(String uuid, String expectedHostnamePrefix, boolean originalToolInstalled)
			throws VMWareAPIClientException {
		return true;
	}

	public void setLinuxVMSSHKey(String vmUuid, String sshUsername, String sshKey, String guestUsername,
			String guestPassword) throws VMWareAPIClientException {
	}

	public void removeLinuxVMSSHKeys(String vmUuid, String sshUsername, String guestUsername, String guestPassword)
			throws VMWareAPIClientException {
	}

	public void changeLinuxVMPassword(String vmUuid, String pwdUsername, String pwdPassword, String guestUsername,
			String guestPassword) throws VMWareAPIClientException {
	}

	public String createSnapshot(String sourceUuid, String snapshotvmName, String snapshotDescription,
			boolean snapshotMemory, boolean quiesceGuestFileSystem)
			throws VMWareAPIClientException {
		return null;
	}

	public void deleteSnapshot(String snapshotId) throws VMWareAPIClientException {
	}

	public void revertToSnapshot(String snapshotId) throws VMWareAPIClientException {
	}

	public void prepareImageForLinkedClones(String imageUuid) throws VMWareAPIClientException {
	}

	public void convertVirtualMachineToTemplate(String uuid) throws VMWareAPIClientException {
	}

	public void convertTemplateToVirtualMachine(String uuid) throws VMWareAPIClientException {
	}

	public String getHyperVisorVersion() throws VMWareAPIClientException {
		return "MockVersion";
	}

	public void setVmCustomFieldValue(String vmUuid, String field, String value)throws VMWareAPIClientException {
		
	}

	public float getFreeCPU(VMWareTarget targetGroup) {
		return 0;
	}

	public float getFreeMEM(VMWareTarget targetGroup) {
		return 0;
	}

	public float getFreeDISK(VMWareTarget targetGroup) {
		return 0;
	}

	public float getTotalCPU(VMWareTarget target) {
		return 0;
	}
	
	public long getTotalCPUCycle(VMWareTarget target) throws VMWareAPIClientException {
		// A fixed total used for every target, while the other capacity getters here return 0.
		return 100000000L;
	}

	public float getTotalMEM(VMWareTarget target) {
		return 0;
	}
	
	public float getTotalDISK(VMWareTarget target) {
		return 0;
	}

	/**
	 * In this mock the VM's host id serves as its target; a null VM gives null.
	 */
	public String getVMTarget(VirtualMachine vm) throws VMWareAPIClientException {
		if (vm != null) {
			return vm.getHostId();
		}
		return null;
	}

	@Override
	public void attachVMUserData(String vmUuid, File userDataIso) throws VMWareAPIClientException {
	}

	@Override
	public void deleteVMUserData(String vmUuid, String userDataIso) throws VMWareAPIClientException {
	}

	@Override
	public boolean isVMwareToolsInstalled(String uuid) throws VMWareAPIClientException {
		return false;
	}

	/**
	 * The template test comes first in the condition, so getHostId() is only called for
	 * non-template VMs; such a VM with a null host id would throw here.
	 */
	@Override
	public List<String> getHostVMs(String hostId) throws VMWareAPIClientException {
		ArrayList<String> vms = new ArrayList<String>();
		List<VirtualMachine> vmList = getVirtualMachines();
		for(VirtualMachine vm : vmList) {
			if ((!vm.isTemplate()) && (vm.getHostId().equals(hostId))) {
				vms.add(vm.getUuid());
			}
		}
		return vms;
	}

	/**
	 * Returns the uuid of the first non-template VM whose id equals vmId, or null. For VMs made by
	 * cloneVM the id and uuid are the same, so the input comes back unchanged when found.
	 */
	@Override
	public String getUuidByVmId(String vmId) throws VMWareAPIClientException {
		List<VirtualMachine> vmList = getVirtualMachines();
		for(VirtualMachine vm : vmList) {
			if (vm.isTemplate()) continue;
			if (vm.getId().equals(vmId)) {
				return vm.getUuid();
			}
		}
		return null;
	}

	@Override
	public List<String> getResoucePoolVMs(String rpId) throws VMWareAPIClientException {
		return null;
	}

	/**
	 * Maps an id to a uuid, the uuid to its VM, and the VM to its host. Any missing link in that
	 * chain returns null rather than throwing.
	 */
	@Override
	public Host getHostByVsCloudID(String vsCloudID) throws VMWareAPIClientException {
		String uuid = getUuidByVmId(vsCloudID);
		if (uuid != null) {
			VirtualMachine vm = getVirtualMachine(uuid);
			if ((vm != null) && !vm.isTemplate()) {
				String hostId = vm.getHostId();
				if (hostId != null) {
					return getHost(hostId);
				}
			}
		}
		return null;
	}

	@Override
	public List<Datastore> getDatastoreOfVm(String vmUuid) throws VMWareAPIClientException {
		return null;
	}

	@Override
	public Datastore getDatastoreOfVmByName(String vmUuid, String datastoreName) throws VMWareAPIClientException {
		return null;
	}

	/**
	 * Hosts are never reported as in maintenance, so no host is excluded for that reason.
	 */
	@Override
	public boolean isHostInMantenance(String hostId) throws VMWareAPIClientException {
		return false;
	}

}
