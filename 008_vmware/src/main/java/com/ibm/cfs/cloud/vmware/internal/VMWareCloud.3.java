package com.ibm.cfs.cloud.vmware.internal;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.vmware.io.internal.DeploymentPropertiesToCustomizationsConverter;
import com.ibm.cfs.cloud.vmware.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTarget;
import com.ibm.cfs.core.resources.DeploymentTargetType;
import com.ibm.cfs.core.resources.Image;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Customizations;
import com.ibm.cfs.vmware.client.resources.DatastoreFilter;
import com.ibm.cfs.vmware.client.resources.LinkedCloneSettings;
import com.ibm.cfs.vmware.client.resources.Snapshot;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Cloud implementation that deploys images by cloning virtual machines through the VMware API
 * client. Deployment returns at once and the clone runs on a background thread.
 */
public class VMWareCloud implements Cloud {
	
	private static final String CLASS_NAME = VMWareCloud.class.getName();
	
	protected static final LocalizedMessages MESSAGES =  Messages.getInstance();
	
	private static Logger logger = Log.getInstance();
	
	private VMWareAPIClient vmwareApiClient;

	
	/**
	 * Starts deploying a virtual machine for the specified deployment
	 * in the background.
	 * 
	 * @param workload The deployment information for the
	 *                 virtual machine to deploy.
	 * 
	 * @return The identifier of the pending deployment.
	 */
	@Override
	public String deployImage(Deployment workload) {
		
		DeploymentDefinition deployment = workload.getDeploymentDefinition();
		logger.entering(CLASS_NAME, "deployImage", deployment);
		
		// These checks run before the pending deployment is added, so any failure here leaves no
		// pending entry behind.
		if (deployment == null) {

			processIllegalArgumentException("deployImage", "log.severe.deployment.definition.is.null", Locale.getDefault());
		}
		
		DeploymentTarget target = deployment.getTarget();
		if (target == null) {
			
			processIllegalStateException("deployImage", "log.severe.deployment.target.is.null", Locale.getDefault(), null);
		}
		
		Image image = deployment.getImage();
		if (image == null) {
			
			processIllegalStateException("deployImage", "log.severe.deployment.image.is.null", Locale.getDefault(), null);
		}
		
		DeploymentProperties props = deployment.getDeploymentProperties();
		
		if (props == null) {
			
			processIllegalStateException("deployImage", "log.severe.deployment.properties.are.null", Locale.getDefault(), null);
		}
		
		DeploymentProperty virtualMachineNameDeploymentProperty = props.findByName("VMWareVMName");
		if (virtualMachineNameDeploymentProperty == null
				|| virtualMachineNameDeploymentProperty.getValues() == null 
				|| virtualMachineNameDeploymentProperty.getValues().size() == 0) {
			
			processIllegalStateException("deployImage", "log.severe.deployment.virtual.machine.name.property.not.found", Locale.getDefault(), null);
		}
		
		// Only the first value is used as the virtual machine name, and it must be a String.
		String vmName = (String)virtualMachineNameDeploymentProperty.getValues().get(0);
		
		// This random id names the pending deployment and is what the caller gets back to query
		// its status.
		String uuid = UUID.randomUUID().toString();
				
		// add the pending deployment before deploying the new virtual machine so that
		// the deployment status can be queried as early as possible.
		
	    // Note: once added the pending deployment, don't throw any exceptions until the method returns, otherwise it would have to be removed in the event of an exception.
		
	    addPendingDeployment(createPendingDeployment(uuid, vmName, VirtualMachine.PendingDeploymentState.DEPLOYING, new Date().getTime(), false));

	    // start a new thread to create virtual machine in the background.
	    
	    DeployImageTask task = new DeployImageTask(deployment, uuid, vmName);
	    
	    // A new single-thread executor is made for each deployment. Calling shutdown right after
	    // execute lets the submitted task finish and then lets the thread end.
	    ExecutorService exec = Executors.newSingleThreadExecutor();
	    
	    try {
	    		    
	    	exec.execute(task);
	    	
	    	exec.shutdown();
	    	
	    } catch (Exception e) {
	    	
	    	// If the task cannot be started, the pending entry is marked FAILED instead of
	    	// removed. The caller still gets the uuid and sees the failure through the pending
	    	// state.
	    	VirtualMachine pd = getPendingDeployment(uuid);
	    	if (pd != null) {
	    	
	    		pd.setDeployFailure(e);
	    		pd.setPendingDeploymentState(VirtualMachine.PendingDeploymentState.FAILED);
	    		updatePendingDeployment(pd);
	    	}
	    	
	    	logger.severe(MESSAGES.getDetailedMessage("exception.error.deploying.virtual.machine.template", new Object[]{e.getLocalizedMessage()}));
    		// Following the rule above, this exception is only logged and never thrown.
    		CloudException ce = new CloudException(e,
    					MESSAGES, 
    					"exception.error.deploying.virtual.machine.template",
    					new Object[] {e.getLocalizedMessage()} );
    		
    		logger.throwing(CLASS_NAME, "deployImage", ce);
    		
    		return uuid;
	    	
	    } finally {
	    	
	    	logger.exiting(CLASS_NAME, "deployImage", uuid);
	    }
	    
	    return uuid;

	}


