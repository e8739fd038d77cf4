package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.DistributedVirtualSwitchPortConnection;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.VirtualDevice;
import com.vmware.vim25.VirtualDeviceConfigSpec;
import com.vmware.vim25.VirtualDeviceConfigSpecOperation;
import com.vmware.vim25.VirtualDeviceConnectInfo;
import com.vmware.vim25.VirtualE1000;
import com.vmware.vim25.VirtualEthernetCard;
import com.vmware.vim25.VirtualEthernetCardDistributedVirtualPortBackingInfo;
import com.vmware.vim25.VirtualEthernetCardMacType;
import com.vmware.vim25.VirtualEthernetCardNetworkBackingInfo;
import com.vmware.vim25.VirtualMachineConfigSpec;
import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.ws.soap.SOAPFaultException;

/**
 * VMWareAPIClient implementation that builds vim25 config specs and applies them through the
 * replicator.
 */
public class VMWareAPIClientByVim25 implements VMWareAPIClient {
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	
	private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
	
	private static Logger logger = Log.getInstance();
	
	/** The replicator. */
	private VMWareReplicator replicator = null;
	
	/** The list to hold virtual machine ids for save/restore operations that are in progress. */
	private List<String> saveRestoreInProgressList = new ArrayList<String>();
	

    /*
     * Returns the list of VMWare targets available to move the virtual machine onto.
     * @see com.ibm.cfs.vmware.client.VMWareAPIClient#getCompatibleVMWareTargets(java.lang.String)
     */
	@Override
	public List<VMWareTarget> getCompatibleVMWareTargets( String vmUuid) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME,"getCompatibleVMWareTargets", vmUuid);
		
		// A null id is passed to processIllegalArgumentException before the replicator is used.
		if( vmUuid == null ) {
			processIllegalArgumentException( "getCompatibleVMWareTargets",
					MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
		}
		
		List<VMWareTarget> compatibleTargets = this.replicator.getCompatibleVMWareTargets(vmUuid);
		
		logger.exiting(CLASS_NAME,"getCompatibleVMWareTargets", compatibleTargets);
		return compatibleTargets;
	}


	/**
	 * Changes the network and/or MAC address of an existing NIC.
	 *
	 * @param uuid the target virtual machine
	 * @param networkDevice the name or label of the existing nic
	 * @param newNetwork the network to connect the NIC to
	 * @param macAddress the optional static MAC address to assign
	 * @throws VMWareAPIClientException some error ocurred
	 */
    @Override
    public void changeNetworkDevice( String uuid, String networkDevice, String newNetwork, String macAddress) throws VMWareAPIClientException {
    	logger.entering(CLASS_NAME,"changeNetworkDevice", uuid);
    	
    	if( uuid == null ) {
			processIllegalArgumentException( "changeNetworkDevice",
					MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }
    	
    	ManagedObjectReference vmMOR = replicator.getVmMorByUuid( uuid);
    	String vmName = replicator.getMorName(vmMOR);
    	
    	VirtualEthernetCard vNic = null;
    	List<VirtualDevice> vDevices = replicator.getVmMorVirtualDevices( vmMOR);
    	for( VirtualDevice vDevice : vDevices) {
    		// Only the first device whose label equals networkDevice is used, and it must be a
    		// VirtualEthernetCard for the cast to succeed.
    		if( vDevice.getDeviceInfo().getLabel().equals(networkDevice) ) {
    			vNic = (VirtualEthernetCard) vDevice;
    			break;
    		}
    	}
    	
    	if( vNic == null) {
    		VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
        			"exception.no.device.with.name", networkDevice, vmName);
    		logger.throwing(CLASS_NAME,"changeNetworkDevice", ve);
            throw ve;
    	}
    	
    	// A null or empty MAC leaves the current address and address type as they are.
    	if( macAddress != null && macAddress.length() > 0 ) {
			// Six colon-separated hex pairs in either case, e.g. "00:50:56:Ab:cd:EF"; hyphens or a
			// missing pair are rejected.
			String expression = "^([A-Fa-f0-9]{2}[:]){5}([A-Fa-f0-9]{2})$";
			if( !macAddress.matches(expression)) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
						"exception.invalid.mac.address", macAddress);
				logger.throwing(CLASS_NAME,"changeNetworkDevice", ve);
	            throw ve;
			}
			vNic.setMacAddress(macAddress);
			// MANUAL makes the server keep the given address rather than generate one.
			vNic.setAddressType(VirtualEthernetCardMacType.MANUAL.toString());
        }

    	// change the network
    	if( newNetwork != null ) {
    		boolean found = false;
    		ManagedObjectReference hostMOR = replicator.getVmMorHost( vmMOR);
    		List<ManagedObjectReference> networks = this.replicator.getHostMorNetworks(hostMOR);
    		for( ManagedObjectReference netMOR : networks) {
    			String name = replicator.getMorName(netMOR);
    			if( !name.equals(newNetwork)) {
    				continue;
    			}
    			
    			// found the new network
    			found = true;
    			
    			// process depending on if a port group
    			if( netMOR.getType().equalsIgnoreCase("DistributedVirtualPortgroup")) {
	    			// a distributed switch port(group)
	    			VirtualEthernetCardDistributedVirtualPortBackingInfo vnicBacking =
							new VirtualEthernetCardDistributedVirtualPortBackingInfo();
	    			
	    			DistributedVirtualSwitchPortConnection port = new  DistributedVirtualSwitchPortConnection();
					// For a distributed port group the MOR value is the port group key; the
					// connection also needs the owning switch's uuid property.
					String portGroupKey = netMOR.getValue();
					
					ManagedObjectReference swMOR = replicator.getNetworkMorDistVirtSwitch( netMOR);
					String switchUuid = replicator.getMorStringProperty(swMOR, "uuid");
					
					port.setPortgroupKey(portGroupKey);
					port.setSwitchUuid(switchUuid);
					vnicBacking.setPort(port);
					vNic.setBacking(vnicBacking);
    			} else
    			if( netMOR.getType().equalsIgnoreCase("Network")) {
    				// A standard network backing names the network both by reference and by its
    				// name.
    				VirtualEthernetCardNetworkBackingInfo nicBacking = new VirtualEthernetCardNetworkBackingInfo();
					nicBacking.setNetwork( netMOR);
					nicBacking.setDeviceName(newNetwork);
	            	vNic.setBacking(nicBacking);
    			} else {
    				// The first network with a matching name decides the outcome; an unsupported
    				// type fails here instead of trying later matches.
    				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
		        			"exception.unsupported.network.name", newNetwork, netMOR.getType());
		    		logger.throwing(CLASS_NAME,"changeNetworkDevice", ve);
		            throw ve;
    			}
    			
    			break;
    		}
    		
    		// throw an error if network not found
    		if( !found) {
    			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
	        			"exception.no.network.with.name", newNetwork, vmName);
	    		logger.throwing(CLASS_NAME,"changeNetworkDevice", ve);
	            throw ve;
    		}
    	}
    	
    	// create the config spec
        VirtualDeviceConfigSpec nicSpec = new VirtualDeviceConfigSpec();
        // EDIT keeps the existing device key, so the same NIC is changed in place.
        nicSpec.setOperation(VirtualDeviceConfigSpecOperation.EDIT);
        nicSpec.setDevice( vNic);
    	
    	// create a virtual machine config spec
    	VirtualMachineConfigSpec vmcSpec = new VirtualMachineConfigSpec();
    	vmcSpec.getDeviceChange().add(nicSpec);
    	
    	// reconfigure the vm
        VMWareAPIClientUtils.reconfigVM( replicator, vmMOR, vmcSpec);
    	
    	logger.exiting(CLASS_NAME,"changeNetworkDevice");
    }

	/**
	 * Builds an ADD spec for a new NIC on the named network of the given host. Fails when the name
	 * matches no network, or matches one that is neither a distributed port group nor a standard
	 * network.
	 */
	private VirtualDeviceConfigSpec createNicSpec( ManagedObjectReference hostMOR, ManagedObjectReference vmMOR,
			String vmName, String newNetwork, String macAddress) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME,"createNicSpec", newNetwork);
		
		VirtualDeviceConfigSpec nicSpec = new VirtualDeviceConfigSpec();
		
		// get the type of virtual nic to create
		// assume virtual machine can support at least the default E1000
		VirtualEthernetCard vNic = new VirtualE1000();
		List<VirtualDevice> vDevices = this.replicator.getVmMorVirtualDevices(vmMOR);
		// With no device list, or no ethernet card in it, the new NIC stays an E1000.
		if (vDevices != null ) {
			for (VirtualDevice vDevice : vDevices) {
				if (VirtualEthernetCard.class.isInstance(vDevice)) {
					// use the same card type as the first existing NIC
					try {
						// Copies the type of the first existing NIC, not its settings, so the new
						// card matches the guest's hardware. If reflection fails, the warning is
						// logged and the E1000 default is kept.
						vNic = (VirtualEthernetCard) vDevice.getClass().newInstance();
					} catch (IllegalAccessException e) {
						logger.log(Level.WARNING, e.getLocalizedMessage(), e);
					} catch (InstantiationException e) {
						logger.log(Level.WARNING, e.getLocalizedMessage(), e);
					}
					break;
				}
			}
		}
		// A negative key marks the device as new within this spec; the server assigns the real key
		// when the ADD is applied.
		vNic.setKey(-100);
		
		// set the connect information
        VirtualDeviceConnectInfo vdci = new VirtualDeviceConnectInfo();
        // The NIC is connected now and at power-on, and the guest may toggle it.
        vdci.setAllowGuestControl(true);
        vdci.setStartConnected(true);
        vdci.setConnected(true);
        vNic.setConnectable(vdci);
        
        // set the mac address
        if( macAddress != null && macAddress.length() > 0 ) {
        	// set the MAC address
        	logger.fine("Setting MAC address to: " + macAddress);
			String expression = "^([A-Fa-f0-9]{2}[:]){5}([A-Fa-f0-9]{2})$";
			if( !macAddress.matches(expression)) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
						"exception.invalid.mac.address", macAddress);
				logger.throwing(CLASS_NAME,"createNicSpec", ve);
	            throw ve;
			}
        	vNic.setMacAddress(macAddress);
        	vNic.setAddressType(VirtualEthernetCardMacType.MANUAL.toString());
        }
        
        
        // get the backing for the new network
		boolean found = false;
       	List<ManagedObjectReference> networkMORs = this.replicator.getHostMorNetworks(hostMOR);
        // A null network list leaves found false, so it ends in the no-network error below.
        if( networkMORs != null ) {
			for( ManagedObjectReference networkMOR : networkMORs ) {
				String name = this.replicator.getMorName(networkMOR);
				if( name != null && name.equals(newNetwork)) {
					logger.finest("Creating new NIC for network " + newNetwork + " of type " + networkMOR.getType());
					if( networkMOR.getType().equalsIgnoreCase("DistributedVirtualPortgroup")) {
						// distributed port group
		    			VirtualEthernetCardDistributedVirtualPortBackingInfo vnicBacking =
								new VirtualEthernetCardDistributedVirtualPortBackingInfo();
		    			
		    			DistributedVirtualSwitchPortConnection port = new  DistributedVirtualSwitchPortConnection();
						String portGroupKey = networkMOR.getValue();
						
						ManagedObjectReference swMOR = this.replicator.getNetworkMorDistVirtSwitch( networkMOR);
						String switchUuid = this.replicator.getMorStringProperty(swMOR, "uuid");
						
						port.setPortgroupKey(portGroupKey);
						port.setSwitchUuid(switchUuid);
						vnicBacking.setPort(port);
						vNic.setBacking(vnicBacking);
		    			found = true;
					} else if( networkMOR.getType().equalsIgnoreCase("Network")) {
						// switch port group
						VirtualEthernetCardNetworkBackingInfo nicBacking = new VirtualEthernetCardNetworkBackingInfo();
						nicBacking.setNetwork( networkMOR);
						nicBacking.setDeviceName(newNetwork);
						vNic.setBacking(nicBacking);
		    			found = true;
					} else {
	    				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
			        			"exception.unsupported.network.name", newNetwork, networkMOR.getType());
			    		logger.throwing(CLASS_NAME,"createNicSpec", ve);
			            throw ve;
					}
					break;
				}
			}
        }
		
		// throw an error if network not found
		if( !found) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
        			"exception.no.network.with.name", newNetwork, vmName);
    		logger.throwing(CLASS_NAME,"createNicSpec", ve);
            throw ve;
		}
		
		nicSpec.setOperation(VirtualDeviceConfigSpecOperation.ADD);
		nicSpec.setDevice(vNic);
		
		logger.exiting(CLASS_NAME,"createNicSpec",nicSpec);
		return nicSpec;
	}


	/**
	 * Changes the CPU and memory settings for a virtual machine.
	 *
	 * @param uuid the virtual machine to change
	 * @throws VMWareAPIClientException an error occurred while changing the settings
	 */
    @Override
    public void changeCPUandMemorySettings( String uuid, long memoryMB, int numOfCPUs) throws VMWareAPIClientException {
    	logger.entering(CLASS_NAME,"changeCPUandMemorySettings", uuid);
    	
    	if( uuid == null ) {
        	processIllegalArgumentException( "changeCPUandMemorySettings",
        			MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
        }
    	
    	// Zero or negative values mean leave that setting unchanged; if both are, the VM is not
    	// looked up or reconfigured.
    	if( memoryMB > 0 || numOfCPUs > 0) {
    		ManagedObjectReference vmMOR = this.replicator.getVmMorByUuid( uuid);
    		
    		// create a virtual machine config spec
        	VirtualMachineConfigSpec vmcSpec = new VirtualMachineConfigSpec();
        	if( memoryMB > 0 ) {
        		vmcSpec.setMemoryMB(memoryMB);
        	}
        	
        	if( numOfCPUs > 0 ) {
        		vmcSpec.setNumCPUs(numOfCPUs);
        	}
        	
        	// reconfigure the vm
            VMWareAPIClientUtils.reconfigVM( this.replicator, vmMOR, vmcSpec);
    	}
    	
    	logger.exiting(CLASS_NAME,"changeCPUandMemorySettings");
    }

	
	/**
	 * Saves the current virtual machine as a server image by cloning it.
	 *
	 * @param vmUuid the id of the virtual machine
	 * @param name the name to assign to the saved server image
	 * @param description the description of the saved server image
	 * @param datastoreToUse the datastore to use for the clone
	 * @return String the ID of the saved server image in the VMWare cloud
	 * @throws VMWareAPIClientException the VMWare client exception
	 */
	@Override
	public String saveServerImage( String vmUuid, String name, String description, String datastoreToUse) throws VMWareAPIClientException {
		logger.entering(CLASS_NAME,"saveServerImage", vmUuid);
		
		// check vm id
		if( vmUuid == null ) {
			processIllegalArgumentException( "saveServerImage",
					MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
		}
		
		// check server image name
		if( name == null ) {
			processIllegalArgumentException( "saveServerImage",
					MESSAGES.getString("log.severe.save.server.image.name.is.null"));
		}
		
		String uuid = null;
		
		// restoring and saving to the same virtual machine at the same time is not allowed
		try {
		
			// get the managed object reference and virtual machine object for the id
			ManagedObjectReference vmMOR = this.replicator.getVmMorByUuid(vmUuid);		
			VirtualMachine virtualMachine = this.replicator.getVirtualMachine( vmUuid);
			// The MOR is fetched before this null check, so the lookup order does not depend on
			// the VM existing.
			if( virtualMachine == null) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
	        			"exception.no.virtualmachine.with.uuid", vmUuid);
	    		logger.throwing(CLASS_NAME,"saveServerImage",ve);
	            throw ve;
	        }
			
			// check if save or restore operation already in progress
			if( this.saveRestoreInProgressList.contains( vmUuid)) {
				// the operation is already in progress
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
						"exception.save.backup.in.progres", virtualMachine.getName());
				logger.throwing(CLASS_NAME,"saveServerImage",ve);
				throw ve;
			}
			
			// put the vm id into the list
			this.saveRestoreInProgressList.add(vmUuid);
			
			// save the name to assign to the clone
			String backupName = virtualMachine.getName() + "_backup";
			
			// find a unique name to avoid conflicts
			backupName = this.findUniqueName( backupName);
			
			// determine the resource pool where this VM exists
			// set the resource pool or host
			VMWareTarget cloneTarget = this.getResourcePoolOfVirtualMachine( vmUuid);
			if( cloneTarget == null ) {
				// Without a resource pool the clone is placed on the VM's current host.
				cloneTarget = new Host(virtualMachine.getHostId());
			}
			
			// get the current virtual machine state
			VirtualMachine.PowerState sourceVMOriginalPowerState = virtualMachine.getPowerState();
			
			// cannot clone from a suspended state - throw error
			if( sourceVMOriginalPowerState == VirtualMachine.PowerState.SUSPENDED ) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES,
						"exception.save.image.suspend.state.not.supported", virtualMachine.getName());
				logger.throwing(CLASS_NAME,"saveServerImage",ve);
				throw ve;
			}
			
			
			// if virtual machine is on, shutdown and poweroff it
			if( sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON ) {
				String disableShutdown = VMWareAPIClientUtils.getStringPropertyValue("com.ibm.vmware.client.disable.save.image.shutdown", null);
				try {
					// Setting the property to "true" in any case skips the guest shutdown; the
					// power-off below still runs.
					if(!"true".equalsIgnoreCase(disableShutdown)){
						this.shutdownVirtualMachine(vmUuid);
					}
					
					// even if shutdown worked make sure virtual machine is powered off
					powerOffVirtualMachine(vmMOR);
				} catch( VMWareAPIClientException e ) {
					VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
		        			"exception.save.image.poweroff.failed", virtualMachine.getName(), e.getLocalizedMessage());
		    		logger.throwing(CLASS_NAME,"saveServerImage",ve);
		            throw ve;
				}
			}
			
			// create the clone
			try {
				ServerConnection sc = this.replicator.getServerConnection();
				// The clone's uuid is what this method returns as the saved image ID.
				uuid = this.cloneVM(vmUuid, vmMOR, backupName, cloneTarget, datastoreToUse, null, null, null, null, false, false, false);
				
				// set the server image name as the custom attribute
				ManagedObjectReference cloneMOR = this.replicator.getVmMorByUuid(uuid);
				// The image name and optional description are stored as custom fields on the
				// clone, not on the source VM.
				this.setCustomFieldValue(sc, cloneMOR, "SKC_SAVE_NAME", name);
				
				// set the description custom field (if provided)
				if( description != null ) {
					this.setCustomFieldValue(sc, cloneMOR, "SKC_SAVE_DESCRIPTION", description);
				}
				
	        } catch (VMWareAPIClientException e) {
	        	VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES,
	        			"exception.save.image.clone.failed", virtualMachine.getName(), e.getLocalizedMessage());
	    		logger.throwing(CLASS_NAME,"saveServerImage",ve);
	            throw ve;
			} catch(SOAPFaultException e) {
				VMWareAPIClientUtils.processSOAPFaultException(e, CLASS_NAME, "saveServerImage");
			} 
			
			// restore the state
			if( sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON ) {
				try {
					// power it on
					this.powerOnVirtualMachine(vmMOR);
				} catch ( VMWareAPIClientException e ) {
					// just warn the power on state was not restored
					logger.warning(MESSAGES.getDetailedMessage(
							"warning.save.image.poweron.failed", new Object[]{virtualMachine.getName(), e.getLocalizedMessage()}));
				}
			}
			
        } finally {
			// clean up in case of an error
			this.saveRestoreInProgressList.remove(vmUuid);
        }
		
		logger.exiting(CLASS_NAME,"saveServerImage", uuid);
		return uuid;
	}

}
