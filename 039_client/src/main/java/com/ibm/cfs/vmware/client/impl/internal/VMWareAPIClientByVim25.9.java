package com.ibm.cfs.vmware.client.impl.internal;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.io.internal.ServerConnection;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.VMWareEvent;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import com.ibm.cfs.vmware.client.utilities.internal.VMWareAPIClientUtils;
import com.vmware.vim25.ManagedObjectReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Implements VMWareAPIClient by delegating lookups, events and cloning to the replicator. Save and
 * restore are serialized per source virtual machine.
 */
public class VMWareAPIClientByVim25 
	implements VMWareAPIClient 
{
	private static final LocalizedMessages MESSAGES = Messages.getInstance();
	private static final String CLASS_NAME = VMWareAPIClientByVim25.class.getName();
	private static Logger logger = Log.getInstance();
    
    private VMWareReplicator replicator = null;
    /**
     * UUIDs of source virtual machines with a save or restore running. restoreServerImage checks
     * this list to reject a second operation on the same virtual machine.
     */
    private List<String> saveRestoreInProgressList = new ArrayList<String>();
    
    @Override
    public String restoreServerImage(String vmUuid, String serverImageUuid, String datastoreToUse) 
    	throws VMWareAPIClientException {
    	
    	logger.entering(CLASS_NAME, "restoreServerImage", vmUuid);
    	
    	if (vmUuid == null) {
    		processIllegalArgumentException("restoreServerImage", MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
    	}
    	
    	if (serverImageUuid == null) {
    		processIllegalArgumentException("restoreServerImage", MESSAGES.getString("log.severe.saved.server.image.identifier.is.null"));
    	}
    	
    	String uuid = null;
    	// The UUID is chosen before cloning so events for the new virtual machine can be
    	// suppressed before it exists.
    	String newVmUuid = UUID.randomUUID().toString();
    	boolean registeredInProgress = false;
    	
    	logger.fine(new StringBuilder("New uuid for the VM will be:").append(newVmUuid).toString());
    	
    	try {
	    	//get the source virtual machine
	    	ManagedObjectReference vmMOR = replicator.getVmMorByUuid(vmUuid);
	    	VirtualMachine sourceVirtualMachine = replicator.getVirtualMachine(vmUuid);
	    	
	    	//ensure the source virtual machine exists
			if (sourceVirtualMachine == null) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", vmUuid);
				logger.throwing(CLASS_NAME, "restoreServerImage", ve);
				throw ve;
			}
			
	    	// Only one save or restore may run for a virtual machine at a time.
			if (saveRestoreInProgressList.contains(vmUuid)) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.restore.backup.in.progres", sourceVirtualMachine.getName());
				logger.throwing(CLASS_NAME, "restoreServerImage", ve);
				throw ve;
			}
			
			// The source UUID is registered here and removed in the finally block.
			saveRestoreInProgressList.add(vmUuid);
			registeredInProgress = true;
			
			// Suppress events for the new virtual machine while it is being cloned.
	    	replicator.disableEventsForUuid(newVmUuid);
			
	    	String originalVMName = sourceVirtualMachine.getName();
			// For example, "web01" becomes "web01_temp". String.valueOf turns a null name into
			// "null_temp".
			String tempName = new StringBuilder(String.valueOf(originalVMName)).append("_temp").toString();
			
			VMWareTarget restoreTarget = getResourcePoolOfVirtualMachine(vmUuid);
			
			//if not in a resource pool then use the host id
			if (restoreTarget == null) {
				// If the source is not in a resource pool, the clone goes to the source's host.
				restoreTarget = new Host(sourceVirtualMachine.getHostId());
			}
			
			// Cannot handle Suspended state.
			VirtualMachine.PowerState sourceVMOriginalPowerState = sourceVirtualMachine.getPowerState();
			// A suspended source is rejected before anything is changed, so there is nothing to
			// roll back.
			if (sourceVMOriginalPowerState == VirtualMachine.PowerState.SUSPENDED) {
				VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.restore.image.suspend.state.not.supported", originalVMName);
				logger.throwing(CLASS_NAME, "restoreServerImage", ve);
				throw ve;
			}		
	
			// If the source VM is currently powered on, the shut it down first
			if (sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON) {
				try {
					powerOffVirtualMachine(vmMOR);
				} catch (VMWareAPIClientException e) {
					VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.restore.image.poweroff.failed", originalVMName, e.getLocalizedMessage());
					logger.throwing(CLASS_NAME, "restoreServerImage", ve);
					throw ve;
				}
			}
			
			// Give the source VM a temporary name so that the clone can take the original name.
			try {
				renameVirtualMachine(vmMOR, tempName);
			} catch (VMWareAPIClientException e) {
				//failed, restart the original vm and exit
				try {
					if (sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON) {
						powerOnVirtualMachine(vmMOR);
					}
				} catch (VMWareAPIClientException e2) {
					logger.severe(e2.getDetailedMessage(Locale.getDefault()));
				}
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.restore.image.rename.failed", originalVMName, e.getLocalizedMessage());
				logger.throwing(CLASS_NAME, "restoreServerImage", ve);
				throw ve;
			}
	
			//clone the server image, renaming the new clone to the old server name
			try {
	    		Customizations cust = new Customizations();
	    		cust.addProperty("UUID", newVmUuid);
	            ManagedObjectReference serverImageMOR = replicator.getVmMorByUuid(serverImageUuid);
	            uuid = cloneVM(serverImageUuid, serverImageMOR, originalVMName, restoreTarget, datastoreToUse, null, null, cust, null, false, false, false);
			} catch (VMWareAPIClientException e) {
				//failed, rename the original vm and restart it and exit
				try {
					renameVirtualMachine(vmMOR, originalVMName);
					if (sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON) {
						powerOnVirtualMachine(vmMOR);
					}
				} catch (VMWareAPIClientException e2) {
					logger.severe(e2.getDetailedMessage(Locale.getDefault()));
				}
				VMWareAPIClientException ve = new VMWareAPIClientException(e, MESSAGES, "exception.restore.image.clone.failed", originalVMName, e.getLocalizedMessage());
				logger.throwing(CLASS_NAME, "restoreServerImage", ve);
				throw ve;
			}
			
			// Start up the restored VM if the original VM was powered on
			try {
				ManagedObjectReference newVMMOR = replicator.getVmMorByUuid(uuid);
				if (sourceVMOriginalPowerState == VirtualMachine.PowerState.POWERED_ON) {
					powerOnVirtualMachine(newVMMOR);
				}
			} catch (VMWareAPIClientException e) {
				logger.warning(MESSAGES.getDetailedMessage("warning.restore.image.poweron.failed", new Object[]{originalVMName, e.getLocalizedMessage()}));
			}
			
			// Remove the source VM.
			try {			
				destroyVirtualMachine(vmMOR);
			} catch (VMWareAPIClientException e) {
				logger.warning(MESSAGES.getDetailedMessage("warning.restore.image.cleanup.failed", new Object[]{originalVMName, tempName, e.getLocalizedMessage()}));
			}
    	} finally {
    		// Only the call that added vmUuid may remove it. A call rejected as a duplicate never
    		// sets the flag, so it leaves the running operation's marker in place.
    		if (registeredInProgress) {
    			saveRestoreInProgressList.remove(vmUuid);
    		}
    		// This runs on every exit path, so event suppression for the new UUID never outlives
    		// the call. If the method fails before suppression starts, this enables events that
    		// were never disabled.
    		replicator.enableEventsForUuid(newVmUuid);
    		
    		// uuid is non-null only once cloneVM has returned, so the update event is posted only
    		// when a new virtual machine exists, even if later steps failed.
    		if (uuid != null) {
	    		// generate an update event for the image since a new virtual machine was created
    			Set<VMWareEvent.UpdateType> updates = new LinkedHashSet<VMWareEvent.UpdateType>();
	        	updates.add(VMWareEvent.UpdateType.VIRTUAL_SERVER_PROPERTIES_UPDATE);
	
	        	VMWareEvent event = new VMWareEvent(VMWareEvent.EventType.UPDATE, uuid, updates);
	        	
	        	event.setDelayTime(2000L);

	        	try {
	        		replicator.postDeploymentEvent(event);
	        	} catch (InterruptedException ie) {
	        		//ignore since this is just posting an event
	        	}
    		}
    	}
    	
    	logger.exiting(CLASS_NAME, "restoreServerImage", uuid);
    	
    	return uuid;
    }

	/**
	 * Returns name if no virtual machine has it. Otherwise it returns the first free name_N,
	 * counting from 2. For example, if "db" and "db_2" exist, the result is "db_3". Names are
	 * compared exactly, so case matters.
	 */
	private String findUniqueName(String name) throws VMWareAPIClientException
	{
		List<String> names = new ArrayList<String>();
		for (VirtualMachine vm : getVirtualMachines()) {
			names.add(vm.getName());
		}
		
		if (!names.contains(name)) {
			return name;
		}
		
		int i = 2;
		while(names.contains(new StringBuilder(String.valueOf(name)).append('_').append(i).toString())) {
			i++;
		}
		
		return new StringBuilder(String.valueOf(name)).append('_').append(i).toString();
	}
	
    @Override
	public String createVMTemplate(String sourceUuid, 
								   String vmName,
								   String newVmUuid, 
								   String folderPath, 
								   String datastoresToUse, 
								   VMWareTarget destination) throws VMWareAPIClientException 
	{

		logger.entering(CLASS_NAME, "createVMTemplate", sourceUuid);
		
		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder();
			msg.append("Creating template ");
			msg.append(vmName);
			msg.append(" from the source VM ");
			msg.append(sourceUuid);
			msg.append(" in folder ");
			msg.append(folderPath);
			logger.finest(msg.toString());
		}

		if (sourceUuid == null) {
    		processIllegalArgumentException("createVMTemplate", MESSAGES.getString("log.severe.virtual.machine.identifier.is.null"));
    	}
		
		if (vmName == null) {
    		processIllegalArgumentException("createVMTemplate", MESSAGES.getString("log.severe.virtual.machine.name.is.null"));
    	}
		
		if (newVmUuid == null) {
    		processIllegalArgumentException("createVMTemplate", MESSAGES.getString("log.severe.template.uuid.is.null"));
    	}		
		
    	//get the source virtual machine
		ManagedObjectReference vmMOR = replicator.getVmMorByUuid(sourceUuid);
		VirtualMachine virtualMachine = replicator.getVirtualMachine(sourceUuid);
		
		//ensure the source virtual machine exists
		if (virtualMachine == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", sourceUuid);
			logger.throwing(CLASS_NAME, "createVMTemplate", ve);
			throw ve;
		}
		
		// A null destination falls back to the source's resource pool, then to its host.
		if (destination == null) {
			//get the resource pool where the VM is located, if not in a resource pool then use the host Id
			destination = getResourcePoolOfVirtualMachine(sourceUuid);
		
			if (destination == null) {
				Host host = new Host(virtualMachine.getHostId());
				host.setTimestamp(new Date());
				destination = host;
			}
		}
		
		// set the UUID of the clone
		Customizations cust = new Customizations();
		cust.addProperty("UUID", newVmUuid);
		
		String uuid = null;
		
		try {
			// Make note that this VM Template is in the process of being created.
			replicator.createVMTemplateInProgress(vmName);
			uuid = cloneVM(sourceUuid, vmMOR, vmName, destination, datastoresToUse, null, folderPath, cust, null, false, true, false);
		} finally {
			// The in-progress marker is always cleared, even when cloneVM throws, so a failed
			// clone does not leave vmName marked as in progress.
			replicator.createVMTemplateComplete(vmName);
		}
 	
 		logger.exiting(CLASS_NAME, "createVMTemplate", uuid);
 		return uuid;
 	}
    
	 @Override
	 public void resetVMTemplate(String uuid, Customizations customizations, String guestUsername, String guestPassword) throws VMWareAPIClientException
	 {
	 	logger.entering(CLASS_NAME, "resetVMTemplate", uuid);
	 	
 		if (logger.isLoggable(Level.FINEST)) {
 			StringBuilder msg = new StringBuilder();
 			msg.append("Resetting template ");
 			msg.append(uuid);
 			msg.append(" with customizations: ");
 			msg.append(customizations);
 			logger.finest(msg.toString());
 		}
	 	
	 	if (uuid == null) {
	 		processIllegalArgumentException("resetVMTemplate", MESSAGES.getString("log.severe.image.identifier.is.null"));
	 	}
 		
 	    // Get the server connection.
 		ServerConnection sc = replicator.getServerConnection();
	
	 	// Check if we need to clean up any of the newly captured settings from the template.
 		VirtualMachine image = getImageVirtualMachine(uuid);
 		ManagedObjectReference imageMOR = replicator.getVmMorByUuid(uuid);
	 	// Cleanup happens only for a Linux template with customizations. In every other case the
	 	// method does nothing beyond logging.
	 	if (image.isTemplate() &&
	 		VirtualMachine.OperatingSystemType.LINUX == image.getOperatingSystemType() &&
	 		customizations != null && customizations.getProperties() != null) {
	 		// A captured Linux image may contain SSH keys. If the image is a template,
	 		// it is turned back into a virtual machine so that the SSH keys can be removed.
	 		Map<String, String> properties = customizations.getProperties();
 			String rootUsername = properties.get("linux.root.username");
 			String rootPassword = properties.get("linux.root.password");
 			String sshUsername  = properties.get("ConfigSSH.username");
 			String sshKey       = properties.get("ConfigSSH.ssh_key");
 			
 			// Clean up if we have a root user password and SSH keypair already generated.
 			// In other words, if we have everything we need.
 			if ((rootUsername != null && !rootUsername.isEmpty()) &&
 				(rootPassword != null && !rootPassword.isEmpty()) &&
 				(sshUsername  != null && !sshUsername.isEmpty() ) &&
 				(sshKey       != null && !sshKey.isEmpty()      )) {
 				
 				/*
 				 * To remove the SSH keys, convert the template to a virtual machine,
 				 * power it on, remove the keys through guest operations, and then
 				 * convert the virtual machine back to a template.
 				 */
 			    boolean sshKeysRemoved = false;
 			    boolean imageCleanedUp = false;
 			    try {
 			    	// Issue a conversion tasks to convert from template to virtual machine.
 			    	// This is required to remove the VM keys
 					logger.finest(new StringBuilder("SSH keys must be removed from captured image ").append(image.getName()).toString());
					// The marker is set before the template is converted. The finally block below
					// always overwrites it with either an empty value or a failure value.
					setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "IMAGE_CAPTURE_RESET");
					convertTemplateToVirtualMachine(uuid);
					powerOnVirtualMachine(uuid);
					
					// Wait for guest operations to become ready, up to the configured timeout
					long guestOperationsTimeoutInSeconds = VMWareAPIClientUtils.getTimeoutPropertyValue("com.ibm.vmware.client.guest.operations.timeout.in.seconds", 300L);
					// A zero or negative configured timeout falls back to 300 seconds.
					if (0L >= guestOperationsTimeoutInSeconds) {
						guestOperationsTimeoutInSeconds = 300L;
					}
									
					// The loop polls every 5 seconds. With 300 seconds that means at most 60
					// polls. Only sleeps that complete add to the count, and when the count
					// reaches the timeout, key removal is attempted whether or not guest
					// operations are ready.
					int currentGuestOpWaitTimeInSeconds = 0;
					while (!image.isGuestOperationsReady() && currentGuestOpWaitTimeInSeconds < guestOperationsTimeoutInSeconds) {
						
						try {					
							Thread.sleep(5 * 1000);
							currentGuestOpWaitTimeInSeconds += 5;
						} catch (InterruptedException e) {
						}
						
						// Get the virtual machine again to check the guest operations ready state
						image = getImageVirtualMachine(uuid);
					}					
					
					// If no guest credentials are supplied, the root credentials from the
					// customizations are used.
					if (guestUsername == null || guestUsername.isEmpty() || guestPassword == null || guestPassword.isEmpty()) {
						logger.finest("Using original guest credentials for captured virtual machine.");		
						guestUsername = rootUsername;
						guestPassword = rootPassword;
					}
					
			    	removeLinuxVMSSHKeys(uuid, sshUsername, guestUsername, guestPassword);
			    	sshKeysRemoved = true;
				} finally {
				    try {
				        // Re-get the image object and ensure that it is converted back
				        // into a template in case of failure.
				    	image = getImageVirtualMachine(uuid);
			            // The image is converted back only if it is no longer a template. If the
			            // failure happened before conversion, nothing is done here.
			            if (!image.isTemplate()) {
							powerOffVirtualMachine(uuid);
							convertVirtualMachineToTemplate(uuid);
			            }
		            	imageCleanedUp = true;
				    }
					finally {
					    // The marker is cleared only when the keys were removed and the image is a
					    // template again. If the restore-to-template step throws, imageCleanedUp
					    // stays false and the failure marker is written.
					    if (imageCleanedUp && sshKeysRemoved) {
							setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "");
					    }
					    else {
					        setCustomFieldValue(sc, imageMOR, "SKC_CURRENT_OP", "IMAGE_CAPTURE_RESET_FAILURE");
					    }
					    if (!sshKeysRemoved) {
					    	logger.warning(MESSAGES.getString("log.warning.remove.ssh.keys.failed", new Object[]{sshUsername, image.getName()}));
					    }
					}
			    }			        			   
	 		}
	 	}
	 	
	 	logger.exiting(CLASS_NAME, "resetVMTemplate");
	 }
	 
	 @Override
	 public VMWareTarget getVMWareTargetByName(String targetName, VMWareTarget.TargetType targetType) throws VMWareAPIClientException {
		 logger.entering(CLASS_NAME, "getVMWareTargetByName", targetName);
		 VMWareTarget target = null;
		 // Any target type other than CLUSTER or RESOURCE_POOL, including null, is looked up as a
		 // host.
		 String propType = "HostSystem"; //default
		 if (VMWareTarget.TargetType.CLUSTER == targetType) {
			 propType = "ClusterComputeResource";
		 } else if (VMWareTarget.TargetType.RESOURCE_POOL == targetType) {
			 propType = "ResourcePool";
		 }
		 ManagedObjectReference mor = replicator.getMorByTypeName(propType, targetName);
		 if (mor != null) {
			 // The target id is the managed object reference value. If no object has that name,
			 // null is returned.
			 target = new VMWareTarget(mor.getValue(), targetType);
			 target.setName(targetName);
		 }
		 logger.exiting(CLASS_NAME, "getVMWareTargetByName", target);
		 return target;
	 }
	 
	public void reloadProperties() 
	{
		VMWareAPIClientUtils.reloadProperties();
	}

	/**
   	 * @see com.ibm.cfs.vmware.client.VMWareAPIClient#postDeploymentEvent(VMWareEvent)
     */
	@Override
	public void postDeploymentEvent(VMWareEvent deploymentEvent) throws InterruptedException {
		replicator.postDeploymentEvent(deploymentEvent);
	}

	/**
   	 * @see com.ibm.cfs.vmware.client.VMWareAPIClient#postImageEvent(VMWareEvent)
     */
	@Override
	public void postImageEvent(VMWareEvent imageEvent) throws InterruptedException {
		replicator.postImageEvent(imageEvent);
	}
	
	/**
   	 * @see com.ibm.cfs.vmware.client.VMWareAPIClient#waitForDeploymentEvent(long)
     */
	@Override
	public VMWareEvent waitForDeploymentEvent(long timeout) throws InterruptedException {
	    return replicator.waitForDeploymentEvent(timeout);
	}

	/**
   	 * @see com.ibm.cfs.vmware.client.VMWareAPIClient#waitForImageEvent(long)
     */
	@Override
	public VMWareEvent waitForImageEvent(long timeout) throws InterruptedException {
		return replicator.waitForImageEvent(timeout);
	}
	
    /**
   	 * @see com.ibm.cfs.vmware.client.VMWareAPIClient#isDeployedVMStarted(String, String, boolean)
     */
	@Override
	public boolean isDeployedVMStarted(String uuid, String expectedHostnamePrefix, boolean originalToolInstalled) throws VMWareAPIClientException{
		logger.entering(CLASS_NAME, "isDeployedVMStarted", uuid);

		if (uuid == null) {
			processIllegalArgumentException("isDeployedVMStarted", MESSAGES.getString("log.severe.virtual.machine.uuid.is.null"));
		}

		boolean vmStarted = false;
		VirtualMachine vm = getVirtualMachine(uuid);
		if (vm == null) {
			VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.no.virtualmachine.with.uuid", uuid);
			logger.throwing(CLASS_NAME, "isDeployedVMStarted", ve);
			throw ve;
		}
		
		// A virtual machine that is not powered on is never counted as started.
		if (VirtualMachine.PowerState.POWERED_ON == vm.getPowerState()) {
			if (VMWareAPIClientUtils.isVMwareToolsInstalled(vm.getToolsVersionStatus())) {
				String actualHostname = vm.getHostname();
				List<String> ipAddresses = vm.getIpAddresses();
				// With Tools installed, a virtual machine counts as started only when it has a
				// non-empty hostname and a non-empty first IP address. The hostname prefix match
				// ignores case, and a null prefix accepts any hostname.
				if (actualHostname != null && actualHostname.length() > 0 && 
					ipAddresses != null && ipAddresses.size() > 0 && ipAddresses.get(0).length() > 0 &&
					(expectedHostnamePrefix == null || actualHostname.toUpperCase().startsWith(expectedHostnamePrefix.toUpperCase()))) {
					vmStarted = true;
				}
			} else if (originalToolInstalled) {
				// If original VM had VMware Tools installed and the new VM does not, the VM is not considered started
				vmStarted = false;
			} else {
				// Assume that VM is started
				vmStarted = true;
			}
		}
				
		if (logger.isLoggable(Level.FINEST)) {
			StringBuilder msg = new StringBuilder(256);
			msg.append(new StringBuilder("Virtual Machine ").append(vm.getName()).append(" started state: ").append(vmStarted).toString());
			msg.append(new StringBuilder(", power state: ").append(vm.getPowerState()).toString());
			msg.append(new StringBuilder(", tools version status: ").append(vm.getToolsVersionStatus()).toString());
			msg.append(new StringBuilder(", IP addresses: ").append(vm.getIpAddresses()).toString());
			msg.append(new StringBuilder(", actual hostname: ").append(vm.getHostname()).toString());
			msg.append(new StringBuilder(", expected hostname prefix: ").append(expectedHostnamePrefix).toString());
			logger.finest(msg.toString());
		}
		
        logger.exiting(CLASS_NAME, "isDeployedVMStarted", Boolean.valueOf(vmStarted));
		return vmStarted;
	}
}