	/**
	 * Performs the clone and all follow-up customization on the background thread. Returns the id
	 * of the cloned virtual machine, which is not the pending-deployment uuid. An empty or absent
	 * optional property is treated as unset.
	 */
	private String deployImage(String uuid, String vmName, DeploymentDefinition deployment) {
		
		DeploymentTarget target = deployment.getTarget();
		Image image = deployment.getImage();
		DeploymentProperties props = deployment.getDeploymentProperties();
		
		boolean linkedClone = false;
		DeploymentProperty enableLinkedCloneDeploymentProperty = props.findByName("VMWareUseLinkedClones");
		if (enableLinkedCloneDeploymentProperty != null
				&& enableLinkedCloneDeploymentProperty.getValues() != null 
				&& enableLinkedCloneDeploymentProperty.getValues().size() > 0
				&& ((String)enableLinkedCloneDeploymentProperty.getValues().get(0)).length() > 0) {
			// The comparison is case-sensitive, so only the exact value "true" turns on linked
			// clones.
			linkedClone = java.lang.Boolean.TRUE.toString().equals(enableLinkedCloneDeploymentProperty.getValues().get(0));
		}
		
		if (linkedClone) {

			boolean addSnapshotForlinkedClones = true;
			Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
			if (vmwareProperties != null) {
				// Adding a snapshot defaults to true when the setting or the whole config is
				// missing.
				addSnapshotForlinkedClones = java.lang.Boolean.parseBoolean(vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.add.snapshot.for.linked.virtual.machines", java.lang.Boolean.TRUE.toString()));
			}
			
			if (addSnapshotForlinkedClones) {
				try {					
					vmwareApiClient.prepareImageForLinkedClones(image.getCloudId());				
				} catch (Throwable t) {
					
					String errorMsg = t instanceof VMWareAPIClientException ? ((VMWareAPIClientException)t).getDetailedMessage(Locale.getDefault()) : t.getLocalizedMessage();
					logger.log(Level.WARNING, MESSAGES.getString("log.warning.could.not.link.vm.to.appliance", new Object[]{vmName, image.getCloudName(), errorMsg }), t);
					
					// If the source cannot be prepared, the deployment falls back to a full clone
					// instead of failing.
					linkedClone = false;
				}
			} else {
				// no linked clone when the clone source virtual machine has no snapshot.
				try {
					
					// If the lookup itself fails, linkedClone stays true and the clone is still
					// attempted as linked.
					VirtualMachine imageVm = vmwareApiClient.getVirtualMachine(image.getCloudId());
					if (imageVm != null && !imageVm.isSnapshotPresent()) {
						logger.warning(MESSAGES.getString("log.warning.vm.not.linked.to.appliance", new Object[]{ vmName, image.getCloudName() }));
						linkedClone = false;
					}
					
				} catch (Throwable t) {
					// do not stop deploying the image even cannot validate the snapshot is present.
					logger.log(Level.WARNING, t.getLocalizedMessage(), t);
				}

			}
		}
		
		for (DeploymentProperty prop : props.asList()) {
			
			// Only DiskSize.* properties the user touched are checked. The disk label is the
			// suffix, e.g. "DiskSize.Hard disk 1" gives "Hard disk 1".
			if (prop.getName().startsWith("DiskSize.") && prop.isTouched()) {
				
				String diskLabel = prop.getName().substring("DiskSize.".length());
				String specifiedSize = (String)prop.getValues().get(0);
				DeploymentProperty.Rules rules = prop.getRules();
				

				StorageCustomizer.validatePrimaryDiskRules(specifiedSize, rules.getMin().longValue(), rules.getMax().longValue(), diskLabel);
								
				// disks of a linked clone cannot be resized
								
				if (linkedClone) {

					StorageCustomizer.validateTargetLinkedDiskNotResized(vmwareApiClient, image.getCloudId(), diskLabel, specifiedSize);
				}
			}
		}
		
		// validate the requested network adapters and disks before cloning
		
		NetworkCustomizer.validateAddNicsRequest(vmwareApiClient, image.getCloudId(), props);		
		// All of these validations run before cloneVM, so a bad disk or NIC request fails without
		// creating a virtual machine.
		StorageCustomizer.validateAddDisksRequest(vmwareApiClient, image.getCloudId(), props);
		
		// linked clone
		
		LinkedCloneSettings linkedCloneSettings = new LinkedCloneSettings();
		
		if (linkedClone) {

			boolean linkToCurrentSnapshot = true;
			Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
			if (vmwareProperties != null) {
				// Linking to the current snapshot defaults to true.
				linkToCurrentSnapshot = java.lang.Boolean.parseBoolean(vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.link.virtual.machine.to.appliance.current.snapshot", java.lang.Boolean.TRUE.toString()));
			}
			
			// link the clone to the current snapshot of the source.
			
			if (linkToCurrentSnapshot) {
				linkedCloneSettings.setLinkType(LinkedCloneSettings.LinkType.LINKED_TO_SNAPSHOT_OF_SOURCE);

				// A null source VM or a missing current snapshot raises an exception here and is
				// caught below, so the deployment falls back to linking to the source's current
				// state.
				try {
					
					VirtualMachine imageVm = vmwareApiClient.getVirtualMachine(image.getCloudId());
					Snapshot currentSnapshot = imageVm.getCurrentSnapshot();
					linkedCloneSettings.setSnapshotId(currentSnapshot.getId());
					
				} catch (Throwable t) {
					
					// do not stop deploying the image even cannot retrieve the current snapshot; however,
					// use the current state of the appliance as the linking source.
					
					logger.log(Level.WARNING, t.getLocalizedMessage(), t);
					logger.warning(MESSAGES.getString("log.warning.vm.linked.to.current.state.of.appliance", new Object[]{ vmName, image.getCloudName() }));
					linkedCloneSettings.setLinkType(LinkedCloneSettings.LinkType.LINKED_TO_CURRENT_STATE_OF_SOURCE);
				}
				
			} else {
				
				linkedCloneSettings.setLinkType(LinkedCloneSettings.LinkType.LINKED_TO_CURRENT_STATE_OF_SOURCE);
			}
		}
		
		// use the deployment property VMWareDatastoreNames when it is not empty.
		
		String datastoreNames = null;		
		DeploymentProperty datastoreNameDeploymentProperty = props.findByName("VMWareDatastoreNames");
		if (datastoreNameDeploymentProperty != null
				&& datastoreNameDeploymentProperty.getValues() != null 
				&& datastoreNameDeploymentProperty.getValues().size() > 0
				&& ((String)datastoreNameDeploymentProperty.getValues().get(0)).length() > 0) {
			
			// All values are joined for the datastore names, while the folder path below takes
			// only the first value.
			datastoreNames = datastoreNameDeploymentProperty.getValuesString();
		}
		
		String datastoreExcludeList = null;		
		DeploymentProperty datastoreExcludeListDeploymentProperty = props.findByName("VMWareDatastoreExcludeList");
		if (datastoreExcludeListDeploymentProperty != null
				&& datastoreExcludeListDeploymentProperty.getValues() != null 
				&& datastoreExcludeListDeploymentProperty.getValues().size() > 0
				&& ((String)datastoreExcludeListDeploymentProperty.getValues().get(0)).length() > 0) {
			
			datastoreExcludeList = datastoreExcludeListDeploymentProperty.getValuesString();
		}
		
		String datastoreIncludeList = null;		
		DeploymentProperty datastoreIncludeListDeploymentProperty = props.findByName("VMWareDatastoreIncludeList");
		if (datastoreIncludeListDeploymentProperty != null
				&& datastoreIncludeListDeploymentProperty.getValues() != null 
				&& datastoreIncludeListDeploymentProperty.getValues().size() > 0
				&& ((String)datastoreIncludeListDeploymentProperty.getValues().get(0)).length() > 0) {
			
			datastoreIncludeList = datastoreIncludeListDeploymentProperty.getValuesString();
		}
		
		// Either list may be null when the property is unset.
		DatastoreFilter datastoreFilter = DatastoreFilter.createDatastoreFilter(datastoreIncludeList, datastoreExcludeList);
		
		logger.fine(new StringBuilder("Using datastore filter: ").append(datastoreFilter).toString());
		
		// use the deployment property VMWareVMFolderPath when it is not empty.
		
		String folderPath = null;
		DeploymentProperty vmFolderPathDeploymentProperty = props.findByName("VMWareVMFolderPath");
		if (vmFolderPathDeploymentProperty != null
				&& vmFolderPathDeploymentProperty.getValues() != null 
				&& vmFolderPathDeploymentProperty.getValues().size() > 0
				&& ((String)vmFolderPathDeploymentProperty.getValues().get(0)).length() > 0) {
			
			folderPath = (String)vmFolderPathDeploymentProperty.getValues().get(0);
		}
		
		Converter<List<DeploymentProperty>, Customizations> converter = new DeploymentPropertiesToCustomizationsConverter();
		Customizations cust = converter.convert(props.asList());
		
		cust.addProperty("UUID", uuid);
		
		// sysprep
		
		UserDataFactory userDataFactory = new UserDataFactory();
		UserData userData = userDataFactory.createUserData(props);
		
		// Customizations are applied during the clone only when the user data has no embedded OVF
		// environment XML.
		cust.addProperty("vmware.perform.customizations.during.clone", java.lang.Boolean.toString(!userData.containsEmbeddedOvfEnvXmlData()));
						
		String sysprepData = userData.getEmbeddedSysprepData();
		if (sysprepData != null) {
			
			SysprepHelper helper = new SysprepHelper();
			
			// The sysprep string is built from the customizations gathered so far, so this must
			// stay after the converter and the UUID property.
			String sysprepString = helper.buildSysprepString(sysprepData, cust);
			
			cust.addProperty("vmware.sysprep.data.for.clone", sysprepString);
		}
		
		// licensing
		
		Properties vmwareConfigProperties = PropertiesFileManager.getInstance().vmwareConfig();
		
		if (vmwareConfigProperties != null) {
			
			// The license mode defaults to perSeat. The per-server user count may be null.
			cust.addProperty("windows.server.license.mode", vmwareConfigProperties.getProperty("windows.server.license.mode", "perSeat"));
			cust.addProperty("windows.server.perserver.users", vmwareConfigProperties.getProperty("windows.server.perserver.users", null));
			
		} else {
			
			cust.addProperty("windows.server.license.mode", "perSeat");			
		}
		
		// target
		
		DeploymentTargetType type = target.getType();
		if (type == null){
			try {
				// A target without a type has its type looked up by id. A lookup failure aborts
				// the deployment with a CloudException.
				type = determineTargetTypeById(target.getId());
			} catch (VMWareAPIClientException e) {
				
				CloudException ce = new CloudException(e,
						 MESSAGES, 
						 "exception.error.deploying.virtual.machine.template",
						 new Object[] {e.getDetailedMessage(Locale.getDefault())} );
				 
				logger.throwing(CLASS_NAME, "deployImage", ce);
				throw ce;
			}
		}
		
		// datastore swapfile buffer
			
		boolean enableSwapfileBuffer = false;
		Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
		if (vmwareProperties != null) {
			// The swapfile buffer is off unless it is enabled in the config.
			enableSwapfileBuffer = java.lang.Boolean.parseBoolean(vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.enable.datastore.swapfile.buffer", java.lang.Boolean.FALSE.toString()));
		}

		VMWareTarget.TargetType targetType = VMWareTargetType.convertToClientType(type);
			
		// A type that cannot be mapped to a client target type ends in an unknown-target-type
		// CloudException.
		if (targetType != null) {
				
			boolean vmwareToolsInstalled = false;
			 	
			try {
					
				VMWareTarget vmwareTarget = new VMWareTarget(target.getId(), targetType);
			
				// From here on, uuid holds the cloned virtual machine's id. If cloneVM throws, it
				// still holds the pending-deployment uuid.
				uuid = vmwareApiClient.cloneVM(image.getCloudId(), vmName, vmwareTarget, datastoreNames, datastoreFilter, folderPath, cust, linkedCloneSettings, true, enableSwapfileBuffer);
				
				StorageCustomizer.resizeDisks(vmwareApiClient, uuid, props.asList());
				
				StorageCustomizer.addDisks(vmwareApiClient, uuid, props);	// this method will add the necessary storage to the virtual machine
								
				NetworkCustomizer.configureNetworkAdapters(vmwareApiClient, uuid, props.asList());
				
				attachUserData(uuid, vmName, userData);
								
				// Power-on problems are only logged. The deployment carries on and the virtual
				// machine is kept.
				try {
						
					// original tools installation status
					
					vmwareToolsInstalled = vmwareApiClient.isVMwareToolsInstalled(uuid);
					
					// power on the cloned virtual machine and wait until it reports being powered on
					
					vmwareApiClient.powerOnVirtualMachine(uuid);
					
						try {
							// The loop polls every 100 ms for at most 300 counted polls, 300 * 100
							// ms = 30 s, which matches the 30 in the timeout message. It also
							// stops if the virtual machine can no longer be found. An interrupted
							// sleep is not counted toward the limit.
							int timeOut = 0; // maximum 300*100 ms
							VirtualMachine newVm = vmwareApiClient.getVirtualMachine(uuid);
							while (newVm != null &&
									newVm.getPowerState() != VirtualMachine.PowerState.POWERED_ON &&
									timeOut < 300) {
								try {
									Thread.sleep(100);
									timeOut++;
								}catch (InterruptedException e) { }
								newVm = vmwareApiClient.getVirtualMachine(uuid);
							}
							if (timeOut >= 300) {
								logger.warning(MESSAGES.getDetailedMessage("log.warning.deploy.image.poweron.wait.timeout", new Object[]{vmName, Integer.valueOf(30)}));
							}else {
								Log.getInstance().finest(new StringBuilder("New virtual machine ").append(vmName).append(" powered on. Wait time=").append(timeOut*100).append(" milliseconds.").toString());
							}
						}catch (Exception e2) {
							String errorMessageExplanation = e2.getCause() != null ? e2.getCause().getLocalizedMessage() : null;
							logger.warning(MESSAGES.getDetailedMessage("log.warning.deploy.image.poweron.wait.exception", new Object[]{vmName, e2.getLocalizedMessage(), errorMessageExplanation}));
						}
		
				} catch (VMWareAPIClientException e2) {
						
					logger.warning(MESSAGES.getDetailedMessage("log.warning.deploy.image.poweron.failed", new Object[]{vmName, e2.getDetailedMessage(Locale.getDefault()), e2.getExplanation()}));
					
				} catch (Exception e2) {
						
					String errorMessageExplanation = e2.getCause() != null ? e2.getCause().getLocalizedMessage() : null;
					logger.warning(MESSAGES.getDetailedMessage("log.warning.deploy.image.poweron.failed", new Object[]{vmName, e2.getLocalizedMessage(), errorMessageExplanation}));					
				}
			
			} catch (VMWareAPIClientException e) {			
				
				// Any client failure from cloning through attaching user data deletes the virtual
				// machine before the error is rethrown.
				deleteFailedDeployedVM(vmName, uuid);
				
				logger.severe(MESSAGES.getDetailedMessage("exception.error.deploying.virtual.machine.template", new Object[]{e.getDetailedMessage(Locale.getDefault())}));
				CloudException ce = new CloudException(e,
						MESSAGES, 
						"exception.error.deploying.virtual.machine.template",
						new Object[] {e.getDetailedMessage(Locale.getDefault())} );
			
				logger.throwing(CLASS_NAME, "deployImage", ce);
				throw ce;
			}
			
			// customize the deployed virtual machine; if this fails, the virtual machine
			// is deleted unless configured otherwise.
			
			boolean deleteFailedCustomizedVMRequired = true;
			
			try {
				
				if (vmwareProperties != null) {
					// Deleting a virtual machine whose customization failed defaults to true.
					deleteFailedCustomizedVMRequired = java.lang.Boolean.parseBoolean(vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.delete.failed.customized.vm", java.lang.Boolean.TRUE.toString()));
				}
				
				String rootUsername = null;
				String rootPassword = null;
				String sshUsername = null;
				String sshKey = null;
				String pwdUsername = null;
				String pwdPassword = null;
				
				boolean setLinuxVMSSHKeyRequired = false;
				boolean changeLinuxVMPasswordRequired = false;
				
				VirtualMachine newVm = vmwareApiClient.getVirtualMachine(uuid);
				// An SSH key or password change is done only for Linux guests, and only when root
				// credentials are supplied along with both values of the pair.
				if (newVm != null && VirtualMachine.OperatingSystemType.LINUX == newVm.getOperatingSystemType()) {
					
					rootUsername = getDeploymentPropertyValue(props, "linux.root.username");
					rootPassword = getDeploymentPropertyValue(props, "linux.root.password");
					sshUsername = getDeploymentPropertyValue(props, "ConfigSSH.username");
					sshKey = getDeploymentPropertyValue(props, "ConfigSSH.ssh_key");
					pwdUsername = getDeploymentPropertyValue(props, "ConfigPWD_ROOT.username");
					pwdPassword = getDeploymentPropertyValue(props, "ConfigPWD_ROOT.password");
					
					if (rootUsername != null && rootPassword != null) {
						
						if (sshUsername != null && sshKey != null) {
							
							setLinuxVMSSHKeyRequired = true;
							logger.finest(new StringBuilder("Setting an SSH key in the deployed Linux virtual machine ").append(vmName).append(" is required.").toString());
						}
						
						if (pwdUsername != null && pwdPassword != null) {
							
							changeLinuxVMPasswordRequired = true;
							logger.finest(new StringBuilder("Changing a user password in the deployed Linux virtual machine ").append(vmName).append(" is required.").toString());
						}
					}
				}
				
				boolean waitVMStarted = false;
				DeploymentProperty waitVMStartedDeployementProperty = props.findByName("VMWareWaitVMStarted");
				if (waitVMStartedDeployementProperty != null
						&& waitVMStartedDeployementProperty.getValues() != null 
						&& waitVMStartedDeployementProperty.getValues().size() > 0
						&& ((String)waitVMStartedDeployementProperty.getValues().get(0)).length() > 0) {
					 // Unlike the linked-clone flag, this parse ignores case, so "TRUE" also
					 // counts.
					 waitVMStarted = new Boolean((String)waitVMStartedDeployementProperty.getValues().get(0));
				}
				
				// The wait must come before the SSH key and password calls below. Those calls
				// always trigger the wait even when VMWareWaitVMStarted is false.
				if (waitVMStarted || setLinuxVMSSHKeyRequired || changeLinuxVMPasswordRequired) {
					this.waitDeployedVMStarted(uuid, vmName, cust, vmwareToolsInstalled);
				}
				
				if (setLinuxVMSSHKeyRequired) {
					vmwareApiClient.setLinuxVMSSHKey(uuid, sshUsername, sshKey, rootUsername, rootPassword);
				}
				
				if (changeLinuxVMPasswordRequired) {
					vmwareApiClient.changeLinuxVMPassword(uuid, pwdUsername, pwdPassword, rootUsername, rootPassword);
				}
				
			} catch (VMWareAPIClientException e) {
				if (deleteFailedCustomizedVMRequired) {
					deleteFailedDeployedVM(vmName, uuid);
				}
				
				logger.severe(MESSAGES.getDetailedMessage("exception.error.customize.deployed.vm", new Object [] {vmName, e.getDetailedMessage(Locale.getDefault()), e.getExplanation() }));
				CloudException ce = new CloudException( e,
						MESSAGES, 
						"exception.error.customize.deployed.vm",
						new Object [] {vmName, e.getDetailedMessage(Locale.getDefault()), e.getExplanation()	});
				logger.throwing(CLASS_NAME, "deployImage", ce);
				throw ce;

			} catch (CloudException ce) {
				if (deleteFailedCustomizedVMRequired) {
					deleteFailedDeployedVM(vmName, uuid);
				}
				throw ce;
			}
		}
		else {
			CloudException ce = new CloudException(MESSAGES, 
											"exception.error.unknown.target.type", 
											new Object [] {target.getId()});
			logger.throwing(CLASS_NAME, "deployImage", ce);
			throw ce;
		}
		
		return uuid;
	}

}
