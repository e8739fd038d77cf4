package com.ibm.cfs.cloud.vmware.internal;
import com.ibm.cfs.cloud.Cloud;
import com.ibm.cfs.cloud.CloudStats;
import com.ibm.cfs.cloud.Results;
import com.ibm.cfs.cloud.exceptions.CloudException;
import com.ibm.cfs.cloud.exceptions.CloudOperationFailedException;
import com.ibm.cfs.cloud.vmware.internal.metering.VMWareCloudStats;
import com.ibm.cfs.cloud.vmware.utilities.internal.PropertiesFileManager;
import com.ibm.cfs.core.resources.CloudGroup;
import com.ibm.cfs.core.resources.Deployment;
import com.ibm.cfs.core.resources.DeploymentDefinition;
import com.ibm.cfs.core.resources.DeploymentTimestamps;
import com.ibm.cfs.core.resources.Storage;
import com.ibm.cfs.core.resources.VirtualServer;
import com.ibm.cfs.util.LogUtils;
import com.ibm.cfs.util.nls.LocalizableException;
import com.ibm.cfs.util.nls.LocalizedMessages;
import com.ibm.cfs.vmware.client.BrandingInfo;
import com.ibm.cfs.vmware.client.DiskMode;
import com.ibm.cfs.vmware.client.VMWareAPIClient;
import com.ibm.cfs.vmware.client.VMWareAPIClientService;
import com.ibm.cfs.vmware.client.VMWareTarget;
import com.ibm.cfs.vmware.client.exceptions.VMWareAPIClientException;
import com.ibm.cfs.vmware.client.resources.Datastore;
import com.ibm.cfs.vmware.client.resources.Host;
import com.ibm.cfs.vmware.client.resources.Network;
import com.ibm.cfs.vmware.client.resources.VMWareDisk;
import com.ibm.cfs.vmware.client.resources.VirtualDiskOptions;
import com.ibm.cfs.vmware.client.resources.VirtualMachine;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * VMWare Cloud.
 */

public class VMWareCloud implements Cloud {

	private static final String CLASS_NAME = VMWareCloud.class.getName();

	private static Logger logger = Log.getInstance();

	protected static final LocalizedMessages MESSAGES = Messages.getInstance();

	public static VMWareAPIClientService vmwareService;

	private String id;
	private VMWareAPIClient vmwareApiClient;
	private String hostname;
	private Integer port;
	private String userId;
	/**
	 * Map holding a lock per virtual machine.
	 * key: VM's cloud ID, value: the lock object
	 */
	private Map<String, Object> virtualMachineLocks = new HashMap<String, Object>();

	/**
	 * Overriding the inherited #powerOnVirtualServer(String) for VMware.
	 * 
	 * @param vsId
	 *            the cloud ID of the target virtual machine. It must not be {@code null}.
	 * 
	 * @throws CloudException
	 *             if the operation fails for any reason.
	 * @throws IllegalArgumentException
	 *             if {@code vsId} is {@code null}.
	 * 
	 * @see Cloud#powerOnVirtualServer(String)
	 */
	@Override
	public void powerOnVirtualServer(final String vsId) {

		final String METHOD_NAME = "powerOnVirtualServer";
		logger.entering(CLASS_NAME, METHOD_NAME, vsId);

		if (vsId == null)
			processIllegalArgumentException(METHOD_NAME,
					"log.severe.virtual.server.identifier.is.null", Locale.getDefault());

		try {
			vmwareApiClient.powerOnVirtualMachine(vsId);

		} catch (VMWareAPIClientException e) {
			// Client failures surface as CloudException with the client's localized message as the
			// only argument.
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.powering.on.virtual.machine",
					new Object[] { e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, METHOD_NAME, ce);
			throw ce;

		} finally {
			logger.exiting( CLASS_NAME, METHOD_NAME );
		}
	}

	/**
	 * Undeploys the specified deployment.
	 * 
	 * @param deploymentId
	 *            the deployment ID of the target deployment. It must map to an existing deployment.
	 *            
	 * @return always {@code null}; the undeploy runs asynchronously.
	 * 
	 * @throws CloudException
	 *             if this operation fails for any reason.
	 * @throws IllegalArgumentException
	 *             if {@code deploymentId} is {@code null}.
	 */
	@Override
	public String undeploy(String deploymentId) {

		final String METHOD_NAME = "undeploy";
		logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);

