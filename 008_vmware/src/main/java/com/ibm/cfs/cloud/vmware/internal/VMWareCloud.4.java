package com.ibm.cfs.cloud.vmware.internal;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.PingResults;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CloudSecurityCertificateException;
import com.ibm.cfs.cloud.io.Converter;
import com.ibm.cfs.cloud.vmware.io.internal.VirtualMachineConverter;
import com.ibm.cfs.cloud.vmware.io.internal.VirtualMachineListConverter;
import com.ibm.cfs.cloud.vmware.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.CloudConfiguration;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentProperties;
import com.ibm.cfs.core.resources.DeploymentProperty;
import com.ibm.cfs.core.resources.DeploymentTargetType;
import com.ibm.cfs.util.FileUtils;
import com.ibm.cfs.util.IsoUtils;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientShutdownException;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.ListIterator;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VMWareCloud implements Cloud {
	
	private static final String CLASS_NAME = VMWareCloud.class.getName();
	protected static final LocalizedMessages MESSAGES = Messages.getInstance();
    private static Logger logger = Log.getInstance();
    
	private VMWareAPIClient vmwareApiClient;

	private Map<String, VirtualMachine> pendingDeployments = null;

	/**
	 * Becomes true after the first getDeployments pass, whether or not any recovery ran or
	 * succeeded.
	 */
	private boolean recoveredVmOperations = false;
	
    
	/**
	 * Never throws: the VM is destroyed only if it still exists, and every failure is logged as a
	 * warning.
	 */
	private void deleteFailedDeployedVM(String vmName, String vmUuid) {
		logger.entering(CLASS_NAME, "deleteFailedDeployedVM", vmName);
		StringBuilder logMsg = null;
		try {
            final VirtualMachine newVm = vmwareApiClient.getVirtualMachine(vmUuid);
            if(newVm != null) {
                logMsg = new StringBuilder("Deleting virtual machine ").append(vmName).append(" since it failed to deploy."); 
                logger.fine(logMsg.toString());
                vmwareApiClient.destroyVirtualMachine(vmUuid);	
            }
       	} catch (VMWareAPIClientException e) {
               logger.warning(MESSAGES.getDetailedMessage("log.warning.could.not.delete.vm", 
            		   new Object[] {  vmName,
            		                   e.getDetailedMessage(Locale.getDefault()),
            		                   e.getExplanation() } ));
       	} catch (Exception e) {
            // The cause's message, when present, fills the explanation slot that
            // VMWareAPIClientException supplies directly.
            String errorMessageExplanation = (e.getCause() != null) ? e.getCause().getLocalizedMessage() : null;
            logger.warning(MESSAGES.getDetailedMessage("log.warning.could.not.delete.vm",
            		new Object[] { vmName,
            		               e.getLocalizedMessage(),
            		               errorMessageExplanation
            	                 }));
       	}
		logger.exiting(CLASS_NAME, "deleteFailedDeployedVM");
	}
	
	/**
	 * Returns null when the property is missing, has no values, or its first value is empty; only
	 * the first value is ever read.
	 */
	private static String getDeploymentPropertyValue(DeploymentProperties props, String propertyName) {
		String deploymentPropertyValue = null;
		DeploymentProperty deploymentProperty = props.findByName(propertyName);
		if(deploymentProperty != null && deploymentProperty.getValues() != null &&
				deploymentProperty.getValues().size() > 0 && deploymentProperty.getValues().get(0).length() > 0) {
			deploymentPropertyValue = deploymentProperty.getValues().get(0);
		}
		return deploymentPropertyValue;
	}
	
	/**
	 * Linked clones need a snapshot on the image VM. A missing image or a failed lookup yields
	 * false instead of an exception.
	 */
	public boolean isImageLinkedCloneCapable(String imageId) {
		boolean isLinkedCloneCapable = false;
		try {
			VirtualMachine imageVM = vmwareApiClient.getVirtualMachine(imageId);
			if(imageVM != null) {
				isLinkedCloneCapable = imageVM.isSnapshotPresent();
			}
		} catch(VMWareAPIClientException e) {
			logger.log(Level.WARNING, e.getDetailedMessage(Locale.getDefault()), e);
		}
		return isLinkedCloneCapable;
	}
	
	/**
	 * The first match wins in the order cluster, host, resource pool; null means the id names none
	 * of them.
	 */
	private DeploymentTargetType determineTargetTypeById(String targetId) throws VMWareAPIClientException {
		DeploymentTargetType type = null;
		if(vmwareApiClient.getCluster(targetId) != null) {
			type = VMWareTargetType.CLUSTER;
		} else if(vmwareApiClient.getHost(targetId) != null) {
			type = VMWareTargetType.HOST;
		} else if(vmwareApiClient.getResourcePool(targetId) != null) {
			type = VMWareTargetType.RESOURCE_POOL;
		}
		return type;
	}
	
	private void attachUserData(final String vmUuid, final String vmName, UserData userData) throws VMWareAPIClientException {
		LogUtils.entering(logger, CLASS_NAME, "attachUserData", new Object[] { vmUuid, vmName });
		File tmpUserDataTextFile = null;
	    File tmpUserDataTextDir = null;
	    File tmpUserDataIsoFile = null;
		File tmpUserDataOvfEnvFile = null;
		
		// User data contains sysprep data. In this case, we will not attach this to the VM.
		if (userData != null && userData.containsEmbeddedSysprepData()) {
			logger.fine("Userdata contains embedded sysprep data, so will not attach to virtual machine.");
			return;
		}
	    
		try {
			// Null user data or user data without raw content attaches nothing and raises nothing.
			if(userData != null && userData.containsRawData()) {
				try {
					String userDataBase64Decoded = userData.getBase64DecodedUserData();
					String userDataOvfEnvFile = userData.getEmbeddedOvfEnvFileFromUserData();
					
					// The VM uuid names both the temporary directory and the ISO, so attaches for
					// different VMs do not share files.
					final String USER_DATA_UNIQUIFIER = vmUuid.toString();
					String userDataFileName = "user-data";
					// These defaults apply when the VMware properties file is absent or lacks a
					// key.
					String userDataIsoTempPath = FileUtils.getCFSHome();
					String userDataIsoCygwinBinaryPath = FileUtils.getCFSHome();
					Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
					if(vmwareProperties != null) {
						userDataFileName = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.user.data.file.name", userDataFileName);
						userDataIsoTempPath = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.user.data.iso.temp.path", userDataIsoTempPath);
						userDataIsoCygwinBinaryPath = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.user.data.iso.cygwin.binary.path", userDataIsoCygwinBinaryPath);
					}
					
					tmpUserDataTextDir = new File(userDataIsoTempPath, USER_DATA_UNIQUIFIER);
					tmpUserDataTextFile = FileUtils.writeStringToFile(userDataBase64Decoded, userDataFileName, tmpUserDataTextDir.getAbsolutePath());
					
					if (userDataOvfEnvFile != null) {
						tmpUserDataOvfEnvFile = FileUtils.writeStringToFile(userDataOvfEnvFile, "ovf-env.xml", tmpUserDataTextDir.getAbsolutePath());
					}
					
					if(tmpUserDataTextFile != null) {
						String tmpUserDataIsoFilename = "sce-user-data_" + USER_DATA_UNIQUIFIER + ".iso";
						tmpUserDataIsoFile = IsoUtils.generateIsoFile(tmpUserDataTextDir, userDataIsoTempPath, tmpUserDataIsoFilename, userDataIsoCygwinBinaryPath);
					}
				} catch (Exception e) {
					logger.log(Level.WARNING, e.getLocalizedMessage(), e);
				}
				
				if(tmpUserDataIsoFile == null) {
					VMWareAPIClientException ve = new VMWareAPIClientException(MESSAGES, "exception.error.create.user.data.iso.file", new Object[] { vmName });
					logger.throwing(CLASS_NAME, "attachUserData", ve);
					throw ve;
				}
		        
		        vmwareApiClient.attachVMUserData(vmUuid, tmpUserDataIsoFile);
			}
		} finally {
			// Files are deleted before their directory because File.delete does not remove a
			// non-empty directory. The ISO is written to the temp path itself, not inside that
			// directory.
			try {
				if(tmpUserDataTextFile != null) {
		            tmpUserDataTextFile.delete();
		        }
				if (tmpUserDataOvfEnvFile != null) {
					tmpUserDataOvfEnvFile.delete();
				}
		        if(tmpUserDataTextDir != null) {
		        	tmpUserDataTextDir.delete();
		        }
		        if (tmpUserDataIsoFile != null) {
		        	tmpUserDataIsoFile.delete();
		        }
			} catch (Exception e) {
				logger.log(Level.WARNING, e.getLocalizedMessage(), e);
			}
			logger.exiting(CLASS_NAME, "attachUserData");
		}
	}
	
	/**
	 * Client failures are rethrown as CloudException; a null VM list gives an empty result.
	 */
	public List<Deployment> getDeployments() {
		logger.entering(CLASS_NAME, "getDeployments");
		List<Deployment> deployments = new ArrayList<Deployment>();
		
		// get the virtual machines from the VMware cloud
		List<VirtualMachine> vms = null;
		try {
			vms = vmwareApiClient.getVirtualMachines();
		} catch (VMWareAPIClientException ve) {
			CloudException ce = new CloudException(ve, MESSAGES, "exception.error.getting.virtual.machines", 
					new Object[] { ve.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, "getDeployments", ce);
			throw ce;
		}
		
		// Hidden VMs: names starting with "skc.vm." and VMs whose SKC_CURRENT_OP shows an image
		// snapshot or capture reset in progress.
		if(vms != null) {
			Map<String, VirtualMachine> deploys = new HashMap<String, VirtualMachine>();
			for (ListIterator<VirtualMachine> vmsIterator = vms.listIterator(); vmsIterator.hasNext();) {
				VirtualMachine vm = vmsIterator.next();
				if(vm != null && !vm.isTemplate() && vm.getName() != null) {
					if (vm.getName().startsWith("skc.vm.")) {
						// these VMs do not need to show up in our VM list
						vmsIterator.remove();
						continue;
					}
					else if(vm.getCustomValue("SKC_CURRENT_OP") != null && vm.getCustomValue("SKC_CURRENT_OP").startsWith("IMAGE_CREATE_SNAPSHOT")) {
						// SKC is in the middle of creating an image, so do not add the server to cfs yet
						if(!recoveredVmOperations && "IMAGE_CREATE_SNAPSHOT".equals(vm.getCustomValue("SKC_CURRENT_OP"))) {
							// Exact equality is deliberate: a VM already marked
							// IMAGE_CREATE_SNAPSHOT_RETRY still matches the prefix test above and
							// stays hidden, but is not recovered a second time.
							recoverImageSnapshotCreation(vm.getUuid());
						}
						vmsIterator.remove();
						continue;
					}
					else if(vm.getCustomValue("SKC_CURRENT_OP") != null && vm.getCustomValue("SKC_CURRENT_OP").startsWith("IMAGE_CAPTURE_RESET")) {
						// SKC is in the middle of an image capture reset, so do not add the server to cfs yet
						if(!recoveredVmOperations && "IMAGE_CAPTURE_RESET".equals(vm.getCustomValue("SKC_CURRENT_OP"))) {
							recoverImageCaptureReset(vm.getUuid());
						}
						vmsIterator.remove();
						continue;
					} else {
	            	    // Any operation here needs to be before/above this line.
						deploys.put(vm.getUuid(), vm);
					}
				}
			}
			recoveredVmOperations = true; // Only try to recover operations on our initial run
			// attach _backup VMs to the VM (or its _temp copy) they belong to
			for (ListIterator<VirtualMachine> it = vms.listIterator(); it.hasNext();) {
				// A backup is matched by the text before its first "_backup", e.g. "db_backup_1"
				// belongs to "db" or "db_temp". Unmatched backups stay in the list as ordinary
				// VMs.
				VirtualMachine vm = it.next();
				String basename = vm.getName();
				if(basename.contains("_backup")) {
					basename = basename.substring(0, basename.indexOf("_backup"));
					boolean found = false;
					// The outer iterator stays valid because nothing is removed until this inner
					// loop has finished.
					for(VirtualMachine _vm : vms) {
						if(basename.equals(_vm.getName()) || (basename + "_temp").equals(_vm.getName())) {
							_vm.addBackup(vm);
							found = true;
							break;
						}
					}
					if(found) {
						it.remove();
					}
				}
			}

			// get the pending deployments
			List<VirtualMachine> pendingDeployments = getPendingDeployments();
			// This local list shadows the pendingDeployments field.
			for (VirtualMachine deployment : pendingDeployments) {			
				if (deployment != null && !deployment.isTemplate()) {

					String uuid = deployment.getUuid();
					VirtualMachine.PendingDeploymentState state = deployment.getPendingDeploymentState();
					// if the pending deployment succeeded or is DEPLOYING_ON_STARTUP, and the VM is listed in the
					// cloud, then use the VM in the cloud (which should be equivalent to the pending deployment)
					if ((state == VirtualMachine.PendingDeploymentState.PASSED || 
							state == VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP) && deploys.containsKey(uuid)) {
						//then mark it completed
						pendingDeploymentComplete(uuid);
					} 
					// failed deployments whose failure has already been persisted are done
					else if (state == VirtualMachine.PendingDeploymentState.FAILED && 
							deployment.isFailedPendingDeploymentPersisted()) {
						//then mark it completed
						pendingDeploymentComplete(uuid);
					}
					// otherwise, if the UUID for the deployment is listed in the VMs from the cloud, then remove it
					// from the cloud list, and add the pending deployment to our list instead.
					else {
						// deploys was filled only in the first pass, so backups moved out of vms
						// above can still be keys here. Removing the cloud entry keeps one list
						// entry per uuid, with the pending version winning.
						if (deploys.containsKey(uuid)) {
							deploys.remove(uuid);
							for (ListIterator<VirtualMachine> it = vms.listIterator(); it.hasNext();) {
								VirtualMachine vm = it.next();
								if(vm != null && !vm.isTemplate() && vm.getUuid() != null && vm.getUuid().equals(uuid)) {
									it.remove();
									break;
								}
							}
						}
						// if still deploying, check whether the pending deployment has expired
						if (state == VirtualMachine.PendingDeploymentState.DEPLOYING ||
								state == VirtualMachine.PendingDeploymentState.DEPLOYING_ON_STARTUP) {
							checkForExpiredPendingDeployment(deployment);
						} 
						// add the deployment to the list
						vms.add(deployment);
					}
				}
			}

			Converter<List<VirtualMachine>, List<Deployment>> converter = new VirtualMachineListConverter();
			deployments = converter.convert(vms);
		}

		// Fetched once and shared by every returned deployment.
		CloudGroup cloudInfo = getCloudInfo();
		for(Deployment deployment : deployments) {
			if(deployment != null) {
				deployment.setCloudInfo(cloudInfo);
			}
		}
		logger.exiting(CLASS_NAME, "getDeployments");
		return deployments;
	}
	
	public Deployment getDeployment(String id) {
		logger.entering(CLASS_NAME, "getDeployment", id);
		
		if(id == null) {
			processIllegalArgumentException("getDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
		}
		Deployment deployment = null;
		try {
			VirtualMachineConverter converter = new VirtualMachineConverter();
			// first check the pending deployments for a pending deployment with the uuid
			VirtualMachine virtualMachine = getPendingDeployment(id);
			if(virtualMachine != null) {
				if (virtualMachine.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.PASSED) {
					//replaced by the actual VM
					VirtualMachine cloudVm = vmwareApiClient.getVirtualMachine(id);
					if(cloudVm == null ||cloudVm.isTemplate()) {
						// A PASSED pending deployment is shown from the cloud VM once that exists
						// and is not a template; until then the pending record stands in.
						deployment = converter.convert(virtualMachine);
					} else {
						deployment = converter.convert(cloudVm);
					}
				} else {
					// Setting this flag is what lets getDeployments later complete a FAILED
					// pending deployment, so a failure drops out of the list only after it has
					// been returned here once.
					if (virtualMachine.getPendingDeploymentState() == VirtualMachine.PendingDeploymentState.FAILED) {
						// the failure has now been reported, so the pending deployment can be completed
						virtualMachine.setFailedPendingDeploymentPersisted(true);
					}
					deployment = converter.convert(virtualMachine);
				}
			} else {
				// if no pending deployment is found, search the actual virtual machines
				virtualMachine = vmwareApiClient.getVirtualMachine(id);
				if(virtualMachine != null && !virtualMachine.isTemplate()) {
					deployment = converter.convert(virtualMachine);
				}
			}			
		} catch (VMWareAPIClientException ve) {
			CloudException ce = new CloudException(ve, MESSAGES, "exception.error.getting.workloads", 
					new Object[] { ve.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, "getDeployment", ce);
			throw ce;
		}
		
		if(deployment != null) {
			deployment.setCloudInfo(getCloudInfo());
		}
		logger.exiting(CLASS_NAME, "getDeployment");
		return deployment;
	}

	/**
	 * Returns the same full result as getDeployment.
	 */
	public Deployment getSimpleDeployment(String id) {
		return getDeployment(id);
	}
	
	private void recoverImageSnapshotCreation(String uuid) {
		logger.entering(CLASS_NAME, "recoverImageSnapshotCreation", uuid);
		try {
			// The retry marker is written before any wait, so a listing that runs meanwhile sees
			// the _RETRY value and does not start another recovery for this VM.
			final String operation = "IMAGE_CREATE_SNAPSHOT_RETRY";
			vmwareApiClient.setVmCustomFieldValue(uuid, "SKC_CURRENT_OP", operation);
			VirtualMachine vm = null;
			// Wait up to 120 seconds for the retry marker to show up on the VM
			int elapsedSeconds = 0;
			// Pre-increment allows at most 120 one-second sleeps. The loop also stops early if the
			// VM disappears or the marker is visible, and prepareImageForLinkedClones runs however
			// the loop ended.
			do {
				Thread.sleep(1000);
				vm = vmwareApiClient.getVirtualMachine(uuid);
			} while(vm != null && !operation.equals(vm.getCustomValue("SKC_CURRENT_OP")) && ++elapsedSeconds < 120);
			
			vmwareApiClient.prepareImageForLinkedClones(uuid);
		} catch (Exception e) {
			String errorMessage = null;
			if(e instanceof VMWareAPIClientException) {
				errorMessage = ((VMWareAPIClientException)e).getDetailedMessage(Locale.getDefault());
			} else {
				errorMessage = e.getLocalizedMessage();
			}
			logger.log(Level.SEVERE, MESSAGES.getDetailedMessage("exception.error.creating.template.snapshot", 
					new Object[] { errorMessage }), e);
		} finally {
			logger.exiting(CLASS_NAME, "recoverImageSnapshotCreation");
		}
	}
	
	public PingResults ping() {
		final String VCENTER_NAME = BrandingInfo.getInstance().getVCenterName();
		logger.entering(CLASS_NAME, "ping");
		String message = null;
		LocalizablePingResults results = new LocalizablePingResults(Messages.getInstance());
		if(!isActive()) {
			results.setCloudState(CloudConfiguration.CloudState.NOT_CONFIGURED);
			results.setCloudStatusKey("cloud.status.error.not.active");
		} else {
			try {
				vmwareApiClient.pingCloud();
				results.setCloudState(CloudConfiguration.CloudState.OK);
				results.setCloudStatusKey("cloud.state.ok");
				logger.finest(MESSAGES.getString("cloud.state.ok"));
			} catch (VMWareAPIClientShutdownException e) {
				// Defaults to true, so if the certificate check itself fails the status reads as
				// not initialized rather than untrusted.
				boolean trusted = true;
				try {
					trusted = isCertificateTrusted();
				} catch (Exception ee) {
					logger.log(Level.FINEST, ee.getLocalizedMessage(), ee);
				}  
				if ( !trusted ) {
					// the connection could not be made because the certificate is not trusted
					CloudSecurityCertificateException ce = new CloudSecurityCertificateException(MESSAGES, 
							"exception.certificate.not.trusted.failed.create.secure.vmware.connect", 
							new Object[] { getHostUrl(), VCENTER_NAME });
					results.setCloudState(CloudConfiguration.CloudState.UNREACHABLE);
					results.setCloudStatusKey("cloud.not.reachable.reason.explanation", ce.getExplanation(Locale.getDefault()));
					message = MESSAGES.getString("cloud.not.reachable.reason.explanation", new Object[] {  ce.getExplanation(Locale.getDefault()) });
					logger.warning(message);
				} else {
					results.setCloudState(CloudConfiguration.CloudState.ERROR);
					results.setCloudStatusKey("cloud.connection.not.initialized");
					logger.finest(MESSAGES.getString("cloud.connection.not.initialized"));
				}
			}
			catch (VMWareAPIClientException e) {
				// Only an initialized connection counts as unreachable; otherwise the cloud is
				// reported as not initialized.
				if(vmwareApiClient.isConnectionInitialized()) {
					results.setCloudState(CloudConfiguration.CloudState.UNREACHABLE);
					message = e.getMessage();
					// Keeps the status arguments non-null when the exception has no message.
					if ( message == null ) message = "connection.failure";
					results.setCloudStatusKey("cloud.status.error.connecting", message, VCENTER_NAME);
					logger.severe(MESSAGES.getString("cloud.status.error.connecting", new Object[] {  message, VCENTER_NAME }));
				} else {			
					results.setCloudState(CloudConfiguration.CloudState.ERROR);
					results.setCloudStatusKey("cloud.connection.not.initialized");
					logger.finest(MESSAGES.getString("cloud.connection.not.initialized"));
				}
			}
		}
		logger.exiting(CLASS_NAME, "ping", results);
		return results;
	}
	
	public void startDeployment(String deploymentId) {
		logger.entering(CLASS_NAME, "startDeployment", deploymentId);
		if(deploymentId == null) {
			processIllegalArgumentException("startDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
		}
		try {
			vmwareApiClient.powerOnVirtualMachine(deploymentId);
		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.starting.deployment", 
					new Object[] { e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, "startDeployment", ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, "startDeployment");
		}
	}
	
	public void stopDeployment(String deploymentId) {
		logger.entering(CLASS_NAME, "stopDeployment", deploymentId);
		if(deploymentId == null) {
			processIllegalArgumentException("stopDeployment", "log.severe.deployment.id.is.null", Locale.getDefault());
		}
		try {
			// The same client call as powerOffVirtualServer, wrapped with a different message key.
			vmwareApiClient.powerOffVirtualMachine(deploymentId);
		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.stopping.deployment", 
					new Object[] { e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, "stopDeployment", ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, "stopDeployment");
		}
	}
	
	public void powerOffVirtualServer(String vsId) {
		logger.entering(CLASS_NAME, "powerOffVirtualServer", vsId);
		if(vsId == null) {
			processIllegalArgumentException("powerOffVirtualServer", "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		}
		try {
			vmwareApiClient.powerOffVirtualMachine(vsId);
		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, MESSAGES, "exception.error.powering.off.virtual.machine", 
					new Object[] { e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, "powerOffVirtualServer", ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, "powerOffVirtualServer");
		}
	}
}