		if (deploymentId == null)
			processIllegalArgumentException(METHOD_NAME,
					"log.severe.deployment.id.is.null", Locale.getDefault());

		// complete any pending deployment with this ID
		pendingDeploymentComplete(deploymentId);

		UndeployTask task = new UndeployTask(deploymentId);
		// As with capture, a fresh executor is made per call. The undeploy runs after this method
		// has returned, so its failures are not reported to the caller. The catch only covers
		// submitting the task.
		ExecutorService exec = Executors.newSingleThreadExecutor(); // only one at a time
		try {
			exec.execute(task);
			exec.shutdown();
		}  catch (Exception e) {
			CloudException ce = new CloudException(e,
					MESSAGES,
					"exception.error.destroying.virtual.machine",
					new Object[] { e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME,
					METHOD_NAME,
					ce);
			throw ce;
		} finally {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
		return null;
	}


	/**
	 * Returns the virtualization properties of the specified virtual server.
	 * The virtualization properties represent the initialization parameters used to create the
	 * virtual server.
	 * 
	 * <p>The returned value is a {@code DeploymentDefinition} object that holds a list of
	 * {@code DeploymentProperty} objects that contain the virtualization properties.
	 * 
	 * <p class='note'>
	 * This method uses the default {@code Locale} for processing.
	 * 
	 * @param vsId
	 *            the cloud instance ID of the target virtual server. The {@code vsId} must map to
	 *            an existing virtual server.
	 * 
	 * @return the virtualization properties of the specified virtual server.
	 *			The result is wrapped in a {@code DeploymentDefinition} object.
	 *         
	 * @throws CloudException
	 *             if this operation fails for any reason.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code vsId} is {@code null}.
	 *             
	 */
	@Override
	public DeploymentDefinition getVirtualizationProperties(final String vsId) {
		return getVirtualizationProperties(vsId, Locale.getDefault());
	}


	/**
	 * Returns the virtualization properties of the specified virtual server.
	 * The virtualization properties represent the initialization parameters used to create the
	 * virtual server.
	 * 
	 * <p>The returned value is a {@code DeploymentDefinition} object that holds a list of
	 * {@code DeploymentProperty} objects that contain the virtualization properties.
	 * 
	 * @param vsId
	 *            the cloud instance ID of the target virtual server. The {@code vsId} must map to
	 *            an existing virtual server.
	 * @param locale
	 *            the caller's locale for resource processing.
	 * 
	 * @return the virtualization properties of the specified virtual server.
	 *			The result is wrapped in a {@code DeploymentDefinition} object.
	 *         
	 * @throws CloudException
	 *             if this operation fails for any reason.
	 * 
	 * @throws IllegalArgumentException
	 *             if {@code vsId} is {@code null}.
	 *             
	 * @see Cloud#getVirtualizationProperties(String, Locale) 
	 */
	@Override
	public DeploymentDefinition getVirtualizationProperties( final String vsId,
															 final Locale    locale) {
		final String METHOD_NAME = "getVirtualizationProperties";	
		logger.entering(CLASS_NAME, METHOD_NAME, vsId);

		if (vsId == null)
			processIllegalArgumentException(METHOD_NAME,
					"log.severe.virtual.server.identifier.is.null", locale);

		DeploymentDefinition definition = new DeploymentDefinition();
		
		// CPU and memory properties come first in the list, followed by the primary disk
		// properties.
		definition.getDeploymentProperties()
			.addAll(CPUandMemoryCustomizer.getDeploymentProperties(vmwareApiClient, vsId, locale));
		
		definition.getDeploymentProperties()
		.addAll(StorageCustomizer.getPrimaryDiskDeploymentProperty(vmwareApiClient, vsId, locale));
		
		logger.exiting(CLASS_NAME, METHOD_NAME);
		return definition;
	}

	@Override
	public VirtualServer getVirtualServer(String id) {

		final String METHOD_NAME = "getVirtualServer";
		logger.entering(CLASS_NAME, METHOD_NAME, id);
		VirtualServer rtn = null;
		// Null, empty or whitespace-only IDs return null without a lookup. The deployment is
		// looked up with the same ID as the server.
		if (id != null && id.trim().length() > 0) {
			Deployment deployment = getDeployment(id);
			if (deployment != null && deployment.getVirtualServers() != null) {
				// The loop does not break, so if several servers share the cloud ID, the last one
				// wins.
				for (VirtualServer vs : deployment.getVirtualServers()) {
					if (id.equals(vs.getCloudId())) {
						rtn = vs;
					}
				}
			}
		}

		logger.exiting(CLASS_NAME, METHOD_NAME, rtn);
		return rtn;
	}

	/**
	 * Updates the vm based on the input from the userinterface.
	 * Resizes disks and changes CPU and Memory settings.
	 * @param updatedVS
	 *            the virtual server object to update
	 * @throws CloudException
	 *             if this operation fails for any reason.
	 * @throws IllegalArgumentException
	 *             if {@code updatedVS} is {@code null}.
	 * 
	 * @see Cloud#updateVirtualServer(VirtualServer)
	 */
	@Override
	public void updateVirtualServer(final VirtualServer updatedVS) {

		String METHOD_NAME = "updateVirtualServer";
		logger.entering(CLASS_NAME, METHOD_NAME, updatedVS);

		if (updatedVS == null) {
			processIllegalArgumentException(METHOD_NAME,
					"log.severe.virtual.server.is.null",  Locale.getDefault());
		}
		String vsId = updatedVS.getCloudId();
		Map<String, String> map = updatedVS.getVirtualizationProperties();
		try {
			// Disks are resized before CPU and memory. If resizing throws, the CPU and memory
			// settings are left untouched.
			StorageCustomizer.resizeDisks(vmwareApiClient, vsId, map);		
			CPUandMemoryCustomizer.changeCPUandMemorySettings(vmwareApiClient, vsId, map);

		} catch (VMWareAPIClientException e) {
			// The message arguments are the server name and the client's message.
			CloudException ce = new CloudException(e,
												   MESSAGES,
												   "exception.error.resizing.virtual.machine",
												   new Object[] { updatedVS.getName(), e.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, METHOD_NAME, ce);
			throw ce;
		}

		finally {
			logger.exiting(CLASS_NAME, METHOD_NAME);
		}
	}

	@Override
	public String captureSnapshot(Deployment deployment, final String snapshotName, final String snapshotDescription)
			throws CloudException {
		return captureSnapshot(deployment, null, null, snapshotName, snapshotDescription, Locale.getDefault());
	}

	/**
	 * Captures a snapshot of the running virtual machine. The snapshot contains
	 * everything about the virtual server including all the contents of
	 * persistent storage. The new snapshot will be identified by the specified
	 * name and detailed by the specified description.
	 *
	 * @param deployment
	 *            the deployment to capture.
	 * @param repositoryId
	 *            the repository ID.
	 * @param deploymentDefinition
	 *            the deployment definition.
	 * @param snapshotName
	 *            the name of new snapshot. The {@code snapshotName} must not be
	 *            in use by another snapshot of the virtual server.
	 * @param snapshotDescription
	 *            a detailed abstract of the snapshot purpose.
	 * @param locale
	 *            the caller's locale for resource processing.
	 *
	 * @return the identification of the new snapshot.
	 *
	 * @throws CloudException
	 *             if this operation fails for any reason.
	 *
	 * @throws IllegalArgumentException
	 *             if {@code snapshotName} is {@code null}.
	 *
	 */
	@Override
	public String captureSnapshot(final Deployment deployment, final String repositoryId, final DeploymentDefinition deploymentDefinition,
			final String snapshotName, final String snapshotDescription,
			Locale locale) throws CloudException {
		LogUtils.entering(logger, CLASS_NAME, "captureSnapshot",
				new Object[] { deployment, snapshotName, snapshotDescription });

		// Parameter validation
		if (deployment == null) {
			processIllegalArgumentException("captureSnapshot",
					"log.severe.deployment.definition.is.null", locale); 
		}
		if (snapshotName == null) {
			processIllegalArgumentException("captureSnapshot",
					"illegal.argument.exception.name.is.null", locale); 
		}
		// Evaluated after the null checks above; a deployment with no virtual servers is rejected.
		if (!deployment.hasVirtualServers()) {
			processIllegalArgumentException("captureSnapshot",
					"log.severe.virtual.server.is.null", locale); 
		}

		String imageDatastores = null;
		String destinationType = null;
		String destinationName = null;
		String folder = null;

		// All four capture settings stay null if the VMware config is missing or lacks the key.
		Properties vmwareProperties = PropertiesFileManager.getInstance().vmwareConfig();
		if (vmwareProperties != null) {
			imageDatastores = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.capture.image.datastore.names");
			destinationType = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.capture.image.destination.type");
			destinationName = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.capture.image.destination.name");
			folder = vmwareProperties.getProperty("com.ibm.cfs.cloud.vmware.capture.image.folder");
		}

		String uuid = null;

		try {
			VMWareTarget target = null;

			// A target is looked up only when a destination name is configured; otherwise the task
			// gets a null target. Any type other than CLUSTER, compared case-insensitively, is
			// treated as HOST.
			if (destinationName != null) {
				VMWareTarget.TargetType targetType = VMWareTarget.TargetType.HOST;
				if (destinationType != null) {
					//If any other than CLUSTER, we'll assume HOST as default
					if (destinationType.equalsIgnoreCase(VMWareTarget.TargetType.CLUSTER.name())) {
						targetType = VMWareTarget.TargetType.CLUSTER;
					}
				}

				target = vmwareApiClient.getVMWareTargetByName(destinationName, targetType);
			}

			//Generate a random UUID and register a pending deployment for it.
			uuid = UUID.randomUUID().toString();
			// The pending deployment is registered before the task starts, so callers can poll its
			// state by the returned UUID as soon as this returns.
			addPendingDeployment(createPendingDeployment(uuid, snapshotName, VirtualMachine.PendingDeploymentState.DEPLOYING, new Date().getTime(), true));

			// Create a task object and run it in a new thread
			CaptureSnapshotTask task = new CaptureSnapshotTask(deployment, snapshotName, uuid, folder, imageDatastores, target);
			// Each call creates its own executor, so captures from separate calls can run at the
			// same time. shutdown() still lets the submitted task finish, and afterwards the
			// thread ends.
			ExecutorService exec = Executors.newSingleThreadExecutor(); //technically only one at a time
			exec.execute(task);
			exec.shutdown();
		} catch (Exception e) {
			// Check to see if the pending deployment exists and FAIL it if it
			// does exist. If it doesn't exist, just throw the exception back.
			VirtualMachine pd = getPendingDeployment(uuid);
			if (pd != null) {
				pd.setDeployFailure(e);
				pd.setPendingDeploymentState(VirtualMachine.PendingDeploymentState.FAILED);
				updatePendingDeployment(pd);
				logger.log(Level.SEVERE, "Exception caught attempting async capture: ", e);
				// Once the pending deployment exists, an error is recorded on it as FAILED and the
				// UUID is returned rather than thrown. A successful return therefore does not mean
				// the capture was started.
				return uuid; // the pending deployment records the failure
			} else {
				CloudException ce;
				if (e instanceof LocalizableException) {
					LocalizableException le = (LocalizableException) e;
					ce = new CloudException(le,
							MESSAGES,
							"exception.error.capture.image",
							new Object[] { deployment.getName(),
									le.getLocalizedMessage(locale),
									le.getExplanation(locale),
									le.getResponse(locale) });
				} else {
					ce = new CloudException(e,
							MESSAGES,
							"exception.error.capture.image",
							new Object[] { deployment.getName(),	
									e.getLocalizedMessage(),
									"",
									"" });
				}
				logger.throwing(CLASS_NAME, "captureSnapshot", ce);
				throw ce;
			}
		} finally {
			logger.exiting(CLASS_NAME, "captureSnapshot", uuid);
		}

		return uuid;
	}

	@Override
	public DeploymentTimestamps getDeploymentTimestamps(String deploymentId) {
		
		final String METHOD_NAME = "getDeploymentTimestamps";
		logger.entering(CLASS_NAME, METHOD_NAME, deploymentId);
		
		DeploymentTimestamps timestamps = null;
		
		logger.exiting(CLASS_NAME, METHOD_NAME, timestamps);
		
		return timestamps;
	}
	
	/**
	 * Gets the networks which can be specified at deploy time.
	 * 
	 * @return A map of networks from the VMWare Cloud. Each entry in the map is:
	 *             network name, network name
	 *             
	 * @throws CloudException
	 *             if an error occurs attempting to retrieve the networks from the hosts.
	 */
	@Override
	public Map<String, String> getNetworks() {
		final String METHOD_NAME = "getNetworks";
		logger.entering(CLASS_NAME, METHOD_NAME);

		List<Host> hosts = new ArrayList<Host>();
		Map<String, String> allNetworks = new HashMap<String, String>();

		try {
			hosts = vmwareApiClient.getHosts();
		}
		catch (VMWareAPIClientException ve) {
			CloudException ce = new CloudException(ve,
					MESSAGES,
					"exception.error.retrieving.hosts",
					new Object[] { ve.getLocalizedMessage() });
			logger.throwing(CLASS_NAME, 
					METHOD_NAME, 
					ce);
			throw ce;	
		}

		for (Host host : hosts) {
			try {
				List<Network> networks = vmwareApiClient.getHostNetworks(host.getId());
				for (Network network : networks) {
					// The map is keyed by name, so a network seen on several hosts appears once. A
					// failure on any single host aborts the whole call.
					allNetworks.put(network.getName(), network.getName());
				}
			} catch (VMWareAPIClientException ve) {
				CloudException ce = new CloudException(ve,
						MESSAGES,
						"exception.error.retrieving.networks",
						new Object[] { host.getName(), 
						ve.getLocalizedMessage() });
				logger.throwing(CLASS_NAME, 
						METHOD_NAME, 
						ce);
				throw ce;
			}
		}

		logger.exiting(CLASS_NAME, METHOD_NAME, allNetworks);
		return allNetworks;
	}

	/**
	 * @see Cloud#toString()
	 */
	@Override
	public String toString() {
		String vCenterBrandingName = BrandingInfo.getInstance().getVCenterName();
		final String METHOD_NAME = "toString";	
		logger.entering(CLASS_NAME, METHOD_NAME);

		String string = MESSAGES.getString( "vmware.cloud.active", //$NON-NLS-1$
											new Object[] { vCenterBrandingName });

		logger.exiting(CLASS_NAME, METHOD_NAME, string);
		return string;
	}

	/**
	 * @see Cloud#isActive()
	 */
	@Override
	public boolean isActive() {
		// Only checks that a client has been set; no call is made to vCenter.
		boolean active = vmwareApiClient != null;
		
		return active;
	}

	/**
	 * Sets the VMware API Client Service.
	 */
	public void setVMWareAPIClientService(VMWareAPIClientService vmwareService) {
		
		final String METHOD_NAME = "setVMWareAPIClientService";
		logger.entering(CLASS_NAME, METHOD_NAME, vmwareService);

		// Writes a static field, so the service is shared by every VMWareCloud instance.
		VMWareCloud.vmwareService = vmwareService;	
		
		logger.exiting(CLASS_NAME, METHOD_NAME);
	}

	/**
	 * Gets the CloudStats object which can be used to get metering information from the cloud.
	 * @param locale the locale to use for NLS messages
	 * @see Cloud#getCloudStats(Locale)
	 * @return a CloudStats object
	 */
	@Override
	public CloudStats getCloudStats(Locale locale) {
		// A new stats object is built on every call around the current client.
		CloudStats cloudStats = new VMWareCloudStats( vmwareApiClient, locale );
		return cloudStats;
	}

	/*
	 * (non-Javadoc)
	 * @see com.ibm.cfs.cloud.Cloud#getId()
	 */
	@Override
	public String getId() {
		return this.id;
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.cfs.cloud.Cloud#getCloudInfo()
	 */
	@Override
	public CloudGroup getCloudInfo() {
		CloudGroup cloudInfo = new CloudGroup(getId(), "VMware", "0.0.1");
		cloudInfo.setCloudPort(port);
		cloudInfo.setHostname(hostname);
		cloudInfo.setUsername(userId);
		
		// Deployments can be moved between projects only locally; image moves and imports are
		// reported as unsupported.
		cloudInfo.getCloudCapabilities().setSupportsMoveDeploymentsBetweenProjects(false);
		cloudInfo.getCloudCapabilities().setSupportsMoveDeploymentsBetweenProjectsLocal(true);
		cloudInfo.getCloudCapabilities().setSupportsMoveImagesBetweenProjects(false);
		cloudInfo.getCloudCapabilities().setSupportsImportImages(false);
		

		return cloudInfo;
	}	
	
	/**
	 * Get the available storages associated with the target virtual server.
	 * 
	 * @param vsId
	 *            the cloud ID of the target virtual server.
	 * @param hypervisorType
	 *            the hypervisor type (not used).
	 *        
	 * @return A List of available storages for the target virtual server, or an empty list
	 *             if the virtual server does not exist.
	 * 
	 * @throws CloudException
	 */
	@Override
	public List<Storage> getAvailableStorages(String vsId, String hypervisorType) {

		final String METHOD_NAME = "getAvailableStorages";
		logger.entering(CLASS_NAME, METHOD_NAME, vsId);

		// Validate that the virtual server identifier is not null
		if (vsId == null)
			processIllegalArgumentException(METHOD_NAME, "log.severe.virtual.server.identifier.is.null", Locale.getDefault());

		List<Storage> rtn = null;
		
		VirtualServer vs = getVirtualServer(vsId);
		// An unknown server yields an empty list, not null or an exception.
		if (vs == null) {	
			logger.finest("Cannot get storages because the virtual server does not exist on cloud, vsId: " + vsId);
			rtn = new ArrayList<Storage>();
		} else {
			rtn =  vs.getStorages();
		}

		logger.exiting(CLASS_NAME, METHOD_NAME, rtn);
		return rtn;

	}

	/**
	 * Attach storage to the virtual server.  Return the storage name once the
	 * disk has been created.
	 * 
	 * @param vsId
	 *            cloud ID of the target virtual server.
	 * @param storageToAttach
	 *            The virtual storage to be attached
	 * 
	 * @return the name of the attached storage
	 * 
	 * @throws CloudException
	 * @throws IllegalArgumentException
	 */
	@Override
	public String attachStorage(String vsId, final Storage storageToAttach) {

		final String METHOD_NAME = "attachStorage";
		LogUtils.entering(logger, CLASS_NAME, METHOD_NAME, new Object[] { vsId, storageToAttach });
		String SAME_DATASTORE_AS_MAIN_DISK = null;

		// Validate the input
		if (vsId == null)
			processIllegalArgumentException(METHOD_NAME, "log.severe.virtual.server.identifier.is.null", Locale.getDefault());
		if (storageToAttach == null)
			processIllegalArgumentException(METHOD_NAME, "log.severe.storage.attach.storage.is.null", Locale.getDefault());
		
		// Get the object lock for the given virtual server
		Object vmLock = obtainLock(vsId);

		// Synchronize on the lock
		synchronized(vmLock) {

			String dataStoreStr = SAME_DATASTORE_AS_MAIN_DISK;
			
			// Use the requested datastore, if any
			if(storageToAttach.getDataStore() != null && !storageToAttach.getDataStore().isEmpty())
				dataStoreStr = storageToAttach.getDataStore();
				
			String path = storageToAttach.getPath();
			boolean isAttach = false;
			// A non-empty path means an existing disk file is attached. Datastore selection is
			// then skipped, and dataStoreStr stays the requested name or null.
			if(path != null && path.length() > 0)
				isAttach = true;
				
			if(!isAttach){
				
				Datastore datastore = null;
				
				try{
					
					// if SAME_DATASTORE_AS_MAIN_DISK
					if(SAME_DATASTORE_AS_MAIN_DISK == dataStoreStr){
						
						// Get the datastore of the main VM drive (disk 0)
						datastore = vmwareApiClient.getDatastoreOfMainDisk(vsId);
						
						// Get the datastore max file size
						long maxDiskSize = (datastore.getMaxFileSize() > datastore.getFreeSpace()) ? datastore.getFreeSpace() : datastore.getMaxFileSize();
						
						// Get the minimum datastore size 
						long minDiskSize = Math.round(0);
				
						// Make sure the storage disk is larger than the min size and smaller than the max size of the datastore
						if(storageToAttach.getSize()<=minDiskSize || 1L * 1024 * 1024 * storageToAttach.getSize() > maxDiskSize){
							
							// Get all possible datastores
							List<Datastore> datastores = vmwareApiClient.getDatastoreOfVm(vsId);
							
							if(datastores != null)
								datastore = findAvailableDataStore(datastores, storageToAttach);
							
							if(datastores == null || datastore == null)
								throw new IllegalStateException(MESSAGES.getString(Locale.getDefault(), "log.severe.storage.datastore.get.failed"));
							
						}
						
					// else if a datastore name has been specified
					}else{

						// Get the datastore associated with the given name
						datastore = vmwareApiClient.getDatastoreOfVmByName(vsId, dataStoreStr);
						if(datastore == null)
							throw new IllegalStateException(MESSAGES.getString(Locale.getDefault(), "log.severe.storage.datastore.get.failed"));
						
						// Validate that the disk size falls within the range of the available datastores
						validateDiskSize(datastore, storageToAttach);
						
					}
					
					// Use the name of the chosen datastore
					dataStoreStr = datastore.getName();
					
				}catch(VMWareAPIClientException e){		
					// Client errors during datastore lookup are routed through
					// processIllegalStateException. IllegalStateException and
					// IllegalArgumentException are logged and rethrown unchanged.
					processIllegalStateException(METHOD_NAME, "log.severe.storage.datastore.get.failed", Locale.getDefault(), null);
				}catch(IllegalStateException e){		
					logger.throwing(CLASS_NAME, METHOD_NAME, e);
					throw e;
				}catch(IllegalArgumentException e){		
					logger.throwing(CLASS_NAME, METHOD_NAME, e);
					throw e;
				}
			}

			try {

				VirtualDiskOptions virtualDiskOptions = new VirtualDiskOptions();
				virtualDiskOptions.setSizeInMB(storageToAttach.getSize());
				virtualDiskOptions.setThinProvisioned(storageToAttach.getThinProvisioned());
				virtualDiskOptions.setEagerlyScrub(false);
				virtualDiskOptions.setDatastore(dataStoreStr);
				virtualDiskOptions.setPath(path);
				virtualDiskOptions.setDiskMode(DiskMode.PERSISTENT);

				// create the disk to attach 
				vmwareApiClient.createVMDisk(vsId, virtualDiskOptions);  

			} catch (VMWareAPIClientException e) {
				// A disk creation failure is reported as a CloudOperationFailedException whose
				// Results carry the client message in the logs, not as a CloudException.
				Results updateResults = new Results();
				updateResults.setSuccess(false);
				updateResults.getLogs().add(e.getLocalizedMessage());
				CloudOperationFailedException opException = new CloudOperationFailedException(updateResults);
				logger.throwing(CLASS_NAME, 
								METHOD_NAME,
								opException);
				throw opException;
			} finally {
				logger.exiting(CLASS_NAME, METHOD_NAME, null);
			}
		}

		// return the storage name
		return storageToAttach.getName();
	}
	
	private Datastore findAvailableDataStore(List<Datastore> datastores, Storage storage){
		
		// For each datastore
		for(Datastore datastore: datastores){
			
			// Get the datastore max file size and the min size 
			long maxDiskSize = (datastore.getMaxFileSize() > datastore.getFreeSpace()) ? datastore.getFreeSpace() : datastore.getMaxFileSize();
			long minDiskSize = Math.round(0);
			
			// Make sure the attached disk is larger than the min size and smaller than the max size of this datastore
			if(storage.getSize() > minDiskSize && 1L * 1024 * 1024 * storage.getSize() <= maxDiskSize)
				return datastore;
							
		}
			
		return null;
	}
			
	private void validateDiskSize(Datastore datastore, Storage storage) throws IllegalArgumentException{
		
		// Get the datastore max file size and the min size
		long maxDiskSize = (datastore.getMaxFileSize() > datastore.getFreeSpace()) ? datastore.getFreeSpace() : datastore.getMaxFileSize();
		long minDiskSize = Math.round(0);

		// Validate that the disk size falls within the range of the datastore
		if((storage.getSize() <= minDiskSize) || (storage.getSize() * 1L * 1024 * 1024 > maxDiskSize)){
			String msgKey = "invalid.secondary.disk.size.specified";
			logger.severe(MESSAGES.getString(msgKey));
			IllegalArgumentException e = new IllegalArgumentException(MESSAGES.getString(Locale.getDefault(),
					msgKey,
					new Object[] { storage.getSize(), storage.getName(), minDiskSize, maxDiskSize }));
			logger.throwing(CLASS_NAME, "validateDiskSize", e);
			throw e;
		}
		
	}
	
	/**
	 * Synchronized on this instance because it guards a plain HashMap. For a given VM ID it always
	 * hands out the same lock object, so attach calls on one VM run one after another. Entries are
	 * never removed, so the map holds one lock per VM ID ever seen.
	 */
	private synchronized Object obtainLock(String vmCloudId) {

		Object lock = virtualMachineLocks.get(vmCloudId);
		if (lock == null) {
			lock = new Object();
			virtualMachineLocks.put(vmCloudId, lock);
		}
		return lock;
	}

	/**
	 * Detach storage from the virtual server.
	 * 
	 * @param vsId
	 *            cloud ID of the target virtual server.
	 * @param storageId
	 *            storage cloud ID
	 * @param detachOnly
	 *            {@code true} to only detach the disk
	 * 
	 * @throws CloudException
	 * @throws IllegalArgumentException
	 * 
	 * @see Cloud#detachStorage(String, String, boolean)
	 */
	@Override
	public void detachStorage(String vsId, String storageId, boolean detachOnly) {

		final String METHOD_NAME = "detachStorage";
		LogUtils.entering(logger, CLASS_NAME, METHOD_NAME, new Object[] { vsId, storageId });

		// Validate the input
		if (vsId == null || vsId.length() <= 0) {
			processIllegalArgumentException(METHOD_NAME,
					"log.severe.virtual.server.identifier.is.null",
					Locale.getDefault());

		}
		if (storageId == null || storageId.length() <= 0) {
			processIllegalArgumentException(METHOD_NAME, 
					"log.severe.storage.identifier.is.null", 
					Locale.getDefault());
		}

		try {
			// Get the VM object
			VirtualMachine vm = vmwareApiClient.getVirtualMachine(vsId);
			
			// Get the VM's disk list
			List<VMWareDisk> diskList = vm.getVMWareDisks();
			String storageLabel = null;
			// The disk is matched by UUID, the first match wins, and the detach itself is done by
			// the disk's label.
			for (VMWareDisk disk : diskList) {
				if (disk.getUuid().equals(storageId)) {
					storageLabel = disk.getLabel();
					break;
				}
			}

			// If this disk is found in the system, detach it
			if (storageLabel != null) { 
				// The client receives the inverse of detachOnly. detachOnly true passes false, and
				// false passes true.
				vmwareApiClient.detachVMDisk(vsId,
						storageLabel,
						!detachOnly);
			} else {
				// A UUID that matches no disk on the VM is reported as an illegal argument, not as
				// a CloudException.
				processIllegalArgumentException(METHOD_NAME, 
						"log.severe.storage.label.is.null", 
						Locale.getDefault());
			}

		} catch (VMWareAPIClientException e) {
			CloudException ce = new CloudException(e, 
					MESSAGES, 
					"exception.error.disk.detach", 
					new Object[] { vsId });
			logger.throwing(CLASS_NAME, 
					METHOD_NAME,
					ce );
			throw ce;
		}

		logger.exiting(CLASS_NAME, METHOD_NAME);
		return;

	}

}
